package schoolserver;

import com.google.gson.Gson;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * The stand-in school's data: loaded from stubs/server/school.json (keys as the app's models name
 * them), then changed by requests, in memory. Media files (seeded images, uploads) live in a
 * folder of the server. New records get ids from 10001 up; the data file's ids stay below.
 */
public class SchoolState {

	public int appId;
	public String key;
	public Client client;
	public School school;
	public List<ClassRoom> classes = new ArrayList<ClassRoom>();
	public List<Child> children = new ArrayList<Child>();
	public List<Parent> parents = new ArrayList<Parent>();
	public List<Card> cards = new ArrayList<Card>();
	public List<Account> accounts = new ArrayList<Account>();
	/** The menu codes of the app (MenuList); each is available when a paid service covers it. */
	public List<String> menus = new ArrayList<String>();
	public List<Product> products = new ArrayList<Product>();
	public List<Ad> ads = new ArrayList<Ad>();
	public List<Order> orders = new ArrayList<Order>();
	/** Pickup and attendance records, one per child and day. */
	public List<Record> records = new ArrayList<Record>();
	public List<Leave> leaves = new ArrayList<Leave>();
	public List<LeaveType> leaveTypes = new ArrayList<LeaveType>();
	/** Code lists (getCodeList), e.g. cCat "ulead" cSubCat "Type": the leave time slots. */
	public List<Code> codes = new ArrayList<Code>();
	public List<Notice> notices = new ArrayList<Notice>();
	public List<Article> articles = new ArrayList<Article>();
	/** The weekly timetable and menu (iWeekday 1 = Monday). */
	public List<Course> courses = new ArrayList<Course>();
	public List<Recipe> recipes = new ArrayList<Recipe>();
	/** Parents' notes to the teacher (childNotice). */
	public List<TeacherNote> teacherNotes = new ArrayList<TeacherNote>();
	/** The teacher's ratings and comment of a child's day. */
	public List<Comment> comments = new ArrayList<Comment>();
	public List<Question> questions = new ArrayList<Question>();
	public List<LiveRoom> liveRooms = new ArrayList<LiveRoom>();
	/** The child's growth records (newest = highest id). */
	public List<Growth> growths = new ArrayList<Growth>();
	/** The class's shares by its teacher (newest = highest id). */
	public List<Share> shares = new ArrayList<Share>();
	/** Chat messages between chat identities (the teacher's id, or a child's id for its parents). */
	public List<Message> messages = new ArrayList<Message>();
	/** Seeded media files (paths under the media folder) made at load: pictures, or silent sound for other names. */
	public List<String> media = new ArrayList<String>();

	public transient File files;
	public transient final Map<Integer, Upload> uploads = new HashMap<Integer, Upload>();
	public transient final List<String[]> crashLogs = new ArrayList<String[]>();
	transient final Map<String, String> smsCodes = new HashMap<String, String>();
	private transient int lastId = 10000;
	private transient final Random random = new Random();

	public static class Client {
		public int clientVer;
		public String clientUrl;
		public String updateContent;
		public int forceUpdate;
	}

	public static class School {
		public int iOrgID;
		public String cOrgName;
		public int iProvinceID;
		public int iCityID;
		public int iDistrictID;
	}

	public static class ClassRoom {
		public int iClassID;
		public String cClassName;
		public Teacher teacher;
	}

	public static class Teacher {
		public int iUserID;
		public String cUserChiName;
		public String cPhotoUrl;
		public String cPhotoFileName;
	}

	public static class Child {
		public int iUserID;
		public String cUserChiName;
		public String cSex;
		public String cBirth;
		public String cAddr;
		public String cMobile;
		public String cCode;
		public String cIDCard4;
		public int iClassID;
		/** Path with file name under the media folder. */
		public String cPhotoUrl;
	}

	/** A pickup parent of a child, as the school knows it. */
	public static class Parent {
		public int iParentID;
		public int iUserID;
		public String cParentName;
		public String cMobileNO;
		public int iRelationship;
		public int iStatus;
		/** Path with file name under the media folder. */
		public String cPhotoUrl;
	}

	public static class Card {
		public int iCardID;
		public String cCardCode;
		/** The child the card belongs to. */
		public int iUserID;
		public int iParentID;
		/** 2 in use, else reported lost. */
		public int iStatus;
	}

	public static class Account {
		public int iAccountID;
		public String cLogin;
		public String cPassword;
		public String cUserChiName;
		public String cEmail;
		public List<Integer> children = new ArrayList<Integer>();
		public List<Service> services = new ArrayList<Service>();
		public boolean imUser;
		public String sysInfo;
		public List<Integer> readNotices = new ArrayList<Integer>();
		public List<Integer> readArticles = new ArrayList<Integer>();
		public List<Integer> collectedShares = new ArrayList<Integer>();
	}

