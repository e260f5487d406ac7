/*
 * Draws one cell of the weekday header row: a background fill, then the weekday name from
 * DayStyle.getWeekDayName centred in the cell, once setData has given a day from 1 to 7.
 */
package com.evnevo.parent.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.evnevo.parent.R;

/**
 * Weekday name cell of the month calendar's header row.
 */
public class DateWidgetDayHeader extends View {

	private Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Stays -1 until setData is called, and until then onDraw draws only the background.
	 */
	private int iWeekDay = -1;

	/**
	 * textSize in pixels.
	 */
	public DateWidgetDayHeader(Context context, int iWidth, int iHeight, int textSize) {
		super(context);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		pt.setTextSize(textSize);
		pt.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * @param iWeekDay 1 星期日 … 7 星期六 (DayStyle.getWeekDay)
	 */
	public void setData(int iWeekDay) {
		this.iWeekDay = iWeekDay;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		pt.setColor(getResources().getColor(R.color.Calendar_WeekBgColor));
		canvas.drawRect(0, 0, getWidth(), getHeight(), pt);
		if (iWeekDay > 0) {
			pt.setColor(getResources().getColor(R.color.Calendar_WeekFontColor));
			// This baseline centres the glyphs vertically: with height 40, ascent -12 and descent
			// 3, y is (40 + 12 - 3) / 2 = 24.5.
			float y = (getHeight() - pt.ascent() - pt.descent()) / 2;
			canvas.drawText(DayStyle.getWeekDayName(iWeekDay), getWidth() / 2f, y, pt);
		}
	}
}
