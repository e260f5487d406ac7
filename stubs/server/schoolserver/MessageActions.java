package schoolserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolState.Child;
import schoolserver.SchoolState.ClassRoom;
import schoolserver.SchoolState.Message;
import schoolserver.SchoolState.Notice;
import schoolserver.SchoolState.Record;
import schoolserver.SchoolState.Share;
import schoolserver.SchoolState.Upload;

import static schoolserver.SchoolServer.API;

/**
 * Contacts and messages of the stand-in school server. A parent's chat identity is the child's
 * id, as the app signs in to IM and marks its own messages with it.
 */
public class MessageActions {

	static void register(SchoolServer s) {
		s.on(API, "getUserList", true, MessageActions::getUserList);
		s.on(API, "getMessageList", true, MessageActions::messageList);
		s.on(API, "getMessageHis", true, MessageActions::messageList);
		s.on(API, "saveexchange", true, MessageActions::saveExchange);
		s.on(API, "sendFileMessage", true, MessageActions::sendFileMessage);
		s.on(API, "getRemindexchange", true, MessageActions::remindExchange);
		s.on(API, "getRemindmessage", true, MessageActions::remindNotices);
		s.on(API, "getRemindshare", true, MessageActions::remindShares);
		s.on(API, "getRemindattence", true, MessageActions::remindAttendance);
	}

	/** The class's contact book: its teacher, then the parents of the other children. */
	static Object getUserList(Request r) {
		SchoolState st = r.state;
		Child me = r.child();
		ClassRoom room = st.classRoom(r.intParam("iClassID", me.iClassID));
		List<Map<String, Object>> teachers = new ArrayList<Map<String, Object>>();
		teachers.add(user(room.teacher.iUserID, room.teacher.cUserChiName, room.teacher.cPhotoUrl, room.teacher.cPhotoFileName));
		List<Map<String, Object>> parents = new ArrayList<Map<String, Object>>();
		for (Child c : st.children) {
			if (c.iClassID == room.iClassID && c.iUserID != me.iUserID) {
				String[] photo = photo(st, c.iUserID);
				parents.add(user(c.iUserID, name(st, c.iUserID), photo[0], photo[1]));
			}
		}
		List<Object> groups = new ArrayList<Object>();
		groups.add(group("老师", teachers));
		groups.add(group("家长", parents));
		return r.rows(groups);
	}

	private static Map<String, Object> group(String name, List<Map<String, Object>> users) {
		Map<String, Object> g = new LinkedHashMap<String, Object>();
		g.put("groupName", name);
		g.put("rows", users);
		return g;
	}

	private static Map<String, Object> user(int id, String name, String photoUrl, String photoFile) {
		Map<String, Object> u = new LinkedHashMap<String, Object>();
		u.put("iUserID", id);
		u.put("cUserChiName", name);
		u.put("cPhotoUrl", photoUrl);
		u.put("cPhotoFileName", photoFile);
		return u;
	}

	/** Display name of a chat identity. */
	static String name(SchoolState st, int id) {
		for (ClassRoom room : st.classes)
			if (room.teacher.iUserID == id)
				return room.teacher.cUserChiName;
		Child c = st.child(id);
		return c == null ? "" : c.cUserChiName + "家长";
	}

	/** Avatar folder and file name of a chat identity. */
	static String[] photo(SchoolState st, int id) {
		for (ClassRoom room : st.classes)
			if (room.teacher.iUserID == id)
				return new String[] {room.teacher.cPhotoUrl, room.teacher.cPhotoFileName};
		Child c = st.child(id);
		int slash = c == null ? 0 : c.cPhotoUrl.lastIndexOf('/') + 1;
		return c == null ? new String[] {"", ""} : new String[] {c.cPhotoUrl.substring(0, slash), c.cPhotoUrl.substring(slash)};
	}

	private static List<Integer> ids(String list) {
		List<Integer> ids = new ArrayList<Integer>();
		for (String id : list.split(","))
			if (!id.trim().isEmpty())
				ids.add(Integer.parseInt(id.trim()));
		return ids;
	}

	/**
	 * The conversation with ReceiverID (ids joined by ","), newest first: my messages to any of
	 * them and theirs to me; ID=n gives the rows older than n; getMessageHis keeps to cDate.
	 */
	static Object messageList(Request r) {
		SchoolState st = r.state;
		int me = r.child().iUserID;
		List<Integer> others = ids(r.text("ReceiverID"));
		int cursor = r.intParam("ID", 0);
		List<Object> rows = new ArrayList<Object>();
		for (int i = st.messages.size() - 1; i >= 0 && rows.size() < Math.max(1, r.intParam("rows", 10)); i--) {
			Message m = st.messages.get(i);
			boolean mine = m.iSenderID == me && !java.util.Collections.disjoint(m.receivers, others);
			boolean theirs = others.contains(m.iSenderID) && m.receivers.contains(me);
			if (!(mine || theirs) || (cursor != 0 && m.iMessageID >= cursor)
					|| (r.param("cDate") != null && !m.dCreationDt.startsWith(r.text("cDate"))))
				continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iMessageID", String.valueOf(m.iMessageID));
			row.put("iUserID", String.valueOf(m.iSenderID));
			row.put("sender", name(st, m.iSenderID));
			row.put("cMessage", m.cMessage);
			row.put("iType", m.iType);
			row.put("dCreationDt", m.dCreationDt);
			row.put("cFileUrl", m.cFileUrl);
			row.put("cFileName", m.cFileName);
			rows.add(row);
		}
		return r.rows(rows);
	}

