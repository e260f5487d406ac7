/*
 * Formats and parses dates with a new Locale.CHINA SimpleDateFormat for each call, so calls from
 * several threads never share a formatter.
 */
package com.evnevo.parent.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static String format(Date date, String pattern) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String currentDate(String pattern) {
		return format(new Date(), pattern);
	}

	/**
	 * Throws IllegalArgumentException when text does not match pattern.
	 */
	public static Date parse(String text, String pattern) {
		try {
			// The formatter is lenient by default, so a day past the end of the month rolls into
			// the next month, and text after the matched part is ignored.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
		} catch (ParseException e) {
			throw new IllegalArgumentException(e);
		}
	}

	/**
	 * Parses "yyyy-MM-dd"; null when it cannot.
	 */
	public static Date parse(String text) {
		try {
			return parse(text, "yyyy-MM-dd");
		} catch (RuntimeException e) {
			// This branch is also reached for null text, which the formatter rejects with a
			// NullPointerException.
			return null;
		}
	}
}
