/*
 * Holds a session, key, android id and an integer-encoded time and turns them into a server stamp
 * after decoding the time to a Date. The two-argument constructor takes the key and android id
 * from DcnGlobalVar.
 */
package com.dorteren.commpv1.DcnParams;

import pritevel.DCNEH.DCNEH;

import java.util.Date;

public class RecvAuthParams {
	String key = "";
	String androidId = "";
	int session = 0;
	int time;

	public RecvAuthParams(int session, int time) {
		key = DcnGlobalVar.getKey();
		this.session = session;
		this.time = time;
		androidId = DcnGlobalVar.getAndroidId();

	}

	public RecvAuthParams(int session, String key, String androidId, int time) {
		this.key = key;
		this.session = session;
		this.time = time;
		this.androidId = androidId;
	}

	public Date getTime() {
		return DCNEH.dateTimeDecode(String.valueOf(time));
	}

	public String getHash() {
		return DCNEH.getSvrStamp(String.valueOf(session), androidId, key,
				DCNEH.dateTimeDecode(String.valueOf(time)));
	}

}
