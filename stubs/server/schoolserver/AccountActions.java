/*
 * Registers handlers on a SchoolServer under the API, REGISTER, IM and AD groups, and answers each
 * one from the shared SchoolState, mostly as maps built by the Request helpers ok, fail, dc, rows
 * and dcRows. A login whose decrypted device string and hash check out opens a session; auth then
 * binds an account and a chosen child to that session, and later handlers reach them through
 * r.account() and r.session. Registration spans several calls on one session. CheckUser records
 * the checked child, and PRegister without StudentIDList leaves the new account in registering.
 * CheckCard then collects that child's cards until its StudentDetail call binds them all to the
 * account.
 */
package schoolserver;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pritevel.DCNEH.DCNEH;
import schoolserver.SchoolState.Account;
import schoolserver.SchoolState.Ad;
import schoolserver.SchoolState.Card;
import schoolserver.SchoolState.Child;
import schoolserver.SchoolState.ClassRoom;
import schoolserver.SchoolState.Parent;
import schoolserver.SchoolState.Upload;

import static schoolserver.SchoolServer.AD;
import static schoolserver.SchoolServer.API;
import static schoolserver.SchoolServer.IM;
import static schoolserver.SchoolServer.REGISTER;

/**
 * Start-up and account actions of the stand-in school server: clock, device login, auth, update,
 * registration, passwords, IM account, ads, uploads and crash logs.
 */
public class AccountActions {

	static void register(SchoolServer s) {
		s.on(API, "getSvrTime", false, AccountActions::getSvrTime);
		s.on(API, "login", false, AccountActions::login);
		s.on(API, "auth", true, AccountActions::auth);
		s.on(API, "update", true, AccountActions::update);
		s.on(API, "checkMobile", true, AccountActions::checkMobile);
		s.on(API, "CheckUser", true, AccountActions::checkUser);
		s.on(API, "CheckCard", true, AccountActions::checkCard);
		s.on(API, "PRegister", true, AccountActions::register);
		s.on(API, "editPwd", true, AccountActions::editPwd);
		s.on(API, "uploadfile", true, AccountActions::uploadFile);
		s.on(API, "crashlog", false, AccountActions::crashLog);
		s.on(REGISTER, "SendCode", true, AccountActions::sendCode);
		s.on(REGISTER, "Repaw", true, AccountActions::resetPassword);
		s.on(IM, "CreateUser", true, AccountActions::createImUser);
		s.on(IM, "GetUserSig", true, AccountActions::getUserSig);
		s.on(AD, "getad", true, AccountActions::getAd);
		s.on(AD, "addclick", true, AccountActions::addClick);
	}

