/*
 * Shows a two-page contacts screen: page 0 lists recent contacts read from RecentDAO, and page 1
 * is a grouped address book fetched from the server, with a radio group kept in step with the
 * ViewPager. onActivityCreated registers a broadcast receiver and then runs the Init methods in a
 * fixed order, because InitViewPager inflates view1 and view2, which the later methods search for
 * their lists, and InitRecentData needs the radio buttons and pager already set. The address book
 * response is parsed in the HTTP callback and handed to userHandler, which refills groupData and
 * childData and refreshes the adapter on the thread that created the fragment. Tapping any contact
 * opens ChatActivity with request code 310; that result, or a CF_RECEIVER broadcast, reloads the
 * recent list. Cover views swallow touches when the user lacks the m004 power or the host
 * IndexActivity reports a conflict.
 */
package com.evnevo.parent.fragment;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.CheckError;
import com.evnevo.parent.CommuUserSelectedActivity;
import com.evnevo.parent.Global;
import com.evnevo.parent.IndexActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.adapter.CommuAllCantactAdapter;
import com.evnevo.parent.adapter.CommuRecentUserAdapter;
import com.evnevo.parent.chat.ChatActivity;
import com.evnevo.parent.model.JSRecentContacts;
import com.evnevo.parent.model.JSUser;
import com.evnevo.parent.sql.RecentDAO;
import com.evnevo.parent.util.ComUtil;
import com.evnevo.parent.util.ThumbUtil;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseDownFile;
import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommuFragment extends Fragment {
	/**
	 * Passed to CommuAllCantactAdapter at construction; userHandler clears and refills this same
	 * list object rather than replacing it.
	 */
	private List<JSUser.Group> groupData = new ArrayList<JSUser.Group>();
	/**
	 * Parallel to groupData: entry i holds the users of group i, as built in doInitData.
	 */
	private List<List<JSUser.Group.User>> childData = new ArrayList<List<JSUser.Group.User>>();

	/**
	 * Static, so these lists are shared by every instance of the fragment for the life of the
	 * process.
	 */
	public static List<String> checkedIds = new ArrayList<String>();
	public static List<String> checkedNames = new ArrayList<String>();

	public ExpandableListView elUser;
	public CommuAllCantactAdapter adapter;
	public Map<JSUser.Group.User, Boolean> checks = new HashMap<JSUser.Group.User, Boolean>();

	public ListView listViewRecent;
	private CommuRecentUserAdapter recentAdapter;
	private List<JSRecentContacts> recentContacts;

	public Button btnRight;

	/**
	 * view1 is the recent-contacts page (index 0) and view2 the address book (index 1), matching
	 * their order in listViews.
	 */
	private View view1, view2; // 2个页面的View
	private ViewPager mPager; // 用来放置界面切换
	private List<View> listViews;

	private RadioButton radio0, radio1;
	private RadioGroup radioGroup1;

	private TextView tvCover;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.commu_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The receiver is registered on the activity, and onDestroy unregisters it; the two calls
		// must stay paired.
		receiver = new MyReceiver();
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction("android.intent.action.CF_RECEIVER");
		getActivity().registerReceiver(receiver, iFilter);

		init();
		InitControl();// 控件处理
		InitViewPager();// pageview处理
		InitRadioGroup();
		InitRecentView();
		InitRecentData();
		InitAllView();
		// 本地没有头像时下载头像

		if (!new File(ComUtil.USER_PHOTO_PATH() + Global.userLoginInfo.getUserId()).exists()) {
			getUserPhoto(Global.mediaAddr + Global.userLoginInfo.getLogoUrl());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	private void init() {

		ComUtil.initPath();

	}

	private void InitControl() {
		// These controls are looked up through the activity's view hierarchy, not through this
		// fragment's own root view.
		btnRight = (Button) getActivity().findViewById(R.id.user_btn_right);
		tvCover = (TextView) getActivity().findViewById(R.id.tVCommu);
		btnRight.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						CommuUserSelectedActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// Returning true consumes every touch, so while the cover is visible the views beneath it
		// get no input.
		tvCover.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		// The cover is shown when checkPower("m004") is false and hidden when it is true.
		if (!Global.checkPower("m004")) {
			tvCover.setVisibility(View.VISIBLE);

		} else {
			tvCover.setVisibility(View.GONE);
		}

		rlCover = (RelativeLayout) getActivity().findViewById(R.id.rlCover);
		rlCover.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return true;
			}
		});

		btnMsgLogin = (Button) getActivity().findViewById(R.id.btnMsgLogin);
		btnMsgLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}
	private Button btnMsgLogin;

	/**
	 * 初始化ViewPager
	 */
	private void InitViewPager() {
		mPager = (ViewPager) getActivity().findViewById(R.id.mPager);

		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getActivity().getLayoutInflater();
		// view2 is inflated first but added second, so the pages still come out in the order
		// recent, then address book.
		view2 = mInflater.inflate(R.layout.commu_all_contact_view, null);
		view1 = mInflater.inflate(R.layout.commu_recent_contact_view, null);
		listViews.add(view1);
		listViews.add(view2);

		mPager.setAdapter(new MyPagerAdapter(listViews)); // 初始化viewpager的适配器
		mPager.setCurrentItem(0); // 设置当前页为第0页
		mPager.setOnPageChangeListener(new MyOnPageChangeListener()); // 設置页面切换监听器
	}

	/**
	 * 初始化RadioGRoup及其事件
	 */
	private void InitRadioGroup() {
		radioGroup1 = (RadioGroup) getActivity().findViewById(R.id.radioGroup2);
		radio0 = (RadioButton) getActivity().findViewById(R.id.radioCommu0);
		radio1 = (RadioButton) getActivity().findViewById(R.id.radioCommu1);
		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// A checkedId that matches neither button leaves inx at 0, so the pager
						// falls back to the first page.
						int inx = 0;
						if (checkedId == radio0.getId()) {
							inx = 0;
						} else if (checkedId == radio1.getId()) {
							inx = 1;
						}

						mPager.setCurrentItem(inx);
					}
				});
	}

	/**
	 * 初始化最近联系人列表
	 */
	private void InitRecentView() {
		recentAdapter = new CommuRecentUserAdapter(getActivity());
		listViewRecent = (ListView) view1.findViewById(R.id.listViewRecent);

		// setEmptyView only toggles visibility, so the empty text is first added to the list's
		// parent in order to be on screen.
		TextView emptyTextView = new TextView(getActivity());
		emptyTextView.setGravity(Gravity.CENTER);
		emptyTextView.setText("您还没有最近联系人");
		((ViewGroup) listViewRecent.getParent()).addView(emptyTextView);
		listViewRecent.setEmptyView(emptyTextView);

		listViewRecent.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Concatenating with "" turns the id into a string, so a null id becomes the text
				// "null".
				String ids = "" + recentContacts.get(arg2).getConID();
				String names = "" + recentContacts.get(arg2)
						.getConName();
				String path = recentContacts.get(arg2)
						.getConPhoto()
						+ "";
				// A trailing comma is cut from ids, and one character is cut from names as well;
				// for example "12,34," becomes "12,34" and "A,B," becomes "A,B".
				if (ids.endsWith(",")) {
					ids = ids.substring(0, ids.length() - 1);
					names = names.substring(0, names.length() - 1);
				}

				String title = "";
				if (names.length() > 7) {
					title = names.substring(0, 7) + "...";

				} else {
					title = names;
				}

				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("ids", ids);
				intent.putExtra("names", names);
				intent.putExtra("urls", path);
				// Request code 310 is the value onActivityResult checks before it reloads the
				// recent list.
				getActivity().startActivityForResult(intent, 310);
			}
		});
	}

	/**
	 * 初始化最近联系人数据
	 */
	private void InitRecentData() {

		// The list is reread on every call, so this method serves both for the first load and for
		// each later refresh.
		recentContacts = RecentDAO.getRecentContact();
		recentAdapter.setData(recentContacts);
		listViewRecent.setAdapter(recentAdapter);
		recentAdapter.notifyDataSetChanged();

		// With no recent contacts, both the radio button and the pager switch to the address book
		// page.
		if (recentContacts.size() <= 0) {
			radioGroup1.check(radio1.getId());
			mPager.setCurrentItem(1);
		}

	}

	/**
	 * 初始化通讯录数据
	 */
	private void InitAllView() {
		elUser = (ExpandableListView) view2.findViewById(R.id.el_user);
		adapter = new CommuAllCantactAdapter(getActivity(), groupData, childData);
		elUser.setAdapter(adapter);
		doInitData();

		elUser.expandGroup(0); // 刚开始就展开
		elUser.setChildDivider(new ColorDrawable(getResources().getColor(R.color.listitem_gray)));
		elUser.setDividerHeight(1);

		elUser.setOnChildClickListener(new OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				// The user is read through groupData's rows; childData was built from the same
				// group.getRows() lists.
				String ids = "" + groupData.get(groupPosition).getRows()
						.get(childPosition).getiUserID();
				String names = "" + groupData.get(groupPosition).getRows()
						.get(childPosition).getcUserChiName();

				// The photo URL is mediaAddr + photoUrl + "72/" + file name; for example, photoUrl
				// "p/" and file "a.jpg" give mediaAddr + "p/72/a.jpg".
				String photoPath = Global.mediaAddr
						+ groupData.get(groupPosition).getRows()
								.get(childPosition).getcPhotoUrl() + "72/"
						+ groupData.get(groupPosition).getRows()
								.get(childPosition).getcPhotoFileName();

				if (ids.endsWith(",")) {
					ids = ids.substring(0, ids.length() - 1);
					names = names.substring(0, names.length() - 1);
				}

				String title = "";
				if (names.length() > 7) {
					title = names.substring(0, 7) + "...";

				} else {
					title = names;
				}

				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("ids", ids);
				intent.putExtra("names", names);
				intent.putExtra("urls", photoPath);
				getActivity().startActivityForResult(intent, 310);
				// Returning false reports the child click as not handled.
				return false;
			}

		});

	}

	private void doInitData() {
		RequestParams params = new RequestParams();
		// The query carries the session plus a Time and Hash pair from a fresh RequestParams, and
		// asks for page 1 with rows=1000 for the user's class.
		DcnHttpConnection.AsyncHttpGetStr(ComUtil.USER_DATA_URL + "&Session="
				+ Global.sessionId + "&Time=" + params.getTime() + "&Hash="
				+ params.getHash() + "&rows=1000&page=1&iClassID="
				+ Global.userLoginInfo.getiClassID(),
				new OnDcnAsyncHttpResponseStr() {

					@Override
					public void onDone(String result) {
						Gson gson = new Gson();
						JSUser userBean = gson.fromJson(result, JSUser.class);
						// A nonzero result goes to CheckError with the server's message, and the
						// lists are left unchanged.
						if (userBean.getResult() != 0) {
							CheckError.handleSvrErrorCode(getActivity(),
									userBean.getResult(), userBean.getMsg());
						} else {
							List<JSUser.Group> groups = userBean.getRows();
							List<List<JSUser.Group.User>> childs = new ArrayList<List<JSUser.Group.User>>();
							for (JSUser.Group group : groups) {
								childs.add(group.getRows());
							}
							// The parsed groups travel to userHandler in a map with the keys
							// "group" and "child", so the shared lists are changed only inside
							// handleMessage.
							Message msg = userHandler.obtainMessage();
							msg.what = 1;
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("group", groups);
							map.put("child", childs);
							msg.obj = map;
							userHandler.sendMessage(msg);
						}
					}

					@Override
					public void onError(int errorCode, Exception exception) {
						CheckError.handleExceptionError(getActivity(),
								errorCode, exception);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler userHandler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Map<String, Object> map = (Map<String, Object>) msg.obj;
			List<JSUser.Group> gData = (List<JSUser.Group>) map.get("group");
			List<List<JSUser.Group.User>> cData = (List<List<JSUser.Group.User>>) map
					.get("child");
			// Clearing and then adding into the existing lists keeps the objects the adapter was
			// built with.
			groupData.clear();
			childData.clear();
			groupData.addAll(gData);
			childData.addAll(cData);
			adapter.notifyDataSetChanged();
		};
	};

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageSelected(int arg0) {
			// Maps a page index to its radio button; any other index changes nothing.
			switch (arg0) {
			case 0:
				radioGroup1.check(radio0.getId());
				break;
			case 1:
				radioGroup1.check(radio1.getId());
				break;
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

	}

	/**
	 * Serves the fixed list of views inflated beforehand; each page's key object is the view
	 * itself, so isViewFromObject only compares identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView(mListViews.get(arg1));
		}

		@Override
		public void finishUpdate(View arg0) {
		}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(mListViews.get(position), 0);
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the pager keeps no adapter state across recreation.
			return null;
		}

		@Override
		public void startUpdate(View arg0) {
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler ivHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what holds the view id of the target ImageView, which setUserPhoto sets to the
			// user id; msg.obj holds the image file path.
			int id = msg.what;
			ImageView iv = (ImageView) getActivity().findViewById(id);
			if (iv != null) {
				if (msg.obj != null) {
					// The background is cleared and the file path is stored in the view's tag
					// alongside the decoded bitmap.
					iv.setBackgroundResource(0);
					iv.setImageBitmap(BitmapFactory.decodeFile(String
							.valueOf(msg.obj)));
					iv.setTag(msg.obj);
				}
			}
		};
	};

	// 下载用户头像并压缩，完成后交给ivHandler显示到对应的ImageView
	public void setUserPhoto(final JSUser.Group.User user) {
		try {

			// The URL is decoded as UTF-8 before the download, and the file is saved under
			// USER_PHOTO_PATH plus the user id.
			DcnHttpConnection.AsyncHttpDownFile(URLDecoder.decode(
					Global.mediaAddr + user.getcPhotoUrl() + "72/"
							+ user.getcPhotoFileName(),("UTF-8")),
			ComUtil.USER_PHOTO_PATH() + user.getiUserID(), false,
					new OnDcnAsyncHttpResponseDownFile() {

						@Override
						public void onError(int errorCode, Exception exception) {
							CheckError.handleExceptionError(getActivity(),
									errorCode, exception);
						}

						@Override
						public void onDone(boolean success) {
							if (success) {
								String fName = ComUtil.USER_PHOTO_PATH()
										+ user.getiUserID();

								// The file is compressed before its path is posted, so the handler
								// decodes the compressed image.
								ThumbUtil.compress(fName, getActivity(), null);

								Message msg = ivHandler.obtainMessage();
								// The user id doubles as the view id that ivHandler looks up.
								msg.what = user.getiUserID();
								msg.obj = fName;
								ivHandler.sendMessage(msg);
							}
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 310, used by both contact click handlers, triggers the reload.
		if (requestCode == 310) {
			InitRecentData();
		}

	}

	private void getUserPhoto(String url) {
		try {
			// The file is saved under USER_PHOTO_PATH plus Global.iChildID, and both callbacks are
			// empty, so neither success nor failure is reported.
			DcnHttpConnection.AsyncHttpDownFile(URLDecoder.decode(url, "UTF-8"),
					ComUtil.USER_PHOTO_PATH() + Global.iChildID, false,
					new OnDcnAsyncHttpResponseDownFile() {

						@Override
						public void onDone(boolean success) {
						}

						@Override
						public void onError(int errorCode, Exception exception) {
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private MyReceiver receiver;

	private class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {

			arg1.getExtras();

			// Each broadcast reloads the recent list before the device vibrates.
			InitRecentData();// 更新最近联系人
			vibrator = (Vibrator) getActivity().getSystemService(
					Service.VIBRATOR_SERVICE);
			// The pattern gives no delay, then 200 ms on, 100 ms off and 200 ms on; the -1 repeat
			// index plays it once.
			long[] pattern = { 0, 200, 100, 200 };
			vibrator.vibrate(pattern, -1);
		}
	}

	private Vibrator vibrator;
	protected boolean hidden;
	protected boolean isConflict;

	private RelativeLayout rlCover;

	@Override
	public void onResume() {
		super.onResume();

		// The host activity is cast to IndexActivity; while its isConflict flag is set, every
		// resume shows the cover again.
		if (((IndexActivity) getActivity()).isConflict) {
			openCover();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	public void openCover() {
		// rlCover is assigned only in InitControl, so this check lets the call run before that
		// without throwing.
		if (rlCover != null)
			rlCover.setVisibility(View.VISIBLE);
	}

	public void closeCover() {
		// INVISIBLE hides the cover but keeps its layout space, unlike GONE.
		if (rlCover != null)
			rlCover.setVisibility(View.INVISIBLE);
	}

}
