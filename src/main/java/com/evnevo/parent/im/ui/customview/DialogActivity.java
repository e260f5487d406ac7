/*
 * Shown when the IM account was logged in elsewhere, and offers two ways out. Re-login calls
 * IMInit.imLogin and, on success, returns to IndexActivity without the conflict flag. Quit logs
 * the user out through SystemDAO and starts LoginActivity in a new, cleared task. The back key
 * returns to IndexActivity with conflict set.
 */
package com.evnevo.parent.im.ui.customview;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evnevo.parent.IndexActivity;
import com.evnevo.parent.LoginActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.im.IMInit;
import com.evnevo.parent.sql.SystemDAO;

/**
 * IM账号在其他设备登录(被挤下线)时的提示：重新登录或退出。
 */
public class DialogActivity extends MyBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_dialog);

		((TextView) findViewById(R.id.dlgMessage)).setText(getString(R.string.kick_logout));

		final Button btnRelogin = (Button) findViewById(R.id.dlgBtnRelogin);
		btnRelogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled while the login runs, so a second tap cannot start another login;
				// onError enables it again.
				btnRelogin.setEnabled(false);
				IMInit.imLogin(DialogActivity.this, new IMInit.IMLoginCallBack() {
					@Override
					public void onSuccess() {
						backToIndex(false);
					}

					@Override
					public void onError() {
						// IMInit已提示失败原因，可再试
						btnRelogin.setEnabled(true);
					}
				});
			}
		});

		Button btnQuit = (Button) findViewById(R.id.dlgBtnQuit);
		btnQuit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemDAO.userLogout(DialogActivity.this);
				Intent intent = new Intent(DialogActivity.this, LoginActivity.class);
				// Clearing the task removes IndexActivity and the other screens, so back from the
				// login screen leaves the app.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void onBackPressed() {
		backToIndex(true);
	}

	/**
	 * 回到主界面；conflict为true时主界面的消息页显示“重新登录”遮罩。
	 */
	private void backToIndex(boolean conflict) {
		Intent intent = new Intent(this, IndexActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses an existing IndexActivity and closes the screens above
		// it, so the conflict extra arrives there as a new intent instead of creating a new
		// instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("conflict", conflict);
		startActivity(intent);
		finish();
	}
}
