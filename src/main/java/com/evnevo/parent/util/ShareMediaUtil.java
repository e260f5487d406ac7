/*
 * Builds directory paths under the app's data path for shared images in three sizes, for the
 * images root, and for video and voice. initPath creates the data root and each of these
 * directories if they are missing.
 */
package com.evnevo.parent.util;

import com.evnevo.parent.Global;

import java.io.File;

public class ShareMediaUtil {

	/**
	 * This is a public mutable int with value 910.
	 */
	public static int SHARE_COMPLETED = 910;
	
	public static String IMAGE_PATH_M() {
		return Global.getDataPath()+"share/images/m/"; 
	}
	
	public static String IMAGE_PATH_H() {
		return Global.getDataPath()+"share/images/h/"; 
	}
	
	public static String IMAGE_PATH_X() {
		return Global.getDataPath()+"share/images/x/"; 
	}
	
	public static String IMAGE_PATH() {
		return Global.getDataPath()+"share/images/"; 
	}
	
	public static String VIDEO_PATH(){
		return Global.getDataPath()+"share/video/";
	}
	
	public static String VOICE_PATH(){
		return Global.getDataPath()+"share/voice/";
	}
	
	public static void initPath(){
		// The root is created first, although mkdirs on any sub-path would create it as well.
		mkFile(Global.getDataPath());
		mkFile(IMAGE_PATH_M());
		mkFile(IMAGE_PATH_H());		
		mkFile(IMAGE_PATH_X());
		mkFile(IMAGE_PATH());
		mkFile(VIDEO_PATH());
		mkFile(VOICE_PATH());
	}
	
	public static void mkFile(String path){
		File file = new File(path);
		if(!file.exists()) file.mkdirs(); 
	}
}
