package com.evnevo.parent.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.LinearLayout;

import com.evnevo.parent.R;

import java.util.Calendar;

/**
 * Day cell of the month calendar: the day number, a dot each for a marked morning and afternoon
 * attendance status, and "假" for a leave request.
 */
public class DateWidgetDayCell extends View {

	public interface OnItemClick {
		void OnClick(DateWidgetDayCell item);
	}

	private Paint pt = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnItemClick itemClick;
	private int iDateYear, iDateMonth, iDateDay;
	private boolean bToday, bHoliday, bIsActiveMonth, bAtten;
	private int iAMStatus, iPMStatus, iLeaveStatus;

	/**
	 * textSize in pixels.
	 */
	public DateWidgetDayCell(Context context, int iWidth, int iHeight, int textSize) {
		super(context);
		setFocusable(true);
		setLayoutParams(new LinearLayout.LayoutParams(iWidth, iHeight));
		pt.setTextSize(textSize);
		pt.setTextAlign(Paint.Align.CENTER);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (itemClick != null) {
					itemClick.OnClick(DateWidgetDayCell.this);
				}
			}
		});
	}

	public void setItemClick(OnItemClick itemClick) {
		this.itemClick = itemClick;
	}

	/**
	 * A new Calendar at midnight of this cell's day.
	 */
	public Calendar getDate() {
		Calendar calDate = Calendar.getInstance();
		calDate.clear();
		calDate.set(iDateYear, iDateMonth, iDateDay);
		return calDate;
	}

	/**
	 * @param iMonth       0-based, as Calendar.MONTH
	 * @param iActiveMonth the month the calendar shows; days of other months are greyed
	 * @param bAtten       the day has an attendance mark or a leave request
	 * @param iAMStatus    morning attendance status, 2 to 7 is marked
	 * @param iPMStatus    afternoon attendance status, 2 to 7 is marked
	 * @param iLeaveStatus leave request: 0 none, 1 未审批, 2 通过, 3 不通过
	 */
	public void setData(int iYear, int iMonth, int iDay, boolean bToday, boolean bHoliday,
			int iActiveMonth, boolean bAtten, int iAMStatus, int iPMStatus, int iLeaveStatus) {
		iDateYear = iYear;
		iDateMonth = iMonth;
		iDateDay = iDay;
		this.bToday = bToday;
		this.bHoliday = bHoliday;
		bIsActiveMonth = (iMonth == iActiveMonth);
		this.bAtten = bAtten;
		this.iAMStatus = iAMStatus;
		this.iPMStatus = iPMStatus;
		this.iLeaveStatus = iLeaveStatus;
	}

	private int getColor(int id) {
		return getResources().getColor(id);
	}

	// Status 5 is red, 7 green, the others the reminder colour.
	private int statusColor(int status) {
		if (status == 5) {
			return getColor(R.color.atten_red);
		}
		if (status == 7) {
			return getColor(R.color.atten_green);
		}
		return getColor(R.color.specialReminder);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// 1 px is left free on each side, so the grey behind the cells draws the grid lines.
		pt.setStyle(Paint.Style.FILL);
		pt.setColor(getColor(bToday ? R.color.isToday_BgColor : R.color.Calendar_DayBgColor));
		canvas.drawRect(1, 1, w - 1, h - 1, pt);
		if (isSelected()) {
			pt.setStyle(Paint.Style.STROKE);
			pt.setStrokeWidth(3);
			pt.setColor(getColor(R.color.specialReminder));
			canvas.drawRect(2, 2, w - 2, h - 2, pt);
			pt.setStyle(Paint.Style.FILL);
		}

		if (!bIsActiveMonth) {
			pt.setColor(getColor(R.color.unPresentMonth_FontColor));
		} else if (bHoliday) {
			pt.setColor(getColor(R.color.Calendar_WeekFontColor));
		} else {
			pt.setColor(getColor(R.color.isPresentMonth_FontColor));
		}
		float textSize = pt.getTextSize();
		canvas.drawText(String.valueOf(iDateDay), w / 2f, (h - pt.ascent() - pt.descent()) / 2, pt);

		if (!bAtten) {
			return;
		}
		float r = h / 16f;
		float y = h - r * 2.5f;
		if (iAMStatus > 1 && iAMStatus < 8) {
			pt.setColor(statusColor(iAMStatus));
			canvas.drawCircle(w / 2f - r * 2, y, r, pt);
		}
		if (iPMStatus > 1 && iPMStatus < 8) {
			pt.setColor(statusColor(iPMStatus));
			canvas.drawCircle(w / 2f + r * 2, y, r, pt);
		}
		if (iLeaveStatus > 0) {
			pt.setColor(statusColor(iLeaveStatus));
			pt.setTextSize(textSize / 2);
			canvas.drawText("假", w - textSize / 2, 2 - pt.ascent(), pt);
			pt.setTextSize(textSize);
		}
	}
}
