package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import pritevel.DCNEH.DCNEH;

/**
 * Stand-in for the kindergarten's school servers that the parent app talks to: the parent API
 * (CI/Ajax/DcCdParentApp.ashx), ads, registration, Tencent IM accounts, live rooms, health centre,
 * products and payment (a billing stand-in that always answers unpaid), media files and static
 * pages. Listens on 127.0.0.1; its data comes from stubs/server/school.json and lives in memory.
 * Actions are added per area by the *Actions classes through {@link #on}.
 */
public class SchoolServer {

	public static final String API = "CI/Ajax/DcCdParentApp.ashx";
	public static final String AD = "AD/Ajax/DcCdADManage.ashx";
	public static final String REGISTER = "CI/Ajax/DcCdUserRegister.ashx";
	public static final String IM = "Ajax/DcCdTencentCloudImManage.ashx";
	public static final String VIDEO = "CI/ajax/DcCdVideoRoomManage.ashx";
	public static final String HEALTH = "CI/Mobile/HealthCenter.aspx";
	public static final String PAY = "Pay/Ajax/DcCdWebManage.ashx";

	/** The session signature minutes may lie this far from the server's clock. */
	private static final long TIME_WINDOW_MS = 10 * 60 * 1000L;
	private static final String[] SIZES = {"72", "150", "500", "1280"};

	/** An action: returns a reply object (sent as JSON) or a String (sent as an HTML page). */
	public interface Handler {
		Object handle(Request r) throws Exception;
	}

	/** Thrown by a handler when the session has no logged-in account: the app logs in again. */
	public static class Expired extends RuntimeException {
	}

	private static class Route {
		boolean signed;
		Handler handler;
	}

	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private final Map<String, Route> routes = new HashMap<String, Route>();
	private final Map<Integer, Session> sessions = new HashMap<Integer, Session>();
	private final Random random = new Random();
	private final File dataFile;
	private final File www;
	private final File files;
	private volatile SchoolState state;
	private HttpServer http;
	private ExecutorService executor;

	public SchoolServer() {
		this(new File(System.getProperty("school.data", "stubs/server/school.json")));
	}

