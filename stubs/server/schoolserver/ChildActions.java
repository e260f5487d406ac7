/*
 * Registers handlers that read and change one child's data in the shared SchoolState. The child
 * comes from ownChild, which falls back to the session's chosen child when the parameter names a
 * child outside the account. Parents and cards looked up by id count only when they belong to one
 * of the account's children, and uploads only when the account made them. A card's iParentID links
 * it to a parent; pickupApply, cancelPickup, cardLoss and delParent move or clear that link.
 * Attendance and leave lists are built from the state's records and leaves, with dates compared as
 * text.
 */
package schoolserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import schoolserver.SchoolState.Account;
import schoolserver.SchoolState.Card;
import schoolserver.SchoolState.Child;
import schoolserver.SchoolState.Leave;
import schoolserver.SchoolState.LeaveType;
import schoolserver.SchoolState.Parent;
import schoolserver.SchoolState.Record;
import schoolserver.SchoolState.Upload;

import static schoolserver.SchoolServer.API;

/**
 * The child's side of the stand-in school server: profile, pickup parents and cards, attendance,
 * leaves and pickup records. A parent picks up when a card in use is bound to them.
 */
public class ChildActions {

	private static final int MAX_PARENTS = 6;
	private static final String[] RELATIONS = {"", "爸爸", "妈妈", "亲属"};

	static void register(SchoolServer s) {
		s.on(API, "editChild", true, ChildActions::editChild);
		s.on(API, "parentList", true, ChildActions::parentList);
		s.on(API, "regParent", true, ChildActions::saveParent);
		s.on(API, "editParentInfo", true, ChildActions::saveParent);
		s.on(API, "delParent", true, ChildActions::delParent);
		s.on(API, "cardList", true, ChildActions::cardList);
		s.on(API, "cardLoss", true, ChildActions::cardLoss);
		s.on(API, "pickupApply", true, ChildActions::pickupApply);
		s.on(API, "cancelPickup", true, ChildActions::cancelPickup);
		s.on(API, "attence", true, ChildActions::attendance);
		s.on(API, "getLeaveDetail", true, ChildActions::leaveDetail);
		s.on(API, "getLeaveType", true, ChildActions::leaveTypes);
		s.on(API, "getCodeList", true, ChildActions::codeList);
		s.on(API, "leaveapply", true, ChildActions::leaveApply);
		s.on(API, "pickup", true, ChildActions::pickupRecords);
	}

	/** A child of the session's account named by the parameter (else the chosen child). */
	static Child ownChild(Request r, String param) {
		Account a = r.account();
		int id = r.intParam(param, r.session.childId);
		return r.state.child(a.children.contains(id) ? id : r.session.childId);
	}

	/** A parent of the session's child, or null. */
	static Parent ownParent(Request r) {
		Parent p = r.state.parent(r.intParam("iParentID", 0));
		return p != null && r.account().children.contains(p.iUserID) ? p : null;
	}

	/** The upload named by iServerID, if it is the account's. */
	static Upload ownUpload(Request r) {
		Upload u = r.state.uploads.get(r.intParam("iServerID", 0));
		return u != null && u.iAccountID == r.account().iAccountID ? u : null;
	}

	/** cSex comes as "F"/"M" and is kept as the profile shows it (女/男). */
	static Object editChild(Request r) {
		Child c = ownChild(r, "iUserID");
		if (r.text("cNickname").isEmpty())
			return r.fail(-1, "请输入幼儿姓名");
		c.cUserChiName = r.text("cNickname");
		c.cSex = "F".equals(r.text("cSex")) ? "女" : "男";
		c.cMobile = r.text("cPMobileNO");
		c.cBirth = r.text("cBirthday");
		Upload u = ownUpload(r);
		if (u != null)
			c.cPhotoUrl = u.cFileUrl + u.cFileName;
		Map<String, Object> m = AccountActions.profile(r, r.account(), c);
		m.put("msg", "资料修改成功");
		return m;
	}

	static Object parentList(Request r) {
		Child c = ownChild(r, "iUserID");
		List<Object> rows = new ArrayList<Object>();
		for (Parent p : r.state.parentsOf(c.iUserID)) {
			Card card = r.state.cardOf(p);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iParentID", p.iParentID);
			row.put("cParentName", p.cParentName);
			row.put("cMobileNO", p.cMobileNO);
			row.put("cRelationshipDesc", RELATIONS[p.iRelationship]);
			row.put("iRelationship", p.iRelationship);
			row.put("iStatus", p.iStatus);
			row.put("cPhotoUrl", p.cPhotoUrl);
			row.put("bIsDefault", card != null);
			row.put("cCardCode", card == null ? "" : card.cCardCode);
			rows.add(row);
		}
		return r.rows(rows);
	}

