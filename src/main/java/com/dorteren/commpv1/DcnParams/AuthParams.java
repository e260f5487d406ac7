/*
 * Builds device authentication parameters: an encrypted device-info string made from the app id,
 * android id, a timestamp and a key, plus an encoded time string and a stamp derived from that
 * encrypted data. The no-argument constructor reads every input from DcnGlobalVar, so its setters
 * must run first. The other constructors take the inputs directly, with the time given either as
 * an offset from the local clock or as a fixed Date.
 */
package com.dorteren.commpv1.DcnParams;

import pritevel.DCNEH.DCNEH;

import java.util.Date;

public class AuthParams {
	String key = "";
	String androidId = "";
	String appId = "";
	Long timeDiff = 0L;//时间差
	Date time ;
	String data = "";

	public AuthParams() {
		key = DcnGlobalVar.getKey();
		appId = String.valueOf(DcnGlobalVar.getAppId());
		time=new Date();
		// Shifts the local clock by the stored server-minus-local difference, so the encrypted
		// data carries server time.
		time.setTime(time.getTime()+DcnGlobalVar.getTimeDiff());
		androidId = DcnGlobalVar.getAndroidId();
		data = DCNEH.encryptDeviceInfo(appId, androidId, time, key);

	}

	/**
	 * @param timeDiff  Represents the difference between the current global server
	 *                 time. 
	 */
	public AuthParams(String appId,String key, String androidId, long timeDiff) {
		this.key = key;
		this.appId = appId;
		 time=new Date();
	     time.setTime(time.getTime()+timeDiff);
		this.androidId = androidId;
		data = DCNEH.encryptDeviceInfo(appId, androidId, time, key);

	}
	/**
	 * 主要用于外部设定时间参数
	 * @param time Represents the system time for a network
	 */
	public AuthParams(String appId,String key, String androidId, Date time) {
		this.key = key;
		this.appId = appId;
		this.time = time;
		this.androidId = androidId;
		data = DCNEH.encryptDeviceInfo(appId, androidId, time, key);

	}


	public String getTime() {
		return DCNEH.dateTimeEncode(time);
	}

	public String getEncryptDeviceInfo() {
		return data;
	}

	public String getHash() {
		// The stamp is derived from the data string built in the constructor, so key and time must
		// match those used there.
		return DCNEH.getDeviceStamp(data, key, time);
	}

}
