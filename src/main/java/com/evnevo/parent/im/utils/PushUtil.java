/*
 * Lazily creates one shared instance; getInstance is synchronized so concurrent first calls share
 * it.
 */
package com.evnevo.parent.im.utils;

/**
 * IM消息推送（单例，IM登录成功后创建）
 */
public class PushUtil {
	private static PushUtil instance;

	private PushUtil() {
	}

	public static synchronized PushUtil getInstance() {
		if (instance == null) {
			instance = new PushUtil();
		}
		return instance;
	}
}
