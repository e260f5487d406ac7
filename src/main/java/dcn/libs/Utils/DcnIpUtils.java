/*
 * Network helpers: one checks whether Wi-Fi is on, and one asks a remote IP lookup service about
 * an address and cuts a city name out of its GBK-encoded reply.
 */
package dcn.libs.Utils;

import android.content.Context;
import android.net.wifi.WifiManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DcnIpUtils {

	public static boolean isWifiEnabled(final Context context) {
		final WifiManager wifiManager = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled()) {
			return false;
		}
		return true;
	}

	/**
	 * Returns an empty string on any error or when no city can be found.
	 */
	public static String getCityByIp(String strIp) {
		String city = "";
		HttpURLConnection conn = null;
		InputStream input = null;
		try {
			URL url = new URL("http://whois.pconline.com.cn/ip.jsp?ip=" + strIp);
			conn = (HttpURLConnection) url.openConnection();
			input = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] bytes = new byte[256];
			int count = 0;
			while ((count = input.read(bytes, 0, bytes.length)) > 0) {
				bos.write(bytes, 0, count);
			}
			System.out.println(bos);
			bytes = bos.toByteArray();
			bos.close();
			input.close();
			conn.disconnect();
			city = new String(bytes, "GBK");
			// Replies starting with one of these characters, or with 香 or 澳, are cut after the
			// first 市, 港 or 门 respectively; when that character is absent, indexOf gives -1 and
			// the result is empty.
			if (city.startsWith("北") || city.startsWith("上")
					|| city.startsWith("重")) { // 直辖市
				city = city.substring(0, city.indexOf("市") + 1);
			} else if (city.startsWith("香")) { // 香港
				city = city.substring(0, city.indexOf("港") + 1);
			} else if (city.startsWith("澳")) { // 澳门
				city = city.substring(0, city.indexOf("门") + 1);
			} else {
				// Otherwise the text between the first 省 and the first 市 is taken; when 市 is
				// missing or comes before 省, substring throws and the catch returns an empty
				// string.
				if (city.indexOf("省") != -1) {
					city = city.substring(city.indexOf("省") + 1,
							city.indexOf("市") + 1);
				} else {
					city = "";
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			return "";
		} finally {
			DcnFileUtils.closeQuietly(input);
			if (conn != null) {
				conn.disconnect();
			}
		}
		return city;
	}
}