	/** A paid service of an account: a product for a time span ("yyyy-MM-dd HH:mm:ss"). */
	public static class Service {
		public int iID;
		public int iProductID;
		public int iParamID;
		public String dBegimTm;
		public String dEndTm;
	}

	public static class Product {
		public int iID;
		public String cName;
		public String cSimple;
		public String cImage;
		public String cDescription;
		public int iType;
		/** Menu codes the product opens. */
		public List<String> menus = new ArrayList<String>();
		/** Price options. */
		public List<ProductParam> params = new ArrayList<ProductParam>();
	}

	/** A price option: iCalValue months of the product for fMoney. */
	public static class ProductParam {
		public int iID;
		public String cName;
		public float fMoney;
		public int iCalType;
		public int iCalValue;
	}

	/** iStatus 0 等待交易, 1 交易成功, 3 关闭交易. */
	public static class Order {
		public int iID;
		public int iAccountID;
		public int iProductID;
		public int iParamID;
		public String cTitle;
		public float fMoney;
		public float fTotalMoney;
		public int iLength;
		public int iStatus;
		public String dCreateTime;
		public String dTradeTime = "";
	}

	public static class Ad {
		public int iADID;
		/** Position code, e.g. Testing3 (splash). */
		public String cCode;
		public String cName;
		public int iADType;
		public int iDuration;
		public String cValue;
		public String cUrl;
		public String cFileName;
		public String cFileUrl;
		public int iCurrShow;
		/** 0 = everywhere. */
		public int iProvinceID;
		public int iCityID;
		public int iDistrictID;
		public int iClicks;
	}

	/**
	 * A child's day at the gate: clock time, temperature, parent and photo per slot (AM in, AM
	 * out, PM in, PM out). Seeded rows give iDaysAgo instead of cDate.
	 */
	public static class Record {
		public int iUserID;
		public int iDaysAgo;
		public String cDate;
		public String cAMInClockTime = "";
		public float fAMInTemp;
		public String cAMInParentName = "";
		public String cAMInPhotoUrl = "";
		public String cAMInPhotoFileName = "";
		public String cAMOutClockTime = "";
		public String cAMOutParentName = "";
		public String cAMOutPhotoUrl = "";
		public String cAMOutPhotoFileName = "";
		public String cPMInClockTime = "";
		public String cPMInParentName = "";
		public String cPMInPhotoUrl = "";
		public String cPMInPhotoFileName = "";
		public String cPMOutClockTime = "";
		public float fPMOutTemp;
		public String cPMOutParentName = "";
		public String cPMOutPhotoUrl = "";
		public String cPMOutPhotoFileName = "";
	}

	/** A leave of a child for a day; iTime is a code item of ulead/Type, iStatus 1 未审批, 2 通过, 3 不通过. */
	public static class Leave {
		public int iLeaveID;
		public int iUserID;
		public int iDaysAgo;
		public String cDate;
		public String iTime;
		public int iType;
		public String cReason;
		public int iStatus;
	}

	public static class LeaveType {
		public int iTypeID;
		public String cName;
	}

	public static class Code {
		public int iCodeID;
		public String cCat;
		public String cSubCat;
		public String cCodeItem;
		public String cDesc;
	}

	/** A school notice; iClassID 0 = the whole school; cContent is HTML. */
	public static class Notice {
		public int iNoticeID;
		public int iClassID;
		public String cTitle;
		public String cTypeDesc;
		public int iType;
		public String cIssuer;
		public int iDaysAgo;
		public String dCreationDt;
		public String cContent;
	}

	/** A parenting article (education); cContent is HTML. */
	public static class Article {
		public int iParentingID;
		public String cTitle;
		public String cTypeDesc;
		public String cIssuer;
		public int iDaysAgo;
		public String dCreationDt;
		public String cPhotoUrl;
		public String cPhotoFileName;
		public String cContent;
	}

	/** iTime 1 morning, 2 afternoon, 3 after class. */
	public static class Course {
		public int iClassID;
		public int iWeekday;
		public int iTime;
		public int iIndex;
		public String cName;
		public String cTeacher;
		public String cRemark;
	}

	public static class Recipe {
		public int iWeekday;
		public String cType;
		public String cContent;
	}

	public static class TeacherNote {
		public int iNoteID;
		public int iUserID;
		public String cDate;
		public String cContent;
		public String dCreationDt;
	}

	/** iType 1..4 rated items (iScore of 5), 5 the teacher's words. */
	public static class Comment {
		public int iUserID;
		public int iDaysAgo;
		public String cDate;
		public int iType;
		public String cName;
		public int iScore;
		public String cDescription;
	}

	/** Feedback of an account; iType 0..4 as the app's spinner, cAnswer empty until answered. */
	public static class Question {
		public int iQuestionID;
		public int iAccountID;
		public String cContact;
		public String cMobile;
		public String cEmail;
		public String cQuestion;
		public int iType;
		public String cAnswer = "";
		public String dCreationDt;
	}

