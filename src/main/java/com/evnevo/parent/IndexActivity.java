/*
 * Main screen. A bottom RadioGroup picks one of eight fragments, which showTab creates fresh and
 * swaps into the content container; checking a button is the only way showTab runs. It starts the
 * two background services and routes notification intents (extra tiptype) to a tab or to a chat.
 * When no user is logged in, it first sends the intent through login and resumes from the login
 * result. Chat, login and system-menu results return through onActivityResult under request codes
 * 310, 3002 and 3001, and curFragment lets results and the back key reach the visible fragment.
 */
package com.evnevo.parent;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.evnevo.parent.chat.ChatActivity;
import com.evnevo.parent.common.CommFunc;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.fragment.BabyFragment;
import com.evnevo.parent.fragment.CommuFragment;
import com.evnevo.parent.fragment.GrowingFragment;
import com.evnevo.parent.fragment.HealthFragment;
import com.evnevo.parent.fragment.InfoFragment;
import com.evnevo.parent.fragment.MyBabyFragment;
import com.evnevo.parent.fragment.RecordFragment;
import com.evnevo.parent.fragment.SchoolFragment;
import com.evnevo.parent.service.CommuService;
import com.evnevo.parent.service.MsgService;
import com.evnevo.parent.sql.SystemDAO;
import com.evnevo.parent.util.ComUtil;

/**
 * 主界面：底部标签切换各Fragment，处理提醒通知(tiptype)和系统菜单的返回。
 * The fragments look their views up through this activity, and several of their layouts share
 * ids, so the container holds one fragment at a time (replace).
 */
public class IndexActivity extends MyBaseActivity {

	// 账号在其他设备登录(IM被挤下线)时为true
	public boolean isConflict = false;

	private RadioGroup radioGroupTab;
	/**
	 * The fragment most recently passed to replace; back handling and the chat result read it.
	 */
	private Fragment curFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initContentView(R.layout.activity_index);
		// 各页面图片的本地缓存目录
		ComUtil.initPath();

