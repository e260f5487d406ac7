/*
 * Static input checks that return false for null instead of throwing.
 */
package com.evnevo.parent.common;

import java.util.regex.Pattern;

/**
 * 输入校验
 */
public class CommValidate {

	/*
	 * 手机号码：1开头的11位数字
	 */
	public static boolean isMobile(String mobile) {
		return mobile != null && Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/*
	 * 密码：6到30个字符，须同时含有数字与字母
	 */
	public static boolean checkPassword(String password) {
		// The two lookaheads reject input that is all digits or all letters, e.g. "abc123" passes
		// while "abcdef" and "123456" fail.
		return password != null && Pattern.matches("^(?![0-9]+$)(?![a-zA-Z]+$)[0-9A-Za-z]{6,30}$", password);
	}
}
