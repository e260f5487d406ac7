package schoolserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import schoolserver.SchoolState.Account;
import schoolserver.SchoolState.Child;
import schoolserver.SchoolState.Growth;
import schoolserver.SchoolState.Share;
import schoolserver.SchoolState.Teacher;
import schoolserver.SchoolState.Upload;

import static schoolserver.SchoolServer.API;

/**
 * Growth records of the child and the class's shares on the stand-in school server. Lists come
 * newest first; type=2 with ID=n asks for the rows older than row n.
 */
public class GrowthActions {

	static void register(SchoolServer s) {
		s.on(API, "getGrowthList", true, GrowthActions::growthList);
		s.on(API, "saveGrowth", true, GrowthActions::saveGrowth);
		s.on(API, "growthCollection", true, GrowthActions::growthCollection);
		s.on(API, "delGrowth", true, GrowthActions::delGrowth);
		s.on(API, "getShareList", true, GrowthActions::shareList);
		s.on(API, "shareCollection", true, GrowthActions::shareCollection);
	}

	/** Whether a row with this id belongs to the page asked by type/ID. */
	private static boolean afterCursor(Request r, int id) {
		int cursor = r.intParam("ID", 0);
		return r.intParam("type", 1) != 2 || cursor == 0 || id < cursor;
	}

	private static int limit(Request r) {
		return Math.max(1, r.intParam("rows", 10));
	}

	static Object growthList(Request r) {
		Child c = r.child();
		boolean collected = r.intParam("isCollection", 0) == 1;
		List<Object> rows = new ArrayList<Object>();
		for (int i = r.state.growths.size() - 1; i >= 0 && rows.size() < limit(r); i--) {
			Growth g = r.state.growths.get(i);
			if (g.iUserID == c.iUserID && (!collected || g.bCollection) && afterCursor(r, g.iGrowthID))
				rows.add(g);
		}
		return r.rows(rows);
	}

	/** A text (iType 1) needs cContent; image, voice and video need the uploaded file (iServerID). */
	static Object saveGrowth(Request r) {
		Child c = r.child();
		int type = r.intParam("iType", 1);
		Upload u = ChildActions.ownUpload(r);
		if (type < 1 || type > 4)
			return r.fail(-1, "不支持的类型");
		if (type == 1 && r.text("cContent").isEmpty())
			return r.fail(-1, "请输入内容");
		if (type != 1 && u == null)
			return r.fail(-1, "请先上传文件");
		Growth g = new Growth();
		g.iGrowthID = r.state.newId();
		g.iUserID = c.iUserID;
		g.iType = type;
		g.cContent = r.text("cContent");
		if (u != null) {
			g.cFileUrl = u.cFileUrl;
			g.cFileName = u.cFileName;
		}
		g.cAddress = r.text("cAddress");
		g.bCollection = "true".equals(r.text("bCollection"));
		g.dCreationDt = SchoolState.now("yyyy-MM-dd HH:mm:ss");
		r.state.growths.add(g);
		List<Object> rows = new ArrayList<Object>();
		rows.add(g);
		Map<String, Object> m = r.rows(rows);
		m.put("msg", "保存成功");
		return m;
	}

	private static Growth growth(Request r) {
		for (Growth g : r.state.growths)
			if (g.iGrowthID == r.intParam("iGrowthID", 0) && r.account().children.contains(g.iUserID))
				return g;
		return null;
	}

	/** isCollection "1" collects, "2" uncollects. */
	static Object growthCollection(Request r) {
		Growth g = growth(r);
		if (g == null)
			return r.fail(-1, "记录不存在");
		g.bCollection = r.intParam("isCollection", 1) == 1;
		return r.ok(g.bCollection ? "收藏成功" : "已取消收藏");
	}

	static Object delGrowth(Request r) {
		Growth g = growth(r);
		if (g == null)
			return r.fail(-1, "记录不存在");
		r.state.growths.remove(g);
		return r.ok("删除成功");
	}

	/** The class's shares (isCollection 1: the ones the account collected), with the teacher as author. */
	static Object shareList(Request r) {
		Account a = r.account();
		Child c = r.child();
		Teacher t = r.state.classRoom(c.iClassID).teacher;
		boolean collected = r.intParam("isCollection", 0) == 1;
		List<Object> rows = new ArrayList<Object>();
		for (int i = r.state.shares.size() - 1; i >= 0 && rows.size() < limit(r); i--) {
			Share s = r.state.shares.get(i);
			if (s.iClassID != c.iClassID || (collected && !a.collectedShares.contains(s.iSharedID)) || !afterCursor(r, s.iSharedID))
				continue;
			Map<String, Object> row = new LinkedHashMap<String, Object>();
			row.put("iSharedID", s.iSharedID);
			row.put("iType", s.iType);
			row.put("cContent", s.cContent);
			row.put("cFileUrl", s.cFileUrl);
			row.put("cFileName", s.cFileName);
			row.put("cAddress", s.cAddress);
			row.put("fLongitude", s.fLongitude);
			row.put("fLatitude", s.fLatitude);
			row.put("dCreationDt", s.dCreationDt);
			row.put("bCollection", a.collectedShares.contains(s.iSharedID));
			row.put("cNickname", t.cUserChiName);
			row.put("cPhotoUrl", t.cPhotoUrl);
			row.put("cPhotoFileName", t.cPhotoFileName);
			row.put("photoList", s.photoList);
			rows.add(row);
		}
		return r.rows(rows);
	}

	static Object shareCollection(Request r) {
		Account a = r.account();
		Integer id = r.intParam("iSharedID", 0);
		boolean found = false;
		for (Share s : r.state.shares)
			found |= s.iSharedID == id && s.iClassID == r.child().iClassID;
		if (!found)
			return r.fail(-1, "分享不存在");
		a.collectedShares.remove(id);
		if (r.intParam("isCollection", 1) == 1)
			a.collectedShares.add(id);
		return r.ok("");
	}
}