	/** A class's live room, open daily between the "HH:mm-HH:mm" of cTimeParam. */
	public static class LiveRoom {
		public int iID;
		public int iClassID;
		public String cName;
		public String cTimeDesc;
		public String cTimeParam;
		public String cPlayAddress;
	}

	/** iType 1 text, 2 image, 3 voice, 4 video. */
	public static class Growth {
		public int iGrowthID;
		public int iUserID;
		public int iType;
		public String cContent;
		public String cFileUrl = "";
		public String cFileName = "";
		public int fLongitude;
		public int fLatitude;
		public String cAddress = "";
		public int iDaysAgo;
		public String dCreationDt;
		public boolean bCollection;
	}

	public static class Share {
		public int iSharedID;
		public int iClassID;
		public int iType;
		public String cContent;
		public String cFileUrl = "";
		public String cFileName = "";
		public String cAddress = "";
		public int fLongitude;
		public int fLatitude;
		public int iDaysAgo;
		public String dCreationDt;
		public List<SharePhoto> photoList = new ArrayList<SharePhoto>();
	}

	public static class SharePhoto {
		public String cFileUrl;
		public String cFileName;
	}

	/** iType 0 text, 1 voice, 2 image; unread: receivers the reminder poll has not told yet. */
	public static class Message {
		public int iMessageID;
		public int iSenderID;
		public List<Integer> receivers = new ArrayList<Integer>();
		public int iType;
		public String cMessage = "";
		public String cFileUrl = "";
		public String cFileName = "";
		public int iDaysAgo;
		public String dCreationDt;
		public List<Integer> unread = new ArrayList<Integer>();
	}

	public static class Upload {
		public int iServerID;
		/** Folder under the media folder, ending in "/". */
		public String cFileUrl;
		public String cFileName;
		public int iFileType;
		public int iAccountID;
	}

	static SchoolState load(File dataFile, File files) throws IOException {
		SchoolState s;
		Reader in = new InputStreamReader(Files.newInputStream(dataFile.toPath()), StandardCharsets.UTF_8);
		try {
			s = new Gson().fromJson(in, SchoolState.class);
		} finally {
			in.close();
		}
		s.files = files;
		for (Record r : s.records)
			if (r.cDate == null)
				r.cDate = daysAgo(r.iDaysAgo);
		for (Leave l : s.leaves)
			if (l.cDate == null)
				l.cDate = daysAgo(l.iDaysAgo);
		for (Comment c : s.comments)
			if (c.cDate == null)
				c.cDate = daysAgo(c.iDaysAgo);
		for (Notice n : s.notices)
			if (n.dCreationDt == null)
				n.dCreationDt = daysAgo(n.iDaysAgo) + " 09:00:00";
		for (Growth g : s.growths)
			if (g.dCreationDt == null)
				g.dCreationDt = daysAgo(g.iDaysAgo) + " 18:30:00";
		for (Share sh : s.shares)
			if (sh.dCreationDt == null)
				sh.dCreationDt = daysAgo(sh.iDaysAgo) + " 15:00:00";
		for (Message msg : s.messages)
			if (msg.dCreationDt == null)
				msg.dCreationDt = daysAgo(msg.iDaysAgo) + " 16:00:00";
		for (Article a : s.articles)
			if (a.dCreationDt == null)
				a.dCreationDt = daysAgo(a.iDaysAgo) + " 10:00:00";
		for (String path : s.media)
			s.seedFile(path);
		return s;
	}