		radioGroupTab = (RadioGroup) findViewById(R.id.indexTabBar);
		radioGroupTab.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The tab index is the checked button's child position, so the cases in showTab
				// follow the order of buttons in the layout. Reordering the layout changes which
				// fragment each tab shows.
				showTab(group.indexOfChild(group.findViewById(checkedId)));
			}
		});
		// Checking the first tab fires the listener, which loads the initial fragment; until a
		// check fires, the container is empty.
		radioGroupTab.check(R.id.indexTabBaby);

		// 后台服务：聊天、公告、分享、接送提醒
		startService(new Intent(this, CommuService.class));
		startService(new Intent(this, MsgService.class));

		// After a recreation the intent was already handled, so it is only resolved on a fresh
		// start.
		if (savedInstanceState == null) {
			resolveIntent(getIntent());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return this notification rather than the launching
		// intent.
		setIntent(intent);
		resolveIntent(intent);
	}

	private void showTab(int index) {
		Fragment fragment;
		switch (index) {
		case 1:
			fragment = new SchoolFragment();
			break;
		case 2:
			fragment = new GrowingFragment();
			break;
		case 3:
			fragment = new HealthFragment();
			break;
		case 4:
			fragment = new CommuFragment();
			break;
		case 5:
			fragment = new InfoFragment();
			break;
		case 6:
			fragment = new RecordFragment();
			break;
		case 7:
			fragment = new MyBabyFragment();
			break;
		default:
			fragment = new BabyFragment();
			break;
		}
		// replace removes whatever fragment was there, so only one is attached; the commit runs
		// asynchronously, while curFragment is set at once.
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.indexContent, fragment).commit();
		curFragment = fragment;

		// Every child is cast to RadioButton, so the tab bar must contain only radio buttons.
		for (int i = 0; i < radioGroupTab.getChildCount(); i++) {
			RadioButton rb = (RadioButton) radioGroupTab.getChildAt(i);
			// The checked tab's text turns green (ARGB 0xFF2BA245) and every other tab turns grey.
			rb.setTextColor(rb.isChecked() ? 0xFF2BA245 : 0xFF666666);
		}
	}

	/**
	 * 提醒通知打开时的tiptype：1 单个联系人的未读信息，2 多条未读信息，3 公告，4/99 分享，5 接送记录。
	 */
	private void resolveIntent(Intent intent) {
		// The conflict flag is only overwritten when the extra is present, so a later intent
		// without it keeps the earlier value.
		if (intent.hasExtra("conflict")) {
			isConflict = intent.getBooleanExtra("conflict", false);
		}
		// -1 means the intent came from no notification and nothing is routed.
		int tiptype = intent.getIntExtra("tiptype", -1);
		if (tiptype == -1) {
			return;
		}
		if (Global.userLogin != 1) {
			// 未登录：LoginActivity带tiptype登录成功后把Intent返回，再打开对应页面
			Intent login = new Intent(this, LoginActivity.class);
			// All extras, tiptype included, are copied so login can return them in its result
			// intent for request 3002.
			login.putExtras(intent);
			startActivityForResult(login, 3002);
			return;
		}
		switch (tiptype) {
		case 1:
			// Switching to the communication tab first means that, when the chat returns with 310,
			// curFragment is a CommuFragment and receives the result.
			radioGroupTab.check(R.id.indexTabCommu);
			Intent chat = new Intent(this, ChatActivity.class);
			chat.putExtra("ids", intent.getStringExtra("userid"));
			chat.putExtra("names", intent.getStringExtra("username"));
			chat.putExtra("urls", intent.getStringExtra("userurl"));
			startActivityForResult(chat, 310);
			break;
		case 2:
			radioGroupTab.check(R.id.indexTabCommu);
			break;
		case 3:
			radioGroupTab.check(R.id.indexTabInfo);
			break;
		case 4:
		case 99:
			radioGroupTab.check(R.id.indexTabGrowing);
			break;
		case 5:
			radioGroupTab.check(R.id.indexTabRecord);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 310) {
			// 聊天返回，刷新最近联系人
			if (curFragment instanceof CommuFragment) {
				curFragment.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == 3002 && resultCode == RESULT_OK) {
			// The login result intent carries the original extras, so routing runs again with the
			// same tiptype.
			resolveIntent(data);
		} else if (requestCode == 3001 && resultCode == RESULT_OK) {
			// A missing type gives -1, which falls to the default case and does nothing.
			doSysMenu(data.getIntExtra("type", -1));
		}
	}

	/**
	 * 系统菜单(SysMenuActivity)的选择；修改密码成功后EditPwdActivity返回6。
	 */
	private void doSysMenu(int type) {
		switch (type) {
		case 0:// 切换幼儿：选中的幼儿由ChangeStudentActivity重新登录
			// The names are built in studentDataList order, so the picked index selects the same
			// student below.
			CharSequence[] names = new CharSequence[Global.studentDataList.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = Global.studentDataList.get(i).getcUserChiName();
			}
			CommFunc.showItemDlg(this, "切换幼儿", names, new CommFunc.OnItemDlgEvenet() {
				@Override
				public void OnDone(int which) {
					Global.iChildID = Global.studentDataList.get(which).getiUserID();
					startActivity(new Intent(IndexActivity.this, ChangeStudentActivity.class));
					finish();
				}
			});
			break;
		case 1:// 系统信息
			Global.showMsgDlg(this, "当前版本号：" + Global.getVerName(this));
			break;
		case 2:// 修改密码
			startActivityForResult(new Intent(this, EditPwdActivity.class), 3001);
			break;
		case 3:// 问题反馈
			getActivityManage().ToUserQueActivity();
			break;
		case 4:// 退出当前账号
		// Logging out and a changed password both close this screen, open login and clear the
		// stored login through SystemDAO.
		case 6:// 密码已修改，重新登录
			finish();
			startActivity(new Intent(this, LoginActivity.class));
			SystemDAO.userLogout(this);
			break;
		case 5:// 退出系统
			// Only this activity finishes; the background services started in onCreate are not
			// stopped here.
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 健康页由网页自己处理返回
		if (curFragment instanceof HealthFragment && ((HealthFragment) curFragment).back()) {
			return;
		}
		super.onBackPressed();
	}
}