	/** regParent (new, photo required) and editParentInfo (iParentID). */
	static Object saveParent(Request r) {
		SchoolState st = r.state;
		Child c = ownChild(r, "iUserID");
		boolean isNew = "regParent".equalsIgnoreCase(r.text("action"));
		Parent p = isNew ? new Parent() : ownParent(r);
		Upload u = ownUpload(r);
		if (p == null)
			return r.fail(-1, "家长不存在");
		if (r.text("cParentName").isEmpty() || !r.text("cMobileNO").matches("1\\d{10}"))
			return r.fail(-1, "请输入家长姓名和正确的手机号码");
		int relation = r.intParam("iRelationship", 0);
		if (relation < 1 || relation > 3)
			return r.fail(-1, "请选择家长关系");
		if (isNew) {
			if (st.parentsOf(c.iUserID).size() >= MAX_PARENTS)
				return r.fail(-1, "最多只能添加" + MAX_PARENTS + "位接送家长");
			if (u == null)
				return r.fail(-1, "请上传家长头像");
			p.iParentID = st.newId();
			p.iUserID = c.iUserID;
			p.iStatus = 1;
			st.parents.add(p);
		}
		p.cParentName = r.text("cParentName");
		p.cMobileNO = r.text("cMobileNO");
		p.iRelationship = relation;
		if (u != null)
			p.cPhotoUrl = u.cFileUrl + u.cFileName;
		return r.ok("保存成功");
	}

	static Object delParent(Request r) {
		Parent p = ownParent(r);
		if (p == null)
			return r.fail(-1, "家长不存在");
		for (Card c : r.state.cards)
			if (c.iParentID == p.iParentID)
				c.iParentID = 0;
		r.state.parents.remove(p);
		return r.ok("删除成功");
	}

	static Object cardList(Request r) {
		Child c = ownChild(r, "iUserID");
		List<Object> rows = new ArrayList<Object>();
		for (Card card : r.state.cards) {
			if (card.iUserID != c.iUserID)
				continue;
			Parent p = r.state.parent(card.iParentID);
			String photo = p == null ? "" : p.cPhotoUrl;
			int slash = photo.lastIndexOf('/') + 1;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iCardID", card.iCardID);
			row.put("cCardCode", card.cCardCode);
			row.put("cParentName", p == null ? "" : p.cParentName);
			row.put("cParentPhotoUrl", photo.substring(0, slash));
			row.put("cParentPhotoFileName", photo.substring(slash));
			row.put("iStatus", card.iStatus);
			rows.add(row);
		}
		return r.rows(rows);
	}

	static Card ownCard(Request r, String param) {
		for (Card c : r.state.cards)
			if (c.iCardID == r.intParam(param, 0) && r.account().children.contains(c.iUserID))
				return c;
		return null;
	}

	/** A lost card stops working and loses its parent. */
	static Object cardLoss(Request r) {
		Card c = ownCard(r, "iCardID");
		if (c == null)
			return r.fail(-1, "接送卡不存在");
		c.iStatus = 3;
		c.iParentID = 0;
		return r.ok("报失成功");
	}

	/** Binds a card in use of the child to the parent, who then picks up with it (one card each). */
	static Object pickupApply(Request r) {
		Parent p = ownParent(r);
		Card c = ownCard(r, "iApplyCardID");
		if (p == null || c == null || c.iUserID != p.iUserID)
			return r.fail(-1, "家长或接送卡不存在");
		if (c.iStatus != 2)
			return r.fail(-1, "接送卡已报失");
		for (Card other : r.state.cards)
			if (other.iParentID == p.iParentID)
				other.iParentID = 0;
		c.iParentID = p.iParentID;
		return r.ok("设置成功");
	}

	static Object cancelPickup(Request r) {
		Parent p = ownParent(r);
		if (p == null)
			return r.fail(-1, "家长不存在");
		for (Card c : r.state.cards)
			if (c.iParentID == p.iParentID)
				c.iParentID = 0;
		return r.ok("取消成功");
	}

	private static boolean inRange(String date, String from, String to) {
		return date.compareTo(from) >= 0 && (to.isEmpty() || date.compareTo(to) <= 0);
	}

