/*
 * Converts between a ten-digit yyMMddHHmm long, a Date and a Calendar. Every constructor and
 * setter goes through parseCalendarToDcnTime or parseDcnTimeToCalendar, and both print their
 * intermediate values to standard out. Seconds and milliseconds stay in date and calendar but are
 * dropped from dcnTime.
 */
package com.dorteren.commpv1.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Keeps a long yyMMddHHmm value, a Date and a Calendar together; each setter recomputes the other
 * two.
 */
public class DcnTime {
	private long dcnTime;
	private Date date;
	private Calendar calendar;

	public DcnTime() {
		this(Calendar.getInstance());
	}

	public DcnTime(Calendar calendar) {
		// The caller's Calendar is stored as given, so later changes to it show through
		// getCalendar but leave date and dcnTime unchanged.
		this.calendar = calendar;
		this.date = calendar.getTime();
		this.dcnTime = parseCalendarToDcnTime(this.calendar);
	}

	public DcnTime(Date date) {
		this.date = date;
		this.calendar = Calendar.getInstance();
		this.calendar.setTime(date);;
		this.dcnTime = parseCalendarToDcnTime(this.calendar);
	}

	public DcnTime(long dcnTime) {
		this.dcnTime = dcnTime;
		this.calendar = parseDcnTimeToCalendar(dcnTime);
		this.date = this.calendar.getTime();
	}

	public long getDcnTime() {
		return dcnTime;
	}

	public void setDcnTime(long dcnTime) {
		this.dcnTime = dcnTime;
		this.calendar = parseDcnTimeToCalendar(dcnTime);
		this.date = this.calendar.getTime();
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
		this.calendar = Calendar.getInstance();
		this.calendar.setTime(date);
		this.dcnTime = parseCalendarToDcnTime(this.calendar);

	}

	public Calendar getCalendar() {
		return calendar;
	}

	public void setCalendar(Calendar calendar) {
		this.calendar = calendar;
		this.date = this.calendar.getTime();
		this.dcnTime = parseCalendarToDcnTime(this.calendar);

	}

	// Encodes the calendar as yyMMddHHmm; -1 if it does not parse
	private static long parseCalendarToDcnTime(Calendar calendar) {
		StringBuffer strB = new StringBuffer();
		// The full year goes in and the first two characters are cut off later. For 2024-03-05
		// 09:07 the buffer becomes "202403050907", and its substring gives 2403050907.
		strB.append(calendar.get(Calendar.YEAR));

		// Calendar.MONTH is zero-based, hence the +1, and each part is padded to two digits so the
		// positions stay fixed.
		int month = calendar.get(Calendar.MONTH) + 1;
		strB.append(month < 10 ? "0" + month : month);
		int date = calendar.get(Calendar.DATE);
		strB.append(date < 10 ? "0" + date : date);
		int hours = calendar.get(Calendar.HOUR_OF_DAY);
		strB.append(hours < 10 ? "0" + hours : hours);
		int minutes = calendar.get(Calendar.MINUTE);
		strB.append(minutes < 10 ? "0" + minutes : minutes);
		System.out.println(strB.substring(2));
		long n = -1;
		try {
			n = Long.parseLong(strB.substring(2));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return n;
	}

	private static Calendar parseDcnTimeToCalendar(long dcnTime) {
		Calendar dateCalendar = Calendar.getInstance();
		// Reads the fields from the right end of the decimal string. For 2403050907 that gives
		// minutes "07", hours "09", date "05", month "03" and year "24". If the value has fewer
		// than ten digits, a substring throws and the catch leaves the calendar at the current
		// time.
		String s = String.valueOf(dcnTime);
		System.out.println(s.length());
		try {
			String minutes = s.substring(s.length() - 2);
			String hours = s.substring(s.length() - 4, s.length() - 2);
			String date = s.substring(s.length() - 6, s.length() - 4);
			String month = s.substring(s.length() - 8, s.length() - 6);
			String year = s.substring(s.length() - 10, s.length() - 8);

			// Month is converted back to zero-based. set() leaves seconds and milliseconds as they
			// were in the current time taken by getInstance.
			dateCalendar.set(2000 + Byte.parseByte(year),
					Byte.parseByte(month) - 1, Byte.parseByte(date),
					Byte.parseByte(hours), Byte.parseByte(minutes));
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			System.out.println(sf.format(dateCalendar.getTime()));

		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("时间无效");
		}
		return dateCalendar;
	}

}