	/** A plain picture (.jpg, .png), or else a second of silence (WAV), so that every file the data names can be fetched. */
	private void seedFile(String path) throws IOException {
		File f = file(path);
		f.getParentFile().mkdirs();
		if (!path.endsWith(".jpg") && !path.endsWith(".png")) {
			byte[] wav = new byte[44 + 8000];
			ByteBuffer b = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
			b.put("RIFF".getBytes()).putInt(wav.length - 8).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
					.putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
					.put("data".getBytes()).putInt(8000);
			for (int i = 44; i < wav.length; i++)
				wav[i] = (byte) 0x80;
			Files.write(f.toPath(), wav);
			return;
		}
		BufferedImage img = new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(0x40 + (path.hashCode() & 0x7f7f7f)));
		g.fillRect(0, 0, 300, 300);
		g.setColor(Color.WHITE);
		g.fillOval(75, 75, 150, 150);
		g.dispose();
		ImageIO.write(img, path.endsWith(".png") ? "png" : "jpg", f);
	}

	public File file(String relative) {
		return new File(files, relative);
	}

	public synchronized int newId() {
		return ++lastId;
	}

	public static String now(String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
	}

	/** "yyyy-MM-dd" of the day so many days before today. */
	public static String daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -days);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(c.getTime());
	}

	public Account account(String login) {
		for (Account a : accounts)
			if (a.cLogin.equals(login))
				return a;
		return null;
	}

	public Child child(int id) {
		for (Child c : children)
			if (c.iUserID == id)
				return c;
		return null;
	}

	public Child childNamed(String name) {
		for (Child c : children)
			if (c.cUserChiName.equals(name))
				return c;
		return null;
	}

	public ClassRoom classRoom(int id) {
		for (ClassRoom c : classes)
			if (c.iClassID == id)
				return c;
		return null;
	}

	public List<Parent> parentsOf(int childId) {
		List<Parent> list = new ArrayList<Parent>();
		for (Parent p : parents)
			if (p.iUserID == childId)
				list.add(p);
		return list;
	}

	public Parent parentWithMobile(int childId, String mobile) {
		for (Parent p : parentsOf(childId))
			if (p.cMobileNO.equals(mobile))
				return p;
		return null;
	}

	public Parent parent(int id) {
		for (Parent p : parents)
			if (p.iParentID == id)
				return p;
		return null;
	}

	/** The card the parent picks up with (in use), or null. */
	public Card cardOf(Parent p) {
		for (Card c : cards)
			if (c.iParentID == p.iParentID && c.iStatus == 2)
				return c;
		return null;
	}

	public Card card(String code) {
		for (Card c : cards)
			if (c.cCardCode.equalsIgnoreCase(code))
				return c;
		return null;
	}

	/** Stores an uploaded file as upload/<iServerID>/<its name>. */
	public Upload saveUpload(Request.Part part, int fileType, Account owner) throws IOException {
		Upload u = new Upload();
		u.iServerID = newId();
		u.cFileUrl = "upload/" + u.iServerID + "/";
		u.cFileName = new File(part.fileName).getName();
		u.iFileType = fileType;
		u.iAccountID = owner.iAccountID;
		File f = file(u.cFileUrl + u.cFileName);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(part.data);
		} finally {
			out.close();
		}
		uploads.put(u.iServerID, u);
		return u;
	}

	/** Whether one of the account's paid services covers the menu code today. */
	public boolean isPaid(Account a, String menuCode) {
		String today = now("yyyy-MM-dd HH:mm:ss");
		for (Service s : a.services)
			for (Product p : products)
				if (p.iID == s.iProductID && p.menus.contains(menuCode)
						&& s.dBegimTm.compareTo(today) <= 0 && s.dEndTm.compareTo(today) >= 0)
					return true;
		return false;
	}

	/** MenuList of auth: every code visible, available when paid. */
	public List<Map<String, Object>> menuList(Account a) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (String code : menus) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("cCode", code);
			m.put("bIsVisible", true);
			m.put("bIsAvailable", isPaid(a, code));
			list.add(m);
		}
		return list;
	}

	String newSmsCode(String mobile) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		smsCodes.put(mobile, code);
		return code;
	}

	// ---- test hooks: only test code calls these ----

	/** Gives the account a year of the product that covers the menu code, as a paid order would. */
	public synchronized void markPaid(String login, String menuCode) {
		for (Product p : products) {
			if (p.menus.contains(menuCode)) {
				addService(account(login), p.iID, 0, 12);
				return;
			}
		}
		throw new IllegalArgumentException("no product covers " + menuCode);
	}

	/** Marks an order paid, as the billing side would, giving its service. */
	public synchronized void markOrderPaid(int orderId) {
		for (Order o : orders) {
			if (o.iID == orderId) {
				o.iStatus = 1;
				o.dTradeTime = now("yyyy-MM-dd HH:mm:ss");
				for (Account a : accounts)
					if (a.iAccountID == o.iAccountID)
						addService(a, o.iProductID, o.iParamID, o.iLength);
				return;
			}
		}
		throw new IllegalArgumentException("no order " + orderId);
	}

	private void addService(Account a, int productId, int paramId, int months) {
		Service s = new Service();
		s.iID = newId();
		s.iProductID = productId;
		s.iParamID = paramId;
		s.dBegimTm = now("yyyy-MM-dd HH:mm:ss");
		Calendar end = Calendar.getInstance();
		end.add(Calendar.MONTH, months);
		s.dEndTm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(end.getTime());
		a.services.add(s);
	}

	/** The SMS code the server made for the mobile (none is sent), or null. */
	public synchronized String smsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** Publishes a new client: its version, notes, forced flag and APK served at client.clientUrl. */
	public synchronized void publishClient(int clientVer, String notes, int forceUpdate, byte[] apk) throws IOException {
		client.clientVer = clientVer;
		client.updateContent = notes;
		client.forceUpdate = forceUpdate;
		File f = file(client.clientUrl);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		try {
			out.write(apk);
		} finally {
			out.close();
		}
	}
}
