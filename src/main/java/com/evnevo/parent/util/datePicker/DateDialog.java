package com.evnevo.parent.util.datePicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;

import com.evnevo.parent.R;

/**
 * Date picker dialog, shown as soon as it is constructed. "确  定" hands the picked day to the
 * listener as "yyyy-MM-dd".
 */
public class DateDialog {

	public interface DateDialogListener {
		void onClick(String date);
	}

	public DateDialog(Context context, final DateDialogListener listener) {
		View view = View.inflate(context, R.layout.date_dialog, null);
		final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
		new AlertDialog.Builder(context).setTitle("选取时间").setView(view)
				.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// DatePicker months are 0-based.
						listener.onClick(String.format("%d-%02d-%02d", datePicker.getYear(),
								datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
					}
				}).setNegativeButton("取消", null).show();
	}
}
