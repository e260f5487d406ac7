package schoolserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * One call of the app: its parameters (raw query, form body or multipart text parts, looked up
 * without regard to case as the school's ASP.NET handlers do), the uploaded file, the signed
 * session, and the reply shapes the app's models read.
 */
public class Request {

	public final SchoolServer server;
	public final SchoolState state;
	/** Lower-case path without leading "/", e.g. "ci/ajax/dccdparentapp.ashx". */
	public final String path;
	/** Host part the app used, e.g. "http://127.0.0.1:8086/". */
	public final String site;
	private final Map<String, String> params = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/** The multipart file part, or null. */
	public Part file;
	/** Set by the signing check of signed actions. */
	public Session session;

	public static class Part {
		public String name;
		public String fileName;
		public String contentType;
		public byte[] data;
	}

	Request(SchoolServer server, SchoolState state, HttpExchange ex, String path) throws IOException {
		this.server = server;
		this.state = state;
		this.path = path;
		this.site = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
		// Query values arrive unescaped: Base64 "+" stays "+", only %XX is decoded.
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			byte[] raw = query.getBytes(StandardCharsets.ISO_8859_1);
			for (String pair : new String(raw, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					params.put(pair.substring(0, eq), decode(pair.substring(eq + 1).replace("+", "%2B")));
			}
		}
		if (!"POST".equals(ex.getRequestMethod()))
			return;
		byte[] body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("multipart/form-data")) {
			readMultipart(body, type.substring(type.indexOf("boundary=") + 9));
		} else {
			for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0 && !params.containsKey(pair.substring(0, eq)))
					params.put(pair.substring(0, eq), decode(pair.substring(eq + 1)));
			}
		}
	}

	/**
	 * Parts are "--B\r\nheaders\r\n\r\ncontent\r\n"; the app writes one more "\r\n" before the
	 * closing "--B--", which is cut from the last part.
	 */
	private void readMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		List<Integer> marks = new ArrayList<Integer>();
		for (int i = indexOf(body, delim, 0); i >= 0; i = indexOf(body, delim, i + delim.length))
			marks.add(i);
		for (int k = 0; k + 1 < marks.size(); k++) {
			int start = marks.get(k) + delim.length + 2;
			int end = marks.get(k + 1) - 2;
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > end)
				continue;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int from = headEnd + 4;
			if (k + 2 == marks.size() && end - from >= 2 && body[end - 2] == '\r' && body[end - 1] == '\n')
				end -= 2;
			byte[] data = new byte[Math.max(0, end - from)];
			System.arraycopy(body, from, data, 0, data.length);
			String name = headerValue(head, "name");
			String fileName = headerValue(head, "filename");
			if (fileName == null) {
				params.put(name, decode(new String(data, StandardCharsets.UTF_8)));
			} else {
				file = new Part();
				file.name = name;
				file.fileName = fileName;
				file.data = data;
				for (String line : head.split("\r\n"))
					if (line.toLowerCase().startsWith("content-type:"))
						file.contentType = line.substring(13).trim();
			}
		}
	}

	private static String headerValue(String head, String key) {
		String lower = head.toLowerCase();
		int i = lower.indexOf("; " + key + "=\"");
		if (i < 0)
			return null;
		int from = i + key.length() + 4;
		return head.substring(from, head.indexOf('"', from));
	}

	private static int indexOf(byte[] data, byte[] what, int from) {
		outer:
		for (int i = from; i <= data.length - what.length; i++) {
			for (int j = 0; j < what.length; j++)
				if (data[i + j] != what[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0; )
			out.write(buf, 0, n);
		return out.toByteArray();
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** The parameter, or null when it was not sent. */
	public String param(String name) {
		return params.get(name);
	}

	/** The parameter, or "" when it was not sent. */
	public String text(String name) {
		String v = params.get(name);
		return v == null ? "" : v.trim();
	}

	/** The parameter as a number, or def when it is absent or not a number. */
	public int intParam(String name, int def) {
		try {
			return Integer.parseInt(text(name));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** The account logged in on this session (auth); without one the app is told to log in again. */
	public SchoolState.Account account() {
		if (session == null || session.account == null)
			throw new SchoolServer.Expired();
		return session.account;
	}

	/** The child the session's account has chosen at auth. */
	public SchoolState.Child child() {
		account();
		return state.child(session.childId);
	}

	/** {result, msg} as the models of the main API read it. */
	public Map<String, Object> ok(String msg) {
		return fail(0, msg);
	}

	public Map<String, Object> fail(int result, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("result", result);
		m.put("msg", msg);
		return m;
	}

	/** {result, msg, total, rows}. */
	public Map<String, Object> rows(List<?> rows) {
		Map<String, Object> m = ok("");
		m.put("total", rows.size());
		m.put("rows", rows);
		return m;
	}

	/** {DcCode, DcMessage} as the models of the other handlers (ads, IM, live, pay) read it. */
	public Map<String, Object> dc(int code, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("DcCode", code);
		m.put("DcMessage", msg);
		return m;
	}

	/** {DcCode 0, total, rows}. */
	public Map<String, Object> dcRows(List<?> rows) {
		Map<String, Object> m = dc(0, "");
		m.put("total", rows.size());
		m.put("rows", rows);
		return m;
	}

	/** An absolute address on this server for a site-relative path. */
	public String url(String relative) {
		return relative.contains("://") ? relative : site + relative;
	}
}