	private static Message send(Request r, List<Integer> receivers, int type, String text, Upload u) {
		Message m = new Message();
		m.iMessageID = r.state.newId();
		m.iSenderID = r.child().iUserID;
		m.receivers.addAll(receivers);
		m.unread.addAll(receivers);
		m.iType = type;
		m.cMessage = text;
		if (u != null) {
			m.cFileUrl = u.cFileUrl;
			m.cFileName = u.cFileName;
		}
		m.dCreationDt = SchoolState.now("yyyy-MM-dd HH:mm:ss");
		r.state.messages.add(m);
		return m;
	}

	/** iType 0 text, 1 voice, 2 image (the file uploaded before: iServerID). */
	static Object saveExchange(Request r) {
		List<Integer> receivers = ids(r.text("cReceiverList"));
		int type = r.intParam("iType", 0);
		Upload u = ChildActions.ownUpload(r);
		if (receivers.isEmpty())
			return r.fail(-1, "请选择联系人");
		if (type == 0 && r.text("cMessage").isEmpty())
			return r.fail(-1, "留言内容不能为空");
		if (type != 0 && u == null)
			return r.fail(-1, "请先上传文件");
		send(r, receivers, type, r.text("cMessage"), u);
		return r.ok("发送成功");
	}

	/** Multipart: receiver, msgType, message and the file. */
	static Object sendFileMessage(Request r) throws Exception {
		if (r.file == null || r.file.data.length == 0)
			return r.fail(-1, "没有收到文件");
		int type = r.intParam("msgType", 2);
		Upload u = r.state.saveUpload(r.file, type == 1 ? 2 : 1, r.account());
		send(r, ids(r.text("receiver")), type, r.text("message"), u);
		return r.ok("发送成功");
	}

	/** The messages to me the poll has not told yet (then told). */
	static Object remindExchange(Request r) {
		SchoolState st = r.state;
		Integer me = r.child().iUserID;
		List<Object> rows = new ArrayList<Object>();
		for (Message m : st.messages) {
			if (!m.unread.remove(me))
				continue;
			String[] photo = photo(st, m.iSenderID);
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iMessageID", m.iMessageID);
			row.put("iSenderID", m.iSenderID);
			row.put("iReceiverID", me);
			row.put("cMessage", m.cMessage);
			row.put("iType", m.iType);
			row.put("dCreationDt", m.dCreationDt);
			row.put("cUserChiName", name(st, m.iSenderID));
			row.put("cPhotoUrl", photo[0]);
			row.put("cPhotoFileName", photo[1]);
			rows.add(row);
		}
		return r.rows(rows);
	}

	private static Map<String, Object> count(Request r, int n, String msg) {
		Map<String, Object> m = r.ok(msg);
		m.put("iCount", n);
		return m;
	}

	/** Notices for my class since dDate ("yyyy-MM-dd HH:mm:ss"; none before a first marker). */
	static Object remindNotices(Request r) {
		int classId = r.child().iClassID;
		int n = 0;
		for (Notice notice : r.state.notices)
			if ((notice.iClassID == 0 || notice.iClassID == classId) && !r.text("dDate").isEmpty()
					&& notice.dCreationDt.compareTo(r.text("dDate")) > 0)
				n++;
		return count(r, n, "");
	}

	static Object remindShares(Request r) {
		int classId = r.child().iClassID;
		int n = 0;
		for (Share s : r.state.shares)
			if (s.iClassID == classId && !r.text("dDate").isEmpty() && s.dCreationDt.compareTo(r.text("dDate")) > 0)
				n++;
		return count(r, n, "");
	}

	/** Today's gate events of my child after dTime ("HH:mm:ss"); msg tells the one event. */
	static Object remindAttendance(Request r) {
		Child c = r.child();
		String since = r.text("dTime");
		List<String> events = new ArrayList<String>();
		for (Record rec : r.state.records) {
			if (rec.iUserID != c.iUserID || !rec.cDate.equals(SchoolState.daysAgo(0)) || since.isEmpty())
				continue;
			String[][] slots = {{rec.cAMInClockTime, "入园"}, {rec.cAMOutClockTime, "离园"}, {rec.cPMInClockTime, "入园"}, {rec.cPMOutClockTime, "离园"}};
			for (String[] slot : slots)
				if (!slot[0].isEmpty() && (slot[0] + ":00").compareTo(since) > 0)
					events.add(c.cUserChiName + " " + slot[0] + " " + slot[1]);
		}
		return count(r, events.size(), events.size() == 1 ? events.get(0) : "");
	}
}
