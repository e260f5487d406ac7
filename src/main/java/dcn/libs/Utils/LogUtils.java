/*
 * Streams logcat output on a background thread and collects it into a string. Each line read is
 * posted through a Handler bound to the constructing thread's Looper, which appends non-blank
 * lines to logs, and getLogs hands back and clears that text. Create the object on a thread with a
 * Looper, call start once, poll getLogs, and call interrupt to stop; the thread cannot be
 * restarted.
 */
package dcn.libs.Utils;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class LogUtils {

	public static enum LogStyle {
		warn_error, tag
	}

	public static enum LogReadType {
		verbose, debug, info, warn, error
	}

	/**
	 * Chooses the reader from logStyle when the thread starts, so setTag and setType take effect
	 * only if called before start.
	 */
	public class LogThread extends Thread {
		@Override
		public void run() {
			switch (logStyle) {
			case warn_error:
				readWannerErrorLogs();
				break;
			case tag:
				readTagLogs(tag, type);
				break;
			}
		}
	}

	private String logs;
	private LogStyle logStyle;
	private LogThread thread;
	private String tag;
	private LogReadType type;
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = String.valueOf(msg.obj).trim();
			if (str.length() > 0) {
				logs += "\n" + str;
			}
		}
	};

	/**
	 * With LogStyle.tag, tag and type stay null here; if they are not set before start, the switch
	 * on a null type throws and the reader ends after printing the error.
	 */
	public LogUtils(LogStyle _logStyle) {
		this.logs = "";
		this.thread = null;
		this.logStyle = LogStyle.warn_error;
		this.logStyle = _logStyle;
		thread = new LogThread();
	}

	public LogUtils(String _tag, LogReadType _type) {
		this.logs = "";
		this.thread = null;
		this.logStyle = LogStyle.tag;
		this.tag = _tag;
		this.type = _type;
		thread = new LogThread();
	}

	public void start() {
		thread.start();
	}

	public void interrupt() {
		try {
			if (thread.isAlive()) {
				// The read loop checks the flag only between lines, so the thread stops after the
				// next line arrives, not at once.
				thread.interrupt();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getLogs() {
		// Each call returns only the text gathered since the previous call.
		String temp = logs;
		logs = "";
		return temp;
	}

	private void readWannerErrorLogs() {
		Process process = null;
		try {
			Runtime runtime = Runtime.getRuntime();
			// Clearing the buffer first means that only entries logged after start are captured.
			runtime.exec("logcat -c");
			process = runtime.exec("logcat *:w *:e");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()), 100);
			String line;
			while (!thread.isInterrupted()
					&& ((line = reader.readLine()) != null)) {
				Message msg = handler.obtainMessage();
				msg.what = 0;
				msg.obj = line;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				// Destroying the logcat child ends its output when the loop stops or fails.
				process.destroy();
			}
		}
	}

	private void readTagLogs(String _tag, LogReadType _type) {
		Process process = null;
		try {
			// Maps the level to logcat's single-letter priority, defaulting to V.
			String typeStr = "V";
			switch (_type) {
			case verbose:
				typeStr = "V";
				break;
			case debug:
				typeStr = "D";
				break;
			case info:
				typeStr = "I";
				break;
			case warn:
				typeStr = "W";
				break;
			case error:
				typeStr = "E";
				break;
			default:
				break;
			}
			Runtime runtime = Runtime.getRuntime();
			runtime.exec("logcat -c");
			// The level applies to the tag and all other tags are silenced; for tag "App" with
			// debug the command is "logcat App:D *:S".
			process = runtime.exec("logcat " + _tag + ":" + typeStr
					+ " *:S");
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					process.getInputStream()));
			String line;
			while (!thread.isInterrupted()
					&& ((line = reader.readLine()) != null)) {
				Message msg = handler.obtainMessage();
				msg.what = 1;
				msg.obj = line;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public LogReadType getType() {
		return type;
	}

	public void setType(LogReadType type) {
		this.type = type;
	}

}
