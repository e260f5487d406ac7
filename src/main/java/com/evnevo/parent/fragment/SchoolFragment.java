/*
 * Shows a grid of school menu tiles and routes each tap to a screen. onCreateView inflates the
 * layout, and onActivityCreated then finds the grid and fills it through MenusGridHelper. Each
 * tile is added only when Global.checkIsVisible passes for its code. The click callback matches
 * the tapped menu's getNo() against the same label strings used when adding the tiles. For five of
 * the tiles it also checks Global.checkPower before navigating.
 */
package com.evnevo.parent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.Toast;

import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.common.MenusGridHelper;
import com.evnevo.parent.common.MyBaseFragment;
import com.evnevo.parent.model.Menu;

public class SchoolFragment extends MyBaseFragment {

	private GridView gridView1;

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Passing false for attachToRoot returns the inflated view unattached, so the fragment
		// system can add it to the container itself.
		return inflater.inflate(R.layout.school_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, so the inflated layout is already in the activity's
		// hierarchy when init looks up gvSch through getActivity().
		init();
	}

	private void init() {
		gridView1 = (GridView)getActivity().findViewById(R.id.gvSch);
		setMenusGridHelper();
	}

	private void setMenusGridHelper() {
		MenusGridHelper menusGridHelper = new MenusGridHelper(getActivity(),
				gridView1, new MenusGridHelper.OnItemClickEvent() {
					@Override
					public void OnDone(Menu menu) {
						// The strings compared below must stay identical to the first argument of
						// the matching addMenu call, or a tap on that tile falls through every
						// branch and does nothing.
						String no = menu.getNo();
						if ("每周课程".equals(no)) {
							// Codes m006 to m010 are checked twice: visibility decides whether the
							// tile exists, and power decides, on tap, whether to navigate. Without
							// power, a long toast is shown and return skips the navigation.
							if (!Global.checkPower("m006")) {
								Toast.makeText(getActivity(), "您还没有开通此功能",
										Toast.LENGTH_LONG).show();
								return;
							}
							getActivityManage().ToCourseActivity();
						} else if ("每周食谱".equals(no)) {
							if (!Global.checkPower("m007")) {
								Toast.makeText(getActivity(), "您还没有开通此功能",
										Toast.LENGTH_LONG).show();
								return;
							}
							getActivityManage().ToRecipeActivity();
						} else if ("老师注意事项".equals(no)) {
							if (!Global.checkPower("m008")) {
								Toast.makeText(getActivity(), "您还没有开通此功能",
										Toast.LENGTH_LONG).show();
								return;
							}
							getActivityManage().ToTeacherNoticeActivity();
						} else if ("公告通知".equals(no)) {
							if (!Global.checkPower("m009")) {
								Toast.makeText(getActivity(), "您还没有开通此功能",
										Toast.LENGTH_LONG).show();
								return;
							}
							getActivityManage().ToInfoActivity();
						} else if ("在线请假".equals(no)) {
							if (!Global.checkPower("m010")) {
								Toast.makeText(getActivity(), "您还没有开通此功能",
										Toast.LENGTH_LONG).show();
								return;
							}
							getActivityManage().ToApplyActivity();
						} else if ("校园简介".equals(no)) {
							getActivityManage().ToInfoActivity();
						} else if ("宝宝在线".equals(no)) {
							getActivityManage().ToLiveListActivity();
						} else if ("教师评分".equals(no)) {
							getActivityManage().ToTeacherCommentActivity();
						}
					}
				});
		if (Global.checkIsVisible("m006")) {
			menusGridHelper.addMenu("每周课程", "", "每周课程", R.drawable.nv23);
		}
		if (Global.checkIsVisible("m007")) {
			menusGridHelper.addMenu("每周食谱", "", "每周食谱", R.drawable.nv24);
		}
		if (Global.checkIsVisible("m008")) {
			menusGridHelper.addMenu("老师注意事项", "", "老师注意事项", R.drawable.nv22);
		}
		if (Global.checkIsVisible("m009")) {
			menusGridHelper.addMenu("公告通知", "", "公告通知", R.drawable.nv10);
		}
		if (Global.checkIsVisible("m010")) {
			menusGridHelper.addMenu("在线请假", "", "在线请假", R.drawable.nv42);
		}
		if (Global.checkIsVisible("m021")) {
			menusGridHelper.addMenu("宝宝在线", "", "宝宝在线", R.drawable.a1);
		}
		if (Global.checkIsVisible("m022")) {
			menusGridHelper.addMenu("教师评分", "", "教师评分", R.drawable.te04);
		}
		// setData is called once, after every visible tile has been added.
		menusGridHelper.setData();
		
	}
}
