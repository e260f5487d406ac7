/*
 * Answers content requests: register binds action names under the API and VIDEO prefixes, and a
 * page under HEALTH, to handlers that take a Request and return a reply object or, for the page,
 * HTML text. Handlers read and change the shared r.state, limit lists to the caller's account,
 * child or class, and hand lists to ChildActions.page for paging after notices, articles and notes
 * are sorted newest first. Both detail routes share detail, which returns the text in base64 or,
 * when marking, adds the id to the account's read list that later sets bMark. New notes and
 * feedback get their ids from r.state.newId.
 */
package schoolserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import schoolserver.SchoolState.Account;
import schoolserver.SchoolState.Article;
import schoolserver.SchoolState.Child;
import schoolserver.SchoolState.Comment;
import schoolserver.SchoolState.Course;
import schoolserver.SchoolState.LiveRoom;
import schoolserver.SchoolState.Notice;
import schoolserver.SchoolState.Question;
import schoolserver.SchoolState.Recipe;
import schoolserver.SchoolState.TeacherNote;

import static schoolserver.SchoolServer.API;
import static schoolserver.SchoolServer.HEALTH;
import static schoolserver.SchoolServer.VIDEO;

/**
 * The school's content on the stand-in server: notices, parenting articles, the weekly courses and
 * recipes, notes to the teacher, the teacher's comments, feedback, live rooms and the health page.
 */
public class ContentActions {

	static void register(SchoolServer s) {
		s.on(API, "message", true, ContentActions::notices);
		s.on(API, "messagedetail", true, r -> noticeDetail(r, false));
		s.on(API, "messagemark", true, r -> noticeDetail(r, true));
		s.on(API, "education", true, ContentActions::articles);
		s.on(API, "educationDetail", true, r -> articleDetail(r, false));
		s.on(API, "educationMark", true, r -> articleDetail(r, true));
		s.on(API, "getCurriculum", true, ContentActions::courses);
		s.on(API, "getRecipesList", true, ContentActions::recipes);
		s.on(API, "childNoticeList", true, ContentActions::teacherNotes);
		s.on(API, "childNotice", true, ContentActions::teacherNote);
		s.on(API, "GetStudentComment", true, ContentActions::comments);
		s.on(API, "getQuestionList", true, ContentActions::questions);
		s.on(API, "userQuestion", true, ContentActions::question);
		s.on(VIDEO, "GetList", true, ContentActions::liveRooms);
		s.on(VIDEO, "CanPlay", true, ContentActions::canPlay);
		s.page(HEALTH, ContentActions::healthPage);
	}

	/** A found notice or article: its text in base64, or with mark its id added to the account's read list. */
	private static Object detail(Request r, boolean mark, String content, int id, List<Integer> read) {
		if (!mark) {
			Map<String, Object> m = r.ok("");
			m.put("cContent", Base64.getEncoder().encodeToString(content.getBytes(StandardCharsets.UTF_8)));
			return m;
		}
		if (!read.contains(id))
			read.add(id);
		return r.ok("");
	}

	/** Notices of the school and the child's class, newest first; bMark 1 once read. */
	static Object notices(Request r) {
		Account a = r.account();
		Child c = r.child();
		List<Notice> list = new ArrayList<Notice>();
		for (Notice n : r.state.notices)
			if (n.iClassID == 0 || n.iClassID == c.iClassID)
				list.add(n);
		Collections.sort(list, (x, y) -> y.dCreationDt.compareTo(x.dCreationDt));
		List<Object> rows = new ArrayList<Object>();
		for (Notice n : ChildActions.page(r, list)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iNoticeID", n.iNoticeID);
			row.put("cTitle", n.cTitle);
			row.put("dCreationDt", n.dCreationDt);
			row.put("cIssuer", n.cIssuer);
			row.put("bMark", a.readNotices.contains(n.iNoticeID) ? 1 : 0);
			row.put("cTypeDesc", n.cTypeDesc);
			row.put("iType", n.iType);
			row.put("iClassID", n.iClassID);
			row.put("cClassName", n.iClassID == 0 ? "" : r.state.classRoom(n.iClassID).cClassName);
			rows.add(row);
		}
		Map<String, Object> m = r.rows(rows);
		m.put("total", list.size());
		return m;
	}

	private static Notice notice(Request r) {
		for (Notice n : r.state.notices)
			if (n.iNoticeID == r.intParam("iNoticeID", 0) && (n.iClassID == 0 || n.iClassID == r.child().iClassID))
				return n;
		return null;
	}

	static Object noticeDetail(Request r, boolean mark) {
		Notice n = notice(r);
		return n == null ? r.fail(-1, "通知不存在") : detail(r, mark, n.cContent, n.iNoticeID, r.account().readNotices);
	}

