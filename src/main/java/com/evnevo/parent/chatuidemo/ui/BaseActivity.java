package com.evnevo.parent.chatuidemo.ui;

import android.support.v7.app.AppCompatActivity;

import com.kaopiz.kprogresshud.KProgressHUD;

/**
 * Base of the live-video player screen: a loading indicator shown while the stream prepares.
 */
public class BaseActivity extends AppCompatActivity {

	private KProgressHUD dialog;

	public void showLoading(String msg) {
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = KProgressHUD.create(this)
				.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
				.setLabel(msg)
				.setCancellable(false)
				.setAnimationSpeed(2)
				.setDimAmount(0.5f)
				.show();
	}

	public void dismissLoading() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
