/*
 * Talks to the server for the third-party web apps. SyncTime stores the offset between server and
 * device clocks. userLogin sends the encrypted password, and getWebApp sends the static
 * sessionKey, which must be set first from a login reply. Both go through post, which puts
 * session, time and hash into the URL.
 */
package com.evnevo.parent.third;

import com.dorteren.commpv1.DcnParams.DcnGlobalVar;
import com.dorteren.commpv1.DcnParams.RequestParams;
import com.evnevo.parent.Global;
import com.evnevo.parent.model.SvrTime;
import com.google.gson.Gson;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.HttpConnection.HttpResponseStr;
import pritevel.DCNEH.DCNEH;

/**
 * 第三方Web应用：登录后获取应用列表。Blocking calls; run them off the main thread.
 */
public class ThirdClass {
	/**
	 * Shared by all callers; null until a caller stores the key taken from a login reply.
	 */
	public static String sessionKey;

	public static void SyncTime() {
		HttpResponseStr result = DcnHttpConnection.HttpGetForStr(Global.serverAddrdf + "action=getSvrTime", "UTF-8", 15000);
		if (result.errorCode == DcnHttpConnection.ERROR_SUCCESS) {
			Date date = Global.getDateTime(new Gson().fromJson(result.str, SvrTime.class).getTime());
			// A null date leaves the earlier offset unchanged.
			if (date != null) {
				// Positive when the server is ahead: a server time of 12:00:05 against a device
				// time of 12:00:00 gives 5000 ms.
				Global.timeDiff = date.getTime() - new Date().getTime();
				DcnGlobalVar.setTimeDiff(Global.timeDiff);
			}
		}
	}

	public static ThirdResult userLogin(String loginName, String password) {
		RequestParams rp = new RequestParams();
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "thirdLogin");
		params.put("cLogin", loginName);
		// Encrypts with the same RequestParams that post uses, so the encryption time matches the
		// Time sent in the URL.
		params.put("cPassword", DCNEH.getAESEncryptStr(password, rp.getTime()));
		return post(rp, params);
	}

	public static ThirdResult getWebApp() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "getWebApp");
		params.put("sessionKey", sessionKey);
		return post(new RequestParams(), params);
	}

	private static ThirdResult post(RequestParams rp, Map<String, String> params) {
		HttpResponseStr result = DcnHttpConnection.HttpPostForStr(Global.serverAddr + "Session=" + Global.sessionId
				+ "&Time=" + rp.getTime() + "&Hash=" + rp.getHash(), "UTF-8", 15000, params);
		if (result.errorCode != DcnHttpConnection.ERROR_SUCCESS) {
			// A transport error yields an empty result rather than null, so callers can still read
			// its fields.
			return new ThirdResult();
		}
		return new Gson().fromJson(result.str, ThirdResult.class);
	}
}
