/*
 * Turns a text view into a date field. A single DatePickerDialog is built for each registered view
 * and opened on focus or click. Before it shows, the dialog is preset from the date in the view's
 * text, or today if that text does not parse.
 */
package com.evnevo.parent.util;

import android.app.DatePickerDialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

public class DialogUtil {
	
	public static void registerOnClickDateDialog(final View view, final DatePickerDialog.OnDateSetListener mDateSetListener) {
		Calendar rightNow = Calendar.getInstance();
		rightNow.setTime(new Date());
		
		final DatePickerDialog dateDialog = new DatePickerDialog(
				view.getContext(), mDateSetListener, rightNow.get(Calendar.YEAR), 
				rightNow.get(Calendar.MONTH), rightNow.get(Calendar.DAY_OF_MONTH));
		
		// This is an exact class check, so subclasses of EditText keep their normal keyboard
		// input.
		if(view.getClass() == EditText.class){
			EditText etText = (EditText)view;
			// With TYPE_NULL the soft keyboard does not open, so the date can only be picked from
			// the dialog.
			etText.setInputType(InputType.TYPE_NULL);
			etText.setClickable(false);
		}
		
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus)
					DialogUtil.showDateDialog(v, dateDialog);
				else
					dateDialog.dismiss();
				}
			});
		
		view.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				DialogUtil.showDateDialog(v, dateDialog);
			}
		});
	}
	
	private static void showDateDialog(View view, DatePickerDialog dateDialog){
		Calendar c = Calendar.getInstance();
		// The cast requires a TextView; any other view type throws ClassCastException here.
		Date defDate = DateUtils.parse(((TextView)view).getText().toString());
		if(defDate == null) defDate = new Date();
		c.setTime(defDate);

		// 将显示的时间设置成默认时间
		dateDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		dateDialog.show();
	}
}