	/** Articles published within dStartDate..dEndDate, newest first. */
	static Object articles(Request r) {
		Account a = r.account();
		List<Article> list = new ArrayList<Article>();
		for (Article art : r.state.articles) {
			String day = art.dCreationDt.substring(0, 10);
			if (day.compareTo(r.text("dStartDate")) >= 0 && (r.text("dEndDate").isEmpty() || day.compareTo(r.text("dEndDate")) <= 0))
				list.add(art);
		}
		Collections.sort(list, (x, y) -> y.dCreationDt.compareTo(x.dCreationDt));
		List<Object> rows = new ArrayList<Object>();
		for (Article art : ChildActions.page(r, list)) {
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iParentingID", art.iParentingID);
			row.put("cTypeDesc", art.cTypeDesc);
			row.put("cTitle", art.cTitle);
			row.put("cIssuer", art.cIssuer);
			row.put("dCreationDt", art.dCreationDt);
			row.put("bMark", a.readArticles.contains(art.iParentingID) ? 1 : 0);
			row.put("cPhotoUrl", art.cPhotoUrl);
			row.put("cPhotoFileName", art.cPhotoFileName);
			rows.add(row);
		}
		Map<String, Object> m = r.rows(rows);
		m.put("total", list.size());
		return m;
	}

	private static Article article(Request r) {
		r.account();
		for (Article art : r.state.articles)
			if (art.iParentingID == r.intParam("iParentingID", 0))
				return art;
		return null;
	}

	static Object articleDetail(Request r, boolean mark) {
		Article art = article(r);
		return art == null ? r.fail(-1, "文章不存在") : detail(r, mark, art.cContent, art.iParentingID, r.account().readArticles);
	}

