package com.dorteren.commpv1.DcnParams;

import pritevel.DCNEH.DCNEH;

import java.util.Date;

/**
 * 
 * All the data and mechanism for the numerical sign
 * 
 */
public class RequestParams {
	String session = "";
	String key = "";
	Date time ;
	Long timeDiff = 0L;//时间差
	/**
	 * Signs session requests. getTime and getHash share the time fixed here, so read both from the
	 * same instance.
	 */
	public RequestParams() {
		session = String.valueOf(DcnGlobalVar.getSession());
		key = DcnGlobalVar.getKey();
		time=new Date();
		// Shifts the local clock by the server offset in milliseconds.
		time.setTime(time.getTime()+DcnGlobalVar.getTimeDiff());
	}
	/**
	 * @param timeDiff  Represents the difference between the current global server
	 *                 time.
	 */
	public RequestParams(String session,String key,long timeDiff) {
		this.session=session;
		this.key=key;
		time =  new Date();
		time.setTime(time.getTime()+timeDiff);
	}
	/**
	 * 主要用于外部设定时间参数
	 * @param time Represents the system time for a network
	 */
	public RequestParams(String session,String key,Date time) {
		this.session=session;
		this.key=key;
		// The Date is kept without a copy; changing it afterwards changes both the time and the
		// hash.
		this.time=time;
	}

	public String getTime() {
		return DCNEH.dateTimeEncode(time);
	}

	public String getHash() {
		return DCNEH.getSessionStamp(session, key, time);
	}

}