	public SchoolServer(File dataFile) {
		this.dataFile = dataFile;
		this.www = new File(dataFile.getParentFile(), "www");
		try {
			this.files = Files.createTempDirectory("school-files").toFile();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> deleteTree(files)));
		reset();
		AccountActions.register(this);
		ChildActions.register(this);
		ContentActions.register(this);
		GrowthActions.register(this);
		OrderActions.register(this);
		MessageActions.register(this);
	}

	/** Adds an action on a path (case and extra slashes do not matter). Signed actions check Session/Time/Hash. */
	public void on(String path, String action, boolean signed, Handler handler) {
		Route r = new Route();
		r.signed = signed;
		r.handler = handler;
		routes.put(normalize(path) + "?" + action.toLowerCase(), r);
	}

	/** Adds a page served at a path whatever its parameters. */
	public void page(String path, Handler handler) {
		on(path, "", false, handler);
	}

	/** Listens on 127.0.0.1; port 0 takes a free port. Returns the port. */
	public int start(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		executor = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "school-server");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(executor);
		http.start();
		return http.getAddress().getPort();
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			executor.shutdownNow();
			http = null;
		}
	}

	/** Back to the data file: state reloaded, sessions and stored files dropped. */
	public void reset() {
		try {
			synchronized (sessions) {
				sessions.clear();
			}
			deleteTree(files);
			files.mkdirs();
			state = SchoolState.load(dataFile, files);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public SchoolState state() {
		return state;
	}

	/** Forgets every session, as when they time out on the server: the app's next call is told to log in again. */
	public void expireSessions() {
		synchronized (sessions) {
			sessions.clear();
		}
	}

	Session newSession(String androidId) {
		synchronized (sessions) {
			int id;
			do {
				id = 100000 + random.nextInt(900000);
			} while (sessions.containsKey(id));
			Session s = new Session(id, androidId);
			sessions.put(id, s);
			return s;
		}
	}

	/** The session of an id as the app sends it, or null. */
	public Session session(String id) {
		synchronized (sessions) {
			try {
				return sessions.get(Integer.parseInt(id));
			} catch (NumberFormatException e) {
				return null;
			}
		}
	}

	/** The signature minute "yyMMddHHmm" when it lies near the server's clock, else null. */
	static Date signTime(String time) {
		try {
			Date t = new SimpleDateFormat("yyMMddHHmm", Locale.CHINA).parse(time);
			return Math.abs(t.getTime() - System.currentTimeMillis()) <= TIME_WINDOW_MS ? t : null;
		} catch (Exception e) {
			return null;
		}
	}

	/** Session signature check; null when it holds, else the reply that makes the app log in again. */
	private Object checkSession(Request r) {
		String session = r.text("Session");
		Date time = signTime(r.text("Time"));
		if (time == null || !DCNEH.getSessionStamp(session, state.key, time).equals(r.param("Hash")))
			return error(-102, "签名验证失败");
		r.session = session(session);
		return r.session == null ? error(-107, "会话已过期，请重新登录") : null;
	}

	/** In both reply shapes, since callers read either. */
	private static Map<String, Object> error(int code, String msg) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("result", code);
		m.put("msg", msg);
		m.put("DcCode", code);
		m.put("DcMessage", msg);
		return m;
	}

	private static String normalize(String path) {
		return path.replaceAll("/+", "/").replaceFirst("^/", "").toLowerCase();
	}

	private void serve(HttpExchange ex) throws IOException {
		try {
			// "//CI/ajax/…" parses as an authority "CI": put it back into the path
			URI uri = ex.getRequestURI();
			String rawPath = (uri.getAuthority() != null ? "/" + uri.getAuthority() : "") + uri.getPath();
			String path = normalize(rawPath);
			SchoolState s = state;
			Request r = new Request(this, s, ex, path);
			String action = r.text("action").toLowerCase();
			Route route = routes.get(path + "?" + action);
			if (route == null)
				route = routes.get(path + "?");
			if (route == null) {
				if (routes.keySet().stream().anyMatch(k -> k.startsWith(path + "?")))
					send(ex, 200, error(-1, "未知的操作：" + action));
				else
					serveFile(ex, rawPath.replaceAll("/+", "/").replaceFirst("^/", ""));
				return;
			}
			Object out;
			synchronized (s) {
				out = route.signed ? checkSession(r) : null;
				if (out == null) {
					try {
						out = route.handler.handle(r);
					} catch (Expired e) {
						out = error(-107, "会话已过期，请重新登录");
					}
				}
			}
			send(ex, 200, out);
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, e.toString());
		} finally {
			ex.close();
		}
	}

	private void send(HttpExchange ex, int status, Object out) throws IOException {
		boolean page = out instanceof String;
		byte[] body = (page ? (String) out : gson.toJson(out)).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", (page ? "text/html" : "application/json") + "; charset=utf-8");
		ex.sendResponseHeaders(status, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	/**
	 * Media files (seeded and uploaded), then the static pages of www/. A size folder the app
	 * puts before a file name (".../72/a.jpg") gives the file scaled to that size.
	 */
	private void serveFile(HttpExchange ex, String rel) throws IOException {
		byte[] body = null;
		if (!rel.contains("..")) {
			File f = new File(files, rel);
			if (!f.isFile())
				f = new File(www, rel);
			if (f.isFile()) {
				body = Files.readAllBytes(f.toPath());
			} else {
				body = thumbnail(rel);
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			return;
		}
		ex.getResponseHeaders().set("Content-Type", contentType(rel));
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private byte[] thumbnail(String rel) throws IOException {
		File sized = new File(files, rel);
		File dir = sized.getParentFile();
		for (String size : SIZES) {
			if (!dir.getName().equals(size))
				continue;
			File original = new File(dir.getParentFile(), sized.getName());
			if (!original.isFile())
				return null;
			BufferedImage img = ImageIO.read(original);
			int max = Integer.parseInt(size);
			if (img == null || (img.getWidth() <= max && img.getHeight() <= max))
				return Files.readAllBytes(original.toPath());
			double k = (double) max / Math.max(img.getWidth(), img.getHeight());
			int w = Math.max(1, (int) (img.getWidth() * k)), h = Math.max(1, (int) (img.getHeight() * k));
			BufferedImage small = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			small.getGraphics().drawImage(img.getScaledInstance(w, h, Image.SCALE_SMOOTH), 0, 0, null);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(small, rel.toLowerCase().endsWith(".png") ? "png" : "jpg", out);
			return out.toByteArray();
		}
		return null;
	}

	private static String contentType(String rel) {
		String n = rel.toLowerCase();
		if (n.endsWith(".html") || n.endsWith(".htm"))
			return "text/html; charset=utf-8";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg"))
			return "image/jpeg";
		if (n.endsWith(".png"))
			return "image/png";
		if (n.endsWith(".gif"))
			return "image/gif";
		if (n.endsWith(".apk"))
			return "application/vnd.android.package-archive";
		return "application/octet-stream";
	}

	private static void deleteTree(File f) {
		File[] list = f.listFiles();
		if (list != null)
			for (File c : list)
				deleteTree(c);
		f.delete();
	}

	/** Starts the server on the port of the app's address setting "school.site" (default 8086), or of the first argument. */
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: URI.create(System.getProperty("school.site", "http://127.0.0.1:8086/")).getPort();
		SchoolServer server = new SchoolServer();
		System.out.println("school server on http://127.0.0.1:" + server.start(port) + "/");
	}
}