	/**
	 * Days up to today with a record or a leave: 1 正常, 2 迟到 (in after 08:30), 3 早退 (out before 16:30),
	 * 4 缺勤, 5 请假 (an approved leave of that half day).
	 */
	static Object attendance(Request r) {
		Child c = ownChild(r, "iUserID");
		String from = r.text("dStartDate"), to = r.text("dEndDate");
		TreeSet<String> days = new TreeSet<String>();
		for (Record rec : r.state.records)
			if (rec.iUserID == c.iUserID && inRange(rec.cDate, from, to))
				days.add(rec.cDate);
		for (Leave l : r.state.leaves)
			if (l.iUserID == c.iUserID && inRange(l.cDate, from, to))
				days.add(l.cDate);
		List<Object> rows = new ArrayList<Object>();
		for (String day : days.headSet(SchoolState.daysAgo(0), true)) {
			Record rec = record(r.state, c.iUserID, day);
			String in = rec == null ? "" : rec.cAMInClockTime;
			String out = rec == null ? "" : rec.cPMOutClockTime;
			int am = !in.isEmpty() ? (in.compareTo("08:30") <= 0 ? 1 : 2) : onLeave(r.state, c.iUserID, day, "2") ? 5 : 4;
			int pm = !out.isEmpty() ? (out.compareTo("16:30") >= 0 ? 1 : 3) : onLeave(r.state, c.iUserID, day, "3") ? 5 : 4;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("cDate", day);
			row.put("iAMStatus", am);
			row.put("cAMStatusDesc", STATUS[am]);
			row.put("iPMStatus", pm);
			row.put("cPMStatusDesc", STATUS[pm]);
			row.put("cAMInClockTime", in);
			row.put("cAMOutClockTime", rec == null ? "" : rec.cAMOutClockTime);
			row.put("cPMInClockTime", rec == null ? "" : rec.cPMInClockTime);
			row.put("cPMOutClockTime", out);
			rows.add(row);
		}
		return r.rows(rows);
	}

	private static final String[] STATUS = {"", "正常", "迟到", "早退", "缺勤", "请假"};

	private static Record record(SchoolState st, int childId, String day) {
		for (Record rec : st.records)
			if (rec.iUserID == childId && rec.cDate.equals(day))
				return rec;
		return null;
	}

	/** An approved leave of the day for all day ("1") or the given half ("2" AM, "3" PM). */
	private static boolean onLeave(SchoolState st, int childId, String day, String half) {
		for (Leave l : st.leaves)
			if (l.iUserID == childId && l.cDate.equals(day) && l.iStatus == 2 && ("1".equals(l.iTime) || half.equals(l.iTime)))
				return true;
		return false;
	}

	static Object leaveDetail(Request r) {
		Child c = ownChild(r, "iUserID");
		List<Object> rows = new ArrayList<Object>();
		for (Leave l : r.state.leaves) {
			if (l.iUserID != c.iUserID || !inRange(l.cDate, r.text("cStartDate"), r.text("cEndDate")))
				continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iLeaveID", l.iLeaveID);
			row.put("iDateID", l.cDate.replace("-", ""));
			row.put("cCode", l.iTime);
			row.put("cTypeDesc", typeName(r.state, l.iType));
			row.put("iStatus", l.iStatus);
			row.put("iType", l.iType);
			row.put("cDate", l.cDate);
			row.put("cName", c.cUserChiName);
			rows.add(row);
		}
		return r.rows(rows);
	}

	private static String typeName(SchoolState st, int type) {
		for (LeaveType t : st.leaveTypes)
			if (t.iTypeID == type)
				return t.cName;
		return "";
	}

	static Object leaveTypes(Request r) {
		r.account();
		return r.rows(r.state.leaveTypes);
	}

	static Object codeList(Request r) {
		r.account();
		List<Object> rows = new ArrayList<Object>();
		for (SchoolState.Code code : r.state.codes)
			if (code.cCat.equals(r.text("cCat")) && code.cSubCat.equals(r.text("cSubCat")))
				rows.add(code);
		return r.rows(rows);
	}

	/** A new leave waits for the teacher's approval (未审批). */
	static Object leaveApply(Request r) {
		Child c = ownChild(r, "iUserID");
		String date = r.text("cDate");
		if (!date.matches("\\d{4}-\\d{2}-\\d{2}"))
			return r.fail(-1, "请选择请假日期");
		if (r.text("cReason").isEmpty())
			return r.fail(-1, "请填写请假原因");
		if (typeName(r.state, r.intParam("iType", 0)).isEmpty())
			return r.fail(-1, "请选择请假类型");
		Leave l = new Leave();
		l.iLeaveID = r.state.newId();
		l.iUserID = c.iUserID;
		l.cDate = date;
		l.iTime = r.text("iTime");
		l.iType = r.intParam("iType", 0);
		l.cReason = r.text("cReason");
		l.iStatus = 1;
		r.state.leaves.add(l);
		return r.ok("请假申请已提交");
	}

	/** The child's records of the date range, newest first, a page of `rows` at a time. */
	static Object pickupRecords(Request r) {
		Child c = ownChild(r, "iUserID");
		List<Record> list = new ArrayList<Record>();
		for (Record rec : r.state.records)
			if (rec.iUserID == c.iUserID && inRange(rec.cDate, r.text("dStartDate"), r.text("dEndDate")))
				list.add(rec);
		Collections.sort(list, (a, b) -> b.cDate.compareTo(a.cDate));
		return r.rows(page(r, list));
	}

	/** The page asked by rows/page (page 1 first). */
	static <T> List<T> page(Request r, List<T> list) {
		int size = Math.max(1, r.intParam("rows", 10));
		int from = Math.max(0, (r.intParam("page", 1) - 1) * size);
		return new ArrayList<T>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size())));
	}
}