	static Object getSvrTime(Request r) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("time", SchoolState.now("yyyy-MM-dd HH:mm:ss"));
		return m;
	}

	/** Data = AES(appId@androidId@TS, key), Hash = Base64(SHA1(key + Data + TS)), TS = "20" + Time + "00". */
	static Object login(Request r) throws Exception {
		SchoolState st = r.state;
		String data = r.text("Data");
		Date time = SchoolServer.signTime(r.text("Time"));
		String plain = DCNEH.getAESDecryptStr(data, st.key);
		String[] device = plain == null ? new String[0] : plain.split("@", -1);
		if (time == null || !DCNEH.getDeviceStamp(data, st.key, time).equals(r.param("Hash")) || device.length != 3
				|| !device[0].equals(String.valueOf(st.appId)) || !device[2].equals("20" + r.text("Time") + "00")
				|| r.intParam("AppId", 0) != st.appId)
			return r.fail(-102, "设备验证失败");
		Map<String, Object> m = clientInfo(r);
		m.put("session", r.server.newSession(device[1]).id);
		return m;
	}

	/** The current client: version, URL-encoded APK address, Base64 notes, forced flag. */
	static Map<String, Object> clientInfo(Request r) throws Exception {
		SchoolState.Client c = r.state.client;
		Map<String, Object> m = r.ok("");
		m.put("clientVer", c.clientVer);
		m.put("clientUrl", URLEncoder.encode(r.url(c.clientUrl), "UTF-8"));
		if (c.updateContent != null && !c.updateContent.isEmpty())
			m.put("updateContent", Base64.getEncoder().encodeToString(c.updateContent.getBytes(StandardCharsets.UTF_8)));
		m.put("forceUpdate", c.forceUpdate);
		return m;
	}

	static Object update(Request r) throws Exception {
		return clientInfo(r);
	}

	/** cPassword = AES(password, Time of this request). iStudentID picks the child ("0": the first). */
	static Object auth(Request r) {
		Account a = r.state.account(r.text("cLogin"));
		String password = DCNEH.getAESDecryptStr(r.text("cPassword"), r.text("Time"));
		if (a == null || !a.cPassword.equals(password))
			return r.fail(-1, "用户名或密码错误");
		if (a.children.isEmpty())
			return r.fail(-2, "该账号还没有绑定幼儿");
		int childId = r.intParam("iStudentID", 0);
		if (!a.children.contains(childId))
			childId = a.children.get(0);
		r.session.account = a;
		r.session.childId = childId;
		if (r.param("sysInfo") != null)
			a.sysInfo = r.param("sysInfo");
		return profile(r, a, r.state.child(childId));
	}

	/** The auth reply (JSAuthResult) for an account and its chosen child. */
	public static Map<String, Object> profile(Request r, Account a, Child c) {
		SchoolState st = r.state;
		ClassRoom room = st.classRoom(c.iClassID);
		Map<String, Object> m = r.ok("登录成功");
		m.put("iUserID", String.valueOf(c.iUserID));
		m.put("cUserChiName", c.cUserChiName);
		m.put("cPhotoUrl", c.cPhotoUrl);
		m.put("cOrgName", st.school.cOrgName);
		m.put("cClassName", room.cClassName);
		m.put("cSex", c.cSex);
		m.put("cAddr", c.cAddr);
		m.put("cBirth", c.cBirth);
		m.put("cMobile", c.cMobile);
		m.put("cCode", c.cCode);
		List<Map<String, Object>> students = new ArrayList<Map<String, Object>>();
		for (int id : a.children) {
			Child s = st.child(id);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iUserID", s.iUserID);
			row.put("cUserChiName", s.cUserChiName);
			row.put("cPhotoUrl", s.cPhotoUrl);
			row.put("cClassName", st.classRoom(s.iClassID).cClassName);
			students.add(row);
		}
		m.put("StudentList", students);
		m.put("MenuList", st.menuList(a));
		m.put("iProvinceID", st.school.iProvinceID);
		m.put("iCityID", st.school.iCityID);
		m.put("iDistrictID", st.school.iDistrictID);
		m.put("iClassID", c.iClassID);
		return m;
	}

	/** msg "1": a parent mobile the school knows that has no account yet (first login). */
	static Object checkMobile(Request r) {
		String mobile = r.text("cMobileNO");
		boolean known = false;
		for (Parent p : r.state.parents)
			known |= p.cMobileNO.equals(mobile);
		return r.ok(known && r.state.account(mobile) == null ? "1" : "0");
	}

	/** Finds the child by name and card + parent mobile (first login), or name + ID card + birthday (registration). */
	static Object checkUser(Request r) {
		SchoolState st = r.state;
		Child c = st.childNamed(r.text("cUserChiName"));
		if (c == null)
			return r.fail(-1, "没有找到该幼儿，请确认幼儿姓名");
		if (r.param("cCardCode") != null) {
			Card card = st.card(r.text("cCardCode"));
			if (card == null || card.iUserID != c.iUserID)
				return r.fail(-1, "接送卡号与幼儿不符");
			if (st.parentWithMobile(c.iUserID, r.text("cPMobileNo")) == null)
				return r.fail(-1, "该手机号不是幼儿登记的家长");
		} else if (!r.text("cIDCard4").equals(c.cIDCard4) || !r.text("cBirthday").equals(c.cBirth)) {
			return r.fail(-1, "幼儿信息不符，请确认");
		}
		r.session.checkedChild = c.iUserID;
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("iUserID", c.iUserID);
		row.put("iGroupID", c.iClassID);
		List<Object> rows = new ArrayList<Object>();
		rows.add(row);
		return r.rows(rows);
	}

	/**
	 * Registration after PRegister: a card of the checked child with its pickup parent; the
	 * final save (StudentDetail, CardDetail) binds the accepted cards' children to the new account.
	 */
	static Object checkCard(Request r) {
		SchoolState st = r.state;
		Session s = r.session;
		if (s.registering == null)
			return r.fail(-1, "请先注册账号");
		if (r.param("StudentDetail") != null) {
			if (s.checkedCards.isEmpty())
				return r.fail(-1, "请添加幼儿！");
			for (String[] checked : s.checkedCards)
				bindCard(st, s.registering, st.card(checked[0]), checked[1], checked[2]);
			s.checkedCards.clear();
			return r.ok("保存成功");
		}
		Card card = st.card(r.text("cCardCode"));
		if (card == null || card.iStatus != 2)
			return r.fail(-1, "接送卡号无效");
		if (card.iUserID != s.checkedChild)
			return r.fail(-1, "接送卡号与幼儿不符");
		s.checkedCards.add(new String[] {card.cCardCode, r.text("cParentName"), r.text("cMobileNO")});
		Map<String, Object> m = r.ok("");
		m.put("iCardID", card.iCardID);
		return m;
	}

	private static void bindCard(SchoolState st, Account a, Card card, String parentName, String mobile) {
		if (!a.children.contains(card.iUserID))
			a.children.add(card.iUserID);
		Parent p = st.parentWithMobile(card.iUserID, mobile);
		if (p == null) {
			p = new Parent();
			p.iParentID = st.newId();
			p.iUserID = card.iUserID;
			p.cParentName = parentName;
			p.cMobileNO = mobile;
			p.iRelationship = 3;
			p.iStatus = 1;
			p.cPhotoUrl = "";
			st.parents.add(p);
		}
		card.iParentID = p.iParentID;
	}

	/**
	 * A new account (login = mobile, plain password). With StudentIDList the mobile must be a
	 * parent of each child; without it the account waits for RegChild's cards on this session.
	 */
	static Object register(Request r) {
		SchoolState st = r.state;
		String mobile = r.text("cMobileNO");
		if (!mobile.matches("1\\d{10}"))
			return r.fail(-1, "手机号码格式不正确");
		if (r.text("cPassword").isEmpty())
			return r.fail(-1, "请输入密码");
		if (st.account(mobile) != null)
			return r.fail(-1, "该手机号已注册，请直接登录");
		Account a = new Account();
		a.iAccountID = st.newId();
		a.cLogin = mobile;
		a.cPassword = r.text("cPassword");
		a.cEmail = r.text("cEmail");
		a.cUserChiName = r.text("cUserChiName");
		if (r.param("StudentIDList") == null) {
			r.session.registering = a;
		} else {
			for (String id : r.text("StudentIDList").split(",")) {
				int childId = Integer.parseInt(id.trim());
				Parent p = st.parentWithMobile(childId, mobile);
				if (p == null)
					return r.fail(-1, "该手机号不是幼儿登记的家长");
				a.children.add(childId);
				a.cUserChiName = p.cParentName;
			}
		}
		st.accounts.add(a);
		Map<String, Object> m = r.ok("注册成功");
		m.put("iUserID", String.valueOf(a.iAccountID));
		return m;
	}

	/** Both passwords AES(…, Time of this request). */
	static Object editPwd(Request r) {
		Account a = r.account();
		String time = r.text("Time");
		String old = DCNEH.getAESDecryptStr(r.text("cOldPassword"), time);
		String password = DCNEH.getAESDecryptStr(r.text("cPassword"), time);
		if (!a.cPassword.equals(old))
			return r.fail(-1, "原密码错误");
		if (password == null || password.isEmpty())
			return r.fail(-1, "请输入新密码");
		a.cPassword = password;
		return r.ok("密码修改成功");
	}

	/** The SMS code is made and kept here; no SMS is sent. */
	static Object sendCode(Request r) {
		String mobile = r.text("cMobileNO");
		if (r.state.account(mobile) == null)
			return r.dc(-1, "该手机号还没有注册");
		r.state.newSmsCode(mobile);
		return r.dc(0, "验证码已发送");
	}

	static Object resetPassword(Request r) {
		String mobile = r.text("cMobileNO");
		Account a = r.state.account(mobile);
		if (a == null || !r.text("cCode").equals(r.state.smsCodes.get(mobile)))
			return r.dc(-1, "验证码错误");
		if (r.text("cNPwd").isEmpty())
			return r.dc(-1, "请输入新密码");
		a.cPassword = r.text("cNPwd");
		r.state.smsCodes.remove(mobile);
		return r.dc(0, "密码修改成功");
	}

	static Object createImUser(Request r) {
		r.account().imUser = true;
		return r.ok("");
	}

	/** The IM identifier is the child's id, as the app signs in with it. */
	static Object getUserSig(Request r) {
		if (!r.account().imUser)
			return r.dc(-1, "IM账号不存在");
		Map<String, Object> m = r.dc(0, "");
		m.put("sig", DCNEH.getSHA1Base64(r.state.key + "im@" + r.session.childId));
		return m;
	}

	/** Ads of a position code for the region (0 in an ad = everywhere). */
	static Object getAd(Request r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Ad ad : r.state.ads) {
			if (!ad.cCode.equals(r.text("cCode")) || !inRegion(ad.iProvinceID, r.intParam("iProvinceID", 0))
					|| !inRegion(ad.iCityID, r.intParam("iCityID", 0)) || !inRegion(ad.iDistrictID, r.intParam("iDistrictID", 0)))
				continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iADID", ad.iADID);
			row.put("cName", ad.cName);
			row.put("iADType", ad.iADType);
			row.put("iDuration", ad.iDuration);
			row.put("cValue", ad.cValue);
			row.put("cUrl", ad.cUrl.isEmpty() ? "" : r.url(ad.cUrl));
			row.put("cFileName", ad.cFileName);
			row.put("cFileUrl", ad.cFileUrl);
			row.put("iCurrShow", ad.iCurrShow);
			rows.add(row);
		}
		return r.dcRows(rows);
	}

	private static boolean inRegion(int adRegion, int asked) {
		return adRegion == 0 || adRegion == asked;
	}

	static Object addClick(Request r) {
		for (Ad ad : r.state.ads) {
			if (ad.iADID == r.intParam("id", 0)) {
				ad.iClicks++;
				return r.dc(0, "");
			}
		}
		return r.dc(-1, "广告不存在");
	}

	/** Multipart field mediaContent; FileType 1 image, 2 voice. */
	static Object uploadFile(Request r) throws Exception {
		Account a = r.account();
		if (r.file == null || r.file.data.length == 0)
			return r.fail(-1, "没有收到文件");
		Upload u = r.state.saveUpload(r.file, r.intParam("FileType", 1), a);
		Map<String, Object> row = new LinkedHashMap<String, Object>();
		row.put("iServerID", u.iServerID);
		row.put("cFileName", u.cFileName);
		row.put("cFileUrl", u.cFileUrl);
		List<Object> rows = new ArrayList<Object>();
		rows.add(row);
		return r.rows(rows);
	}

	static Object crashLog(Request r) {
		r.state.crashLogs.add(new String[] {r.text("id"), r.text("time"), r.text("log")});
		return r.ok("");
	}
}
