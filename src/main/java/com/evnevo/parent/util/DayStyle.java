/*
 * Maps weekday indexes 1 to 7 to Chinese weekday names, with Sunday at 1, and turns a day offset
 * into such an index for a week that starts on Sunday (weekStart 1) or Monday (weekStart 2).
 */
package com.evnevo.parent.util;

public class DayStyle {

	/**
	 * 获取一周的天数值名称集
	 */
	private static String[] getWeekDayNames() {
		String strWeekDayNames[] = new String[10];
		strWeekDayNames[1] = "星期日";
		strWeekDayNames[2] = "星期一";
		strWeekDayNames[3] = "星期二";
		strWeekDayNames[4] = "星期三";
		strWeekDayNames[5] = "星期四";
		strWeekDayNames[6] = "星期五";
		strWeekDayNames[7] = "星期六";
		return strWeekDayNames;
	}
	
	private static final String vecStrWeekDayNames[]  = getWeekDayNames();
	
	/**
	 * @param day 星期的第几天
	 */
	public static String getWeekDayName(int day){
		// Only indexes 1 to 7 hold names; indexes 0, 8 and 9 return null, and anything outside 0
		// to 9 throws.
		return vecStrWeekDayNames[day];
	}
	
	/**
	 * @param weekDay 第几天
	 * @param weekStart 1 或 2，其他值返回 -1
	 */
	public static int getWeekDay(int weekDay, int weekStart){
		int startDay = -1;
		if(weekStart == 2){
			startDay = weekDay + weekStart;
			// Example: Monday start with weekDay 6 gives 8, which wraps to 1, Sunday.
			if(startDay > 7) startDay = 1;
		}
		if(weekStart == 1) startDay = weekDay + 1;
		return startDay;
	}
}
