/*
 * Builds directory paths under the app's data path for growth images in three sizes, voice, video
 * and user photos. initPath creates any of these directories that do not exist yet.
 */
package com.evnevo.parent.util;

import com.evnevo.parent.Global;

import java.io.File;

public class GrowthUtil {
	
	public static String IMAGE_PATH_M() {
		// Every path ends with a slash, so callers can append a file name directly.
		return Global.getDataPath()+"growth/images/m/"; 
	}
	
	public static String IMAGE_PATH_H() {
		return Global.getDataPath()+"growth/images/h/"; 
	}
	
	public static String IMAGE_PATH_X() {
		return Global.getDataPath()+"growth/images/x/"; 
	}
	public static String VOICE_PATH() {
		return Global.getDataPath()+"growth/vioce/"; 
	}
	public static String VIDEO_PATH() {
		return Global.getDataPath()+"growth/video/"; 
	}
	
	//用户图像
	public static String USER_PHOTO() {
		return Global.getDataPath()+"photo/"; 
	}
	
	public static void initPath(){
		mkFile(IMAGE_PATH_M());
		mkFile(IMAGE_PATH_H());		
		mkFile(IMAGE_PATH_X());
		mkFile(VIDEO_PATH());
		mkFile(VOICE_PATH());
		mkFile(USER_PHOTO());
	}
	
	public static void mkFile(String path){
		File file = new File(path);
		// mkdirs also creates any missing parent directories, so the order of calls in initPath
		// does not matter.
		if(!file.exists()) file.mkdirs(); 
	}
}
