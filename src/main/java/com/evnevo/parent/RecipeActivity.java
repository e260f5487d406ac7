/*
 * Shows one day's recipes at a time inside a Sunday-to-Saturday week strip. The mutable Calendar
 * today anchors the week: the previous/next buttons and the date dialog move it, then setDate
 * rebuilds weekDays and radioCheck checks the button for today's weekday. Checking a radio button
 * fires the group listener, which records selectedDate and calls getRecipeData, and
 * pull-to-refresh reloads that same selectedDate. getRecipeData queries the server asynchronously,
 * and its callback fills the adapter and ends the refresh spinner and wait dialog.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.RecipeAdapter;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSRecipeResult;
import com.evnevo.parent.model.RecipeDataList;
import com.evnevo.parent.util.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class RecipeActivity extends MyBaseActivity {
	private Button btnBack,btnDate;
	private RadioGroup radioGroup;
	private RadioButton radioBtn0,radioBtn1,radioBtn2,radioBtn3,radioBtn4,radioBtn5,radioBtn6;
	private PullToRefreshListView ptrRecipe;
	private RecipeAdapter recipeAdapter;
	private JSRecipeResult jsRecipeResult;
	private List<JSRecipeResult.RecipeList> recipeList;
	private List<RecipeDataList> recipeDataList = new ArrayList<RecipeDataList>();
	private AlertDialog waitDialog;
	/**
	 * Anchor date for the displayed week. It keeps its time of day, which radioCheck relies on
	 * when it compares instants exactly.
	 */
	private Calendar today = Calendar.getInstance();
	private List<Date> weekDays;  //当前周的7天日期
	private ImageButton btnPrev,btnNext;
	private TextView textViewDate;
	/**
	 * Day whose recipes a pull refresh reloads. After construction only the radio listener updates
	 * it.
	 */
	private Date selectedDate = today.getTime();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recipe);
		today.setTime(new Date());//当前系统时间
		
		btnPrev = (ImageButton)findViewById(R.id.imageButton1);
		btnNext = (ImageButton)findViewById(R.id.imageButton2);
		btnDate = (Button)findViewById(R.id.button1);
		textViewDate = (TextView)findViewById(R.id.textView1);
		

		recipeAdapter = new RecipeAdapter(RecipeActivity.this);
		
		btnBack = (Button)findViewById(R.id.btnLeft);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				RecipeActivity.this.finish();
			}
		});
		radioGroup = (RadioGroup)findViewById(R.id.course_tab);
		radioBtn0 = (RadioButton)findViewById(R.id.course_radio0);
		radioBtn1 = (RadioButton)findViewById(R.id.course_radio1);
		radioBtn2 = (RadioButton)findViewById(R.id.course_radio2);
		radioBtn3 = (RadioButton)findViewById(R.id.course_radio3);
		radioBtn4 = (RadioButton)findViewById(R.id.course_radio4);
		radioBtn5 = (RadioButton)findViewById(R.id.course_radio5);
		radioBtn6 = (RadioButton)findViewById(R.id.course_radio6);
		
		//前一周
		btnPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Moves a whole week from the anchor, not from selectedDate, so the weekday is
				// kept. From a Wednesday, the Wednesday column of the previous week is checked and
				// its data loads.
				today.add(Calendar.WEEK_OF_YEAR, -1);
				textViewDate.setText(DateUtils.format(today.getTime(),"yyyy年MM月dd日"));
				setDate(today);
				radioCheck();
			}
		});
		
		//后一周
		btnNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				today.add(Calendar.WEEK_OF_YEAR, 1);
				textViewDate.setText(DateUtils.format(today.getTime(), "yyyy年MM月dd日"));
				setDate(today);
				radioCheck();
			}
		});
		
		//选择日期
		btnDate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Builder builder = new AlertDialog.Builder(RecipeActivity.this);
				View view = View.inflate(RecipeActivity.this, R.layout.date_dialog, null);
				final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);
				builder.setView(view);
				
				// Preselects the anchor date. MONTH is zero-based in both Calendar and DatePicker,
				// so the +1 appears only in the displayed text.
				datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), null);
				builder.setTitle("选取时间");
				
				builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						StringBuffer sb = new StringBuffer();
						sb.append(String.format("%d年%02d月%02d日", 
								datePicker.getYear(), datePicker.getMonth() + 1,
								datePicker.getDayOfMonth()));
						
						textViewDate.setText(sb);
						// Only the date fields change and the time of day stays, so the rebuilt
						// week still compares equal to today in radioCheck.
						today.set(Calendar.YEAR, datePicker.getYear());
						today.set(Calendar.MONTH, datePicker.getMonth());
						today.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
						setDate(today);
						radioCheck();
						dialog.cancel();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// An id that matches no button, such as -1 delivered when radioCheck clears the
				// group, falls through every branch. The label then shows today and nothing is
				// fetched.
				Date date = today.getTime();
				// Button n maps to weekDays index n, Sunday first, as built by setDate.
				if(checkedId == radioBtn6.getId()){
					getRecipeData(weekDays.get(6));
					date = weekDays.get(6);
				}else if(checkedId == radioBtn0.getId()){
					getRecipeData(weekDays.get(0));
					date = weekDays.get(0);
				}else if(checkedId == radioBtn1.getId()){
					getRecipeData(weekDays.get(1));
					date = weekDays.get(1);
				}else if(checkedId == radioBtn2.getId()){
					getRecipeData(weekDays.get(2));
					date = weekDays.get(2);
				}else if(checkedId == radioBtn3.getId()){
					getRecipeData(weekDays.get(3));
					date = weekDays.get(3);
				}else if(checkedId == radioBtn4.getId()){
					getRecipeData(weekDays.get(4));
					date = weekDays.get(4);
				}else if(checkedId == radioBtn5.getId()){
					getRecipeData(weekDays.get(5));
					date = weekDays.get(5);
				}
				selectedDate = date;
				textViewDate.setText(DateUtils.format(date, "yyyy年MM月dd日"));	
			}
		});
		
		// Order matters here. The list view must exist before radioCheck triggers a load whose
		// callbacks use ptrRecipe, and setDate must build weekDays before radioCheck and the
		// listener read it.
		InitRecipePTR();	
		textViewDate.setText(DateUtils.format(today.getTime(), "yyyy年MM月dd日"));
		setDate(today);
		radioCheck();
	}

	
	private void InitRecipePTR(){
		ptrRecipe = (PullToRefreshListView) findViewById(R.id.ptr_recipe);
		//设置可刷新
		ptrRecipe.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling down and pulling up both reload the same day, the selected one.
				getRecipeData(selectedDate);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getRecipeData(selectedDate);
			}
		});
	}

	/**
	 * 获取菜谱列表
	 * @param date
	 */
	private void getRecipeData(Date date) {
		// Each call replaces waitDialog, so the callback dismisses whichever dialog was shown
		// last.
		waitDialog = Global.showWaitDlg(RecipeActivity.this, "加载中");
		RequestParams params = new RequestParams();
		// Start and end are the same day, so the server is asked for a single day's rows. Time and
		// Hash come from a fresh RequestParams.
		DcnHttpConnection
				.AsyncHttpGetStr(
						Global.serverAddr
								+ "action=getRecipesList&Session="
								+ Global.sessionId
								+ "&Time=" + params.getTime()		//当前时间
								+ "&Hash=" + params.getHash()
								+"&dStartDate=" + DateUtils.format(date, "yyyy-MM-dd")		//开始日期
								+"&dEndDate=" + DateUtils.format(date, "yyyy-MM-dd"),		//结束日期
								new OnDcnAsyncHttpResponseStr() {
									@Override
									public void onError(int code, Exception e) {
										Log.e("GetNewInfo", String.valueOf(e.getMessage()));
										Global.showMsgDlg(RecipeActivity.this, "网络通讯失败!");
										CheckError.handleExceptionError(RecipeActivity.this, code, e);
										waitDialog.dismiss();
										// Ending the refresh here stops the pull spinner even when
										// the request fails.
										ptrRecipe.onRefreshComplete();
									}
									@Override
									/**
									 * 获取数据
									 */
									public void onDone(String strResult) {
										try {
											Gson gson = new Gson();
											// An empty or malformed body makes Gson return null or
											// throw. Both cases end in the catch below, which
											// closes the dialog and the spinner.
											jsRecipeResult = gson.fromJson(strResult, JSRecipeResult.class);
											
											// A result of 0 means success. Any other value is
											// shown with the server message and passed to the
											// error handler.
											if (jsRecipeResult.getResult() == 0) {
												recipeList = jsRecipeResult.getRows();
												recipeDataList.clear();
												List<String> date = new ArrayList<String>();
												for (JSRecipeResult.RecipeList recipeList : recipeList) {
													date.add(recipeList.getdDate());
												}
												// Removes later duplicates and keeps first
												// occurrences in order. j runs downward, so a
												// removal never shifts an index still to be checked.
												// For example, with [a,b,a,a] and i=0, indices 3 and
												// then 2 are removed, leaving [a,b].
												for (int i = 0; i < date.size() - 1; i++)
												{
													for (int j = date.size() - 1; j > i; j--)
													{
														if (date.get(j).equals(date.get(i)))
														{
															date.remove(j);
														}
													}
												}
												for (int i = 0; i < date.size(); i++) {
													RecipeDataList recipeDataListItem = new RecipeDataList();
													recipeDataListItem.setdDate(date.get(i));

													// Joins every row of this date as type：content
													// lines. Rows (A,x) and (B,y) for the same date give
													// "A：x\nB：y\n". The loop variable shadows the
													// recipeList field.
													String str = "";
													for (JSRecipeResult.RecipeList recipeList : recipeList) {
														if (recipeList.getdDate().equals(date.get(i))) {
															str += recipeList.getcType() + "："
																	+ recipeList.getcContent() + "\n";

														}
													}
													recipeDataListItem.setcContent(str);
													recipeDataList.add(recipeDataListItem);
												}
												
												// The adapter receives the raw rows, not the grouped
												// recipeDataList. Setting the adapter on every load
												// replaces what the list shows.
												recipeAdapter.setData(recipeList);
												ptrRecipe.setAdapter(recipeAdapter);
												ptrRecipe.onRefreshComplete();
												recipeAdapter.notifyDataSetChanged();
											} else {
												Global.showMsgDlg(RecipeActivity.this,jsRecipeResult.getMsg());
												CheckError.handleSvrErrorCode(RecipeActivity.this, jsRecipeResult.getResult(),jsRecipeResult.getMsg());
												ptrRecipe.onRefreshComplete();
											}
											waitDialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
											waitDialog.dismiss();
											ptrRecipe.onRefreshComplete();
										}
									}
								});
	}	
	
	/*
	 * 获取当前周的7天信息
	 * 参数：当前时间
	 */
	private List<Date> setDate(Calendar date){
		List<Date> days = new ArrayList<Date>();
		// Works on a clone so the anchor calendar is left untouched.
		Calendar row=(Calendar) date.clone();
		// With Sunday as the first day, setting DAY_OF_WEEK stays inside the Sunday-to-Saturday
		// week that contains the date, instead of following the locale's week start.
		row.setFirstDayOfWeek(Calendar.SUNDAY);
		row.get(Calendar.WEEK_OF_YEAR);
		row.getFirstDayOfWeek();
		// i runs from Calendar.SUNDAY (1) to SATURDAY (7), so index i-1 holds that weekday. Each
		// Date keeps the anchor's time of day.
		for(int i = 1;i < 8;i++){
			row.set(Calendar.DAY_OF_WEEK, i);
			days.add(row.getTime());
		}
		
		weekDays = days;
		return days;
	}
	
	private void radioCheck(){
		// Clearing first makes the later setChecked fire the listener even when the same button
		// was already checked, so the data reloads.
		radioGroup.clearCheck();
		for(int i=0;i<weekDays.size();i++){
			// Compares exact instants. Only the entry built on today's own weekday has identical
			// fields, so one button is checked; a Wednesday anchor matches index 3.
			if(weekDays.get(i).compareTo(today.getTime())==0){
				switch(i){
				case 0:
					radioBtn0.setChecked(true);
					break;
				case 1:
					radioBtn1.setChecked(true);
					break;
				case 2:
					radioBtn2.setChecked(true);
					break;
				case 3:
					radioBtn3.setChecked(true);
					break;
				case 4:
					radioBtn4.setChecked(true);
					break;
				case 5:
					radioBtn5.setChecked(true);
					break;
				case 6:
					radioBtn6.setChecked(true);
					break;
				}
			}
		}
	}
	
	
}
