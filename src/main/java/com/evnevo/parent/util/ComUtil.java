/*
 * Builds the chat server's action URLs from Global.serverAddr and the chat image, photo and voice
 * folders under Global.getDataPath(), and creates those folders.
 */
package com.evnevo.parent.util;

import com.evnevo.parent.Global;
import com.evnevo.parent.common.CommFunc;

import java.io.File;

/**
 * Chat (沟通) addresses and folders.
 */
public class ComUtil {

	/**
	 * These four URLs are computed once, when the class loads, so a later change to
	 * Global.serverAddr does not reach them.
	 */
	public static String USER_DATA_URL = Global.serverAddr + "action=getUserList";
	public static String MSG_DATA_URL = Global.serverAddr + "action=getMessageList";
	public static String MSG_HIS_URL = Global.serverAddr + "action=getMessageHis";
	public static String SEND_FILE_MSG = Global.serverAddr + "action=sendFileMessage";

	/**
	 * The folders are methods rather than constants, so each call reads Global.getDataPath()
	 * again.
	 */
	public static String IMAGE_PATH() {
		return Global.getDataPath() + "commu/images/";
	}

	//用户头像
	public static String USER_PHOTO_PATH() {
		return Global.getDataPath() + "commu/photo/";
	}

	public static String VOICE_PATH() {
		return Global.getDataPath() + "commu/voice/";
	}

	/**
	 * Extension with its dot, e.g. ".3gpp"; "" when there is none.
	 */
	public static String getEx(String path) {
		return CommFunc.getFileExt(path);
	}

	public static void initPath() {
		mkFile(IMAGE_PATH());
		mkFile(USER_PHOTO_PATH());
		mkFile(VOICE_PATH());
		GrowthUtil.initPath();
		ShareMediaUtil.initPath();
	}

	/**
	 * mkdirs also creates any missing parent folders, and a folder that already exists is left as
	 * it is.
	 */
	private static void mkFile(String path) {
		File file = new File(path);
		if (!file.exists()) file.mkdirs();
	}
}