	/** The days from dStartDate to dEndDate; both empty: this week, Monday to Friday. */
	private static List<Calendar> days(Request r) throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		Calendar from = Calendar.getInstance();
		Calendar to = Calendar.getInstance();
		if (r.text("dStartDate").isEmpty()) {
			from.add(Calendar.DATE, Calendar.MONDAY - from.get(Calendar.DAY_OF_WEEK) - (from.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY ? 7 : 0));
			to.setTime(from.getTime());
			to.add(Calendar.DATE, 4);
		} else {
			from.setTime(f.parse(r.text("dStartDate")));
			to.setTime(f.parse(r.text("dEndDate").isEmpty() ? r.text("dStartDate") : r.text("dEndDate")));
		}
		List<Calendar> list = new ArrayList<Calendar>();
		for (Calendar d = from; !d.after(to) && list.size() < 31; d.add(Calendar.DATE, 1))
			list.add((Calendar) d.clone());
		return list;
	}

	private static int weekday(Calendar d) {
		return (d.get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
	}

	private static String format(Calendar d) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(d.getTime());
	}

	/** The class's timetable for each day asked. */
	static Object courses(Request r) throws Exception {
		Child c = r.child();
		List<Object> rows = new ArrayList<Object>();
		for (Calendar d : days(r)) {
			for (Course course : r.state.courses) {
				if (course.iClassID != c.iClassID || course.iWeekday != weekday(d))
					continue;
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("dDate", format(d));
				row.put("cName", course.cName);
				row.put("iTime", course.iTime);
				row.put("iIndex", course.iIndex);
				row.put("cTeacher", course.cTeacher);
				row.put("cRemark", course.cRemark);
				rows.add(row);
			}
		}
		return r.rows(rows);
	}

	static Object recipes(Request r) throws Exception {
		r.account();
		List<Object> rows = new ArrayList<Object>();
		for (Calendar d : days(r)) {
			for (Recipe recipe : r.state.recipes) {
				if (recipe.iWeekday != weekday(d))
					continue;
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				row.put("dDate", format(d));
				row.put("cType", recipe.cType);
				row.put("cContent", recipe.cContent);
				rows.add(row);
			}
		}
		return r.rows(rows);
	}

	/** The child's notes to the teacher for days within dStartDate..dEndDate, newest first. */
	static Object teacherNotes(Request r) {
		Child c = ChildActions.ownChild(r, "iUserID");
		List<TeacherNote> list = new ArrayList<TeacherNote>();
		for (TeacherNote n : r.state.teacherNotes)
			if (n.iUserID == c.iUserID && n.cDate.compareTo(r.text("dStartDate")) >= 0 && n.cDate.compareTo(r.text("dEndDate")) <= 0)
				list.add(n);
		Collections.sort(list, (x, y) -> y.dCreationDt.compareTo(x.dCreationDt));
		return r.rows(ChildActions.page(r, list));
	}

	static Object teacherNote(Request r) {
		Child c = ChildActions.ownChild(r, "userId");
		if (r.text("cContent").isEmpty())
			return r.fail(-1, "请输入注意事项");
		TeacherNote n = new TeacherNote();
		n.iNoteID = r.state.newId();
		n.iUserID = c.iUserID;
		n.cDate = r.text("cDate").isEmpty() ? SchoolState.daysAgo(0) : r.text("cDate");
		n.cContent = r.text("cContent");
		n.dCreationDt = SchoolState.now("yyyy-MM-dd HH:mm:ss");
		r.state.teacherNotes.add(n);
		return r.ok("发送成功");
	}

	static Object comments(Request r) {
		Child c = r.child();
		List<Object> rows = new ArrayList<Object>();
		for (Comment cm : r.state.comments) {
			if (cm.iUserID != c.iUserID || !cm.cDate.equals(r.text("dCommentDate")))
				continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iType", cm.iType);
			row.put("cName", cm.cName);
			row.put("iScore", cm.iScore);
			row.put("cDescription", cm.cDescription);
			rows.add(row);
		}
		return r.rows(rows);
	}

	static Object questions(Request r) {
		Account a = r.account();
		List<Question> list = new ArrayList<Question>();
		for (Question q : r.state.questions)
			if (q.iAccountID == a.iAccountID)
				list.add(0, q);
		return r.rows(ChildActions.page(r, list));
	}

	static Object question(Request r) {
		Account a = r.account();
		if (r.text("cQuestion").isEmpty())
			return r.fail(-1, "请输入问题内容");
		Question q = new Question();
		q.iQuestionID = r.state.newId();
		q.iAccountID = a.iAccountID;
		q.cContact = r.text("cContact");
		q.cMobile = r.text("cMobile");
		q.cEmail = r.text("cEmail");
		q.cQuestion = r.text("cQuestion");
		q.iType = r.intParam("iType", 0);
		q.dCreationDt = SchoolState.now("yyyy-MM-dd HH:mm:ss");
		r.state.questions.add(q);
		return r.ok("问题反馈成功");
	}

	/** The live rooms of the class (ClassID). */
	static Object liveRooms(Request r) {
		r.account();
		List<Object> rows = new ArrayList<Object>();
		for (LiveRoom room : r.state.liveRooms) {
			if (room.iClassID != r.intParam("ClassID", 0))
				continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iID", room.iID);
			row.put("cName", room.cName);
			row.put("iOrgID", r.state.school.iOrgID);
			row.put("iClassID", room.iClassID);
			row.put("bIsParent", true);
			row.put("cTimeParam", room.cTimeParam);
			row.put("cTimeDesc", room.cTimeDesc);
			row.put("cPlayAddress", r.url(room.cPlayAddress));
			row.put("cClassName", r.state.classRoom(room.iClassID).cClassName);
			rows.add(row);
		}
		return r.dcRows(rows);
	}

	/** Playable for the room's own class during its daily hours. */
	static Object canPlay(Request r) {
		Child c = r.child();
		for (LiveRoom room : r.state.liveRooms) {
			if (room.iID != r.intParam("iID", 0))
				continue;
			if (room.iClassID != c.iClassID)
				return r.dc(-1, "您不能观看其他班级的直播");
			String now = SchoolState.now("HH:mm");
			String[] hours = room.cTimeParam.split("-");
			if (now.compareTo(hours[0]) < 0 || now.compareTo(hours[1]) >= 0)
				return r.dc(-2, "现在不是直播时间，直播时间：" + room.cTimeDesc);
			return r.dc(0, "");
		}
		return r.dc(-1, "直播间不存在");
	}

	/** The health centre page of the session (uk); its links go back through clnGoBack. */
	static Object healthPage(Request r) {
		Session s = r.server.session(r.text("uk"));
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>健康中心</title>"
				+ "<script>function clnGoBack(){history.back();}</script></head><body><h2>健康中心</h2>");
		if (s == null || s.account == null) {
			html.append("<p>登录已过期，请重新登录。</p>");
		} else {
			Child c = r.state.child(s.childId);
			html.append("<p>").append(c.cUserChiName).append("，").append(r.state.school.cOrgName).append(" ")
					.append(r.state.classRoom(c.iClassID).cClassName).append("</p><ul>");
			for (Article art : r.state.articles)
				html.append("<li><a href=\"?uk=").append(s.id).append("&amp;app=1&amp;article=").append(art.iParentingID)
						.append("\">").append(art.cTitle).append("</a></li>");
			html.append("</ul>");
			for (Article art : r.state.articles)
				if (String.valueOf(art.iParentingID).equals(r.text("article")))
					html.append("<h3>").append(art.cTitle).append("</h3>").append(art.cContent);
		}
		return html.append("</body></html>").toString();
	}
}
