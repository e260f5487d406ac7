package com.evnevo.parent.util;

import com.evnevo.parent.Global;

import java.io.File;

public class ADUtil {

	//广告图片
	public static String IMAGE_PATH() {
		return Global.getADDataPath() + "/";
	}

	/**
	 * Extension with its dot, e.g. ".gif"; "" when there is none.
	 */
	public static String getEx(String path) {
		return ComUtil.getEx(path);
	}

	public static void initPath() {
		File file = new File(IMAGE_PATH());
		if (!file.exists()) file.mkdirs();
	}
}
