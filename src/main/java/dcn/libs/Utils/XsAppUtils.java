/*
 * Hands an APK file to the system installer through an ACTION_VIEW intent typed as an Android
 * package archive.
 */
package dcn.libs.Utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class XsAppUtils {

	/**
	 * 调用系统安装程序安装apk
	 */
	public static void updateApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// Needed so the installer can be started from a non-Activity context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
