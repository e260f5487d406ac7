/*
 * Builds a three-page screen of weekly recipes, the day's courses and parenting articles, and
 * fills each page from its own asynchronous HTTP GET against Global.serverAddr. onCreate inflates
 * the pages and links the radio group and the pager so that each follows the other. It then starts
 * all three loads and moves to the page chosen by the launching intent. The Calendar field today
 * is shared: the course-page buttons move it and reload one day of courses, and the article
 * request uses it as its end date. Article paging state lives in iInfoPage, and only a successful
 * article response advances it.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.EducationAdapter;
import com.evnevo.parent.adapter.RecipeAdapter;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSCourseResult;
import com.evnevo.parent.model.JSEducationResult;
import com.evnevo.parent.model.JSRecipeResult;
import com.evnevo.parent.model.RecipeDataList;
import com.evnevo.parent.util.DateUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class StudentDailyActivity extends MyBaseActivity {

	private Button btnLog;
	private Button btnBack;
	private Button btnPrev;
	private Button btnNext;
	private Button btnDate;
	private TextView textViewDate;
	private WebView webViewAM;
	private WebView webViewPM;
	private WebView webViewAC;
	private View view1;
	private View view2;
	private View view3;
	private RadioGroup radioGroup1;
	private RadioButton radio0;
	private RadioButton radio1;
	private RadioButton radio2;
	private ViewPager mPager;
	private List<View> listViews;
	private TextView textViewTitle;
	private PullToRefreshListView ptrRecipe;
	private PullToRefreshListView ptrEducation;

	private RecipeAdapter recipeAdapter;

	/**
	 * Rows of the last successful recipe response; this list is what recipeAdapter receives.
	 */
	private List<JSRecipeResult.RecipeList> recipeList;
	private JSRecipeResult jsRecipeResult;

	/**
	 * One entry per distinct recipe date, rebuilt from scratch on each successful recipe load.
	 */
	private List<RecipeDataList> recipeDataList = new ArrayList<RecipeDataList>();
	private JSEducationResult jsEducationResult;
	/**
	 * A single list instance shared with educationAdapter once attached; refreshes clear and
	 * refill it, and next-page loads append to it.
	 */
	private List<JSEducationResult.EducationList> educationList = new ArrayList<JSEducationResult.EducationList>();
	private EducationAdapter educationAdapter;

	private List<JSCourseResult.CourseList> courseList;
	private JSCourseResult jsCourseResult;

	/**
	 * Progress dialog for course requests; getCourseData sets it before sending, and each of its
	 * callback branches dismisses it.
	 */
	private AlertDialog waitDialog;
	/**
	 * Day whose courses are shown; it starts at the current time and is moved by the previous,
	 * next and date buttons.
	 */
	private Calendar today = Calendar.getInstance();
    /**
     * Page the next pull-up requests; after a successful load of page p it becomes p + 1.
     */
    private int iInfoPage = 1;	// paging starts at the first page

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_daily);
		// Adapters exist before any load starts, because the response callbacks use them.
		recipeAdapter = new RecipeAdapter(this);
		educationAdapter = new EducationAdapter(this);
		// InitViewPager has to run before InitView and the list setups, since those look up
		// widgets inside view1, view2 and view3, which stay null until it inflates them.
		InitViewPager();
		InitRadioGroup();
		InitView();

        InitRecipePTR();

        InitEducationPTR();
        // The three requests run in parallel and may finish in any order; each callback touches
        // only its own page.
        getRecipeData();
        getCourseData();
        getEducationData(0);

		getValue();
	}

	/**
	 * Shows the page requested by the "type" extra.
	 */
	private void getValue() {
		// -1 is used when the extra is absent; any value other than 1, 2 or 3 leaves the title
		// unchanged and shows page 0. For example, type 2 sets position 1, the course page.
		int type = getIntent().getIntExtra("type", -1);
		int position = 0;
		if (type == 1) {
			textViewTitle.setText("\u6bcf\u5468\u98df\u8c31");
			position = 0;
		} else if (type == 2) {
			textViewTitle.setText("\u6bcf\u5468\u8bfe\u7a0b\u5b89\u6392");
			position = 1;
		} else if (type == 3) {
			textViewTitle.setText("\u80b2\u513f\u5927\u5168");
			position = 2;
		}
		// Changing the page also checks the matching radio button through MyOnPageChangeListener.
		mPager.setCurrentItem(position);
	}

	/**
	 * Initializes the title bar and the course page.
	 */
	private void InitView() {
		btnLog = (Button) this.findViewById(R.id.btnLog);
		textViewTitle = (TextView) this.findViewById(R.id.textViewInfoTitle);
		btnBack = (Button) this.findViewById(R.id.btnLeft);
		// The course widgets are looked up in view2 rather than in the activity layout, because
		// they belong to the inflated page.
		btnPrev = (Button) view2.findViewById(R.id.button2);
		btnNext = (Button) view2.findViewById(R.id.button3);
		btnDate = (Button) view2.findViewById(R.id.button1);
		textViewDate = (TextView) view2.findViewById(R.id.textView1);
		webViewAM = (WebView) view2.findViewById(R.id.webView1);
		webViewPM = (WebView) view2.findViewById(R.id.webView2);
		webViewAC = (WebView) view2.findViewById(R.id.webView3);
		// Color 0 is fully transparent, so the page background shows through all three web views.
		webViewAM.setBackgroundColor(0);
		webViewPM.setBackgroundColor(0);
		webViewAC.setBackgroundColor(0);

		// The label uses a pattern with literal characters between the year, month and day fields;
		// the date picker handler builds the same shape by hand.
		textViewDate.setText(DateUtils.format(today.getTime(), "yyyy\u5e74MM\u6708dd\u65e5"));

		// back button
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				StudentDailyActivity.this.finish();
			}
		});

		// opens the log info screen
		btnLog.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(StudentDailyActivity.this,
						LogInfoActivity.class);
				startActivity(intent);
			}
		});

		// courses of the previous day
		btnPrev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Calendar.add normalises overflow, so stepping back from the 1st lands on the
				// last day of the previous month. The label changes before the request, so it
				// shows the requested day even if the load fails.
				today.add(Calendar.DAY_OF_MONTH, -1);
				textViewDate.setText(DateUtils.format(today.getTime(),
						"yyyy\u5e74MM\u6708dd\u65e5"));
				getCourseData();
			}
		});

		// courses of the next day
		btnNext.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				today.add(Calendar.DAY_OF_MONTH, 1);
				textViewDate.setText(DateUtils.format(today.getTime(),
						"yyyy\u5e74MM\u6708dd\u65e5"));
				getCourseData();
			}
		});

		// picks a date
		btnDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertDialog;
				AlertDialog.Builder builder = new AlertDialog.Builder(
						StudentDailyActivity.this);
				View view = View.inflate(StudentDailyActivity.this,
						R.layout.date_dialog, null);
				final DatePicker datePicker = (DatePicker) view
						.findViewById(R.id.date_picker);
				builder.setView(view);
				// DatePicker months are zero-based like Calendar.MONTH, so the value passes
				// through unchanged. The null listener means only the confirm button reads the
				// picker.
				datePicker.init(today.get(Calendar.YEAR),
						today.get(Calendar.MONTH),
						today.get(Calendar.DAY_OF_MONTH), null);
				builder.setTitle("\u9009\u53d6\u65f6\u95f4");
				builder.setPositiveButton("\u786e  \u5b9a",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The month is given +1 for display because DatePicker months
								// start at 0, and %02d pads the fields; for example, month index 2
								// and day 5 become 03 and 05.
								StringBuffer sb = new StringBuffer();
								sb.append(String.format("%d",
										datePicker.getYear()));
								sb.append(String.format("\u5e74%02d",
										datePicker.getMonth() + 1));
								sb.append(String.format("\u6708%02d",
										datePicker.getDayOfMonth()));
								sb.append("\u65e5");
								textViewDate.setText(sb);
								// Only year, month and day are replaced, so the time of day in
								// today is kept.
								today.set(Calendar.YEAR, datePicker.getYear());
								today.set(Calendar.MONTH,
										datePicker.getMonth());
								today.set(Calendar.DAY_OF_MONTH,
										datePicker.getDayOfMonth());
								getCourseData();
								dialog.cancel();
							}
						});
				alertDialog = builder.create();
				alertDialog.show();
			}
		});

	}

	/**
	 * Initializes the pages of the ViewPager.
	 */
	private void InitViewPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		// Pages are inflated without a parent; MyPagerAdapter attaches them to the pager when they
		// are instantiated.
		view1 = mInflater.inflate(R.layout.recipe_view, null);
		view2 = mInflater.inflate(R.layout.course_view, null);
		view3 = mInflater.inflate(R.layout.education_view, null);
		// The order of this list fixes the page indices (0 recipes, 1 courses, 2 articles).
		// getValue, the radio listener and MyOnPageChangeListener all rely on these indices.
		listViews.add(view1);
		listViews.add(view2);
		listViews.add(view3);
		mPager.setAdapter(new MyPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		// The listener is installed after setCurrentItem(0), so that initial selection does not
		// reach it.
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * Initializes the RadioGroup
	 */
	private void InitRadioGroup() {
		radioGroup1 = (RadioGroup) findViewById(R.id.radioGroup1);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		radio2 = (RadioButton) findViewById(R.id.radio2);

		radioGroup1
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						// A checked id that matches none of the three buttons falls back to page
						// 0.
						int currentItem = 0;
						if (checkedId == radio0.getId()) {
							textViewTitle.setText("\u6bcf\u5468\u98df\u8c31");
							currentItem = 0;
						} else if (checkedId == radio1.getId()) {
							textViewTitle.setText("\u6bcf\u5468\u8bfe\u7a0b\u5b89\u6392");
							currentItem = 1;
						} else if (checkedId == radio2.getId()) {
							textViewTitle.setText("\u80b2\u513f\u5927\u5168");
							currentItem = 2;
						}
						// This listener and MyOnPageChangeListener call each other. The second
						// call targets the item that is already current, so RadioGroup.check and
						// setCurrentItem do nothing further and the exchange stops.
						mPager.setCurrentItem(currentItem);
					}
				});

	}

	/**
	 * Initializes the recipe list.
	 */
	private void InitRecipePTR() {
		ptrRecipe = (PullToRefreshListView) view1
				.findViewById(R.id.ptr_recipe);
		ptrRecipe
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					// Both pull directions reload the whole recipe list; no page number is sent
					// for recipes.
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getRecipeData();
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						getRecipeData();
					}

				});
	}


	private void setDate() {

	}

	/**
	 * Loads the recipes.
	 */
	private void getRecipeData() {
		RequestParams rps = new RequestParams();
		// A fresh RequestParams supplies Time and Hash for every request; the start and end date
		// parameters are sent empty.
		String url = Global.serverAddr + "action=getRecipesList&"
				+ "Session=" + Global.sessionId + "&" + "Time="
				+ rps.getTime() + "&" + "Hash=" + rps.getHash() + "&"
				+ "dStartDate=&dEndDate=";
		DcnHttpConnection.AsyncHttpGetStr(url,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
					@Override
					public void onError(int code, Exception e) {
						// String.valueOf keeps the log call working when the exception has no
						// message.
						Log.e("GetNewInfo", String.valueOf(e.getMessage()));
						Global.showMsgDlg(StudentDailyActivity.this,
								"\u7f51\u7edc\u901a\u8baf\u5931\u8d25!");
						CheckError.handleExceptionError(
								StudentDailyActivity.this, code, e);
						// onRefreshComplete is called on every path, including the catch block, so
						// the pull indicator always stops.
						ptrRecipe.onRefreshComplete();
					}

					@Override
					public void onDone(String response) {
						try {
							Gson gson = new Gson();
							jsRecipeResult = gson.fromJson(response,
									JSRecipeResult.class);
							// A result of 0 means success; any other code shows the server message
							// and goes to CheckError.
							if (jsRecipeResult.getResult() == 0) {
								recipeList = jsRecipeResult.getRows();

								recipeDataList.clear();
								List<String> date = new ArrayList<String>();
								// collect the date of every entry
								for (JSRecipeResult.RecipeList obj : recipeList) {
									date.add(obj.getdDate());
								}
								// remove duplicate dates
								for (int i = 0; i < date.size() - 1; i++) {
									// j walks down from the end, so removing an element does not
									// shift the indices still to be visited. For example, [a, b,
									// a, c, b] becomes [a, b, c], keeping the first occurrences in
									// order.
									for (int j = date.size() - 1; j > i; j--) {
										if (date.get(j).equals(date.get(i))) {
											date.remove(j);
										}
									}
								}
								// merge the entries of each date into one list item
								for (int i = 0; i < date.size(); i++) {
									RecipeDataList itemRecipeData = new RecipeDataList();
									itemRecipeData.setdDate(date.get(i));
									// Each row with a matching date adds one line, its type
									// followed by its content.
									String content = "";
									for (JSRecipeResult.RecipeList item : recipeList) {
										if (item.getdDate().equals(
												date.get(i))) {
											content += item.getcType() + "\uff1a"
													+ item.getcContent()
													+ "\n";
										}
									}
									itemRecipeData.setcContent(content);
									recipeDataList.add(itemRecipeData);
								}

								// The adapter is attached again on every successful load, not just
								// the first.
								recipeAdapter.setData(recipeList);
								ptrRecipe.setAdapter(recipeAdapter); 
								recipeAdapter.notifyDataSetChanged();
							    ptrRecipe.onRefreshComplete();
							} else {
								Global.showMsgDlg(StudentDailyActivity.this,
										jsRecipeResult.getMsg());
								CheckError.handleSvrErrorCode(
										StudentDailyActivity.this,
										jsRecipeResult.getResult(),
										jsRecipeResult.getMsg());
								ptrRecipe.onRefreshComplete();
							}
						} catch (Exception e) {
							e.printStackTrace();
							ptrRecipe.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Loads the courses of the selected day.
	 */
	private void getCourseData() {
		// The wait dialog appears before the request is sent and stays until a callback dismisses
		// it.
		waitDialog = Global.showWaitDlg(StudentDailyActivity.this, "");
		RequestParams rps = new RequestParams();
		// dStartDate and dEndDate are both today in yyyy-MM-dd, so the request covers exactly one
		// day.
		String url = Global.serverAddr
				+ "action=getCurriculum&"
				+ "Session="
				+ Global.sessionId
				+ "&"
				+ "Time="
				+ rps.getTime()
				+ "&"
				+ "Hash="
				+ rps.getHash()
				+ "&"
				+ "dStartDate="
				+ DateUtils.format(today.getTime(), "yyyy-MM-dd")
				+ "&"
				+ "dEndDate="
				+ DateUtils.format(today.getTime(), "yyyy-MM-dd");
		DcnHttpConnection.AsyncHttpGetStr(url,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int code, Exception e) {
						Log.e("GetNewInfo", String.valueOf(e.getMessage()));
						Global.showMsgDlg(StudentDailyActivity.this,
								"\u7f51\u7edc\u901a\u8baf\u5931\u8d25!");
						CheckError.handleExceptionError(
								StudentDailyActivity.this, code, e);
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String response) {
						try {
							Gson gson = new Gson();
							jsCourseResult = gson.fromJson(response,
									JSCourseResult.class);
							if (jsCourseResult.getResult() == 0) {
								courseList = jsCourseResult.getRows();
								StringBuilder sbUp = new StringBuilder();
								StringBuilder sbDown = new StringBuilder();
								StringBuilder sbAC = new StringBuilder();
								for (int i = 0; i < courseList.size(); i++) {
									// iTime 1, 2 and 3 send a row to sbUp, sbDown and sbAC, which
									// later fill webViewAM, webViewPM and webViewAC. Rows with any
									// other iTime are not shown.
									if (courseList.get(i).getiTime() == 1) {
										sbUp.append("<div style='padding:5px;font-size:14px;'>\u8bfe\u7a0b\uff1a"
												+ courseList.get(i).getcName()
												+ "<span style='margin-left:10px;'>\u8001\u5e08\uff1a"
												+ courseList.get(i)
														.getcTeacher()
												+ "</span>"
												+ "<span style='margin-left:10px;'>\u5185\u5bb9\uff1a"
												+ courseList.get(i).getcRemark()
												+ "</span></div>");
									} else if (courseList.get(i).getiTime() == 2) {
										sbDown.append("<div style='padding:5px;font-size:14px;'>\u8bfe\u7a0b\uff1a"
												+ courseList.get(i).getcName()
												+ "<span style='margin-left:10px;'>\u8001\u5e08\uff1a"
												+ courseList.get(i)
														.getcTeacher()
												+ "</span>"
												+ "<span style='margin-left:10px;'>\u5185\u5bb9\uff1a"
												+ courseList.get(i).getcRemark()
												+ "</span></div>");
									} else if (courseList.get(i).getiTime() == 3) {
										sbAC.append("<div style='padding:5px;font-size:14px;'>\u8bfe\u7a0b\uff1a"
												+ courseList.get(i).getcName()
												+ "<span style='margin-left:10px;'>\u8001\u5e08\uff1a"
												+ courseList.get(i)
														.getcTeacher()
												+ "</span>"
												+ "<span style='margin-left:10px;'>\u5185\u5bb9\uff1a"
												+ courseList.get(i).getcRemark()
												+ "</span></div>");
									}
								}
								// Each section is reloaded even when its buffer is empty, so the
								// previous day's entries are cleared. The HTML puts the server
								// field values in as they come.
								webViewAM.loadDataWithBaseURL(null,
										sbUp.toString(), "text/html", "utf-8",
										null);
								webViewPM.loadDataWithBaseURL(null,
										sbDown.toString(), "text/html",
										"utf-8", null);
								webViewAC.loadDataWithBaseURL(null,
										sbAC.toString(), "text/html", "utf-8",
										null);
							} else {
								Global.showMsgDlg(StudentDailyActivity.this,
										jsCourseResult.getMsg());
								CheckError.handleSvrErrorCode(
										StudentDailyActivity.this,
										jsCourseResult.getResult(),
										jsCourseResult.getMsg());
							}

							// This dismiss covers both the success and the server-error branch;
							// the catch block dismisses on its own.
							waitDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							Global.showMsgDlg(StudentDailyActivity.this,
									"\u7f51\u7edc\u901a\u8baf\u5931\u8d25!");
							waitDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Initializes the parenting article list.
	 */
	private void InitEducationPTR() {
		ptrEducation = (PullToRefreshListView) view3
				.findViewById(R.id.ptr_education);
		ptrEducation
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// getEducationData fetches page 1 again for a refresh; the page
						// counter is only changed once that request succeeds.
						getEducationData(1);
					}

					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-up asks for the page stored in iInfoPage.
						getEducationData(2);
					}

				});

		ptrEducation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The detail screen opens only while Global.status is online; otherwise offline
				// tips are shown.
				if (Global.status == Global.ClientStatus.csOnline) {
					// list positions start at 1 because of the refresh header
					int count = position - 1;
					Intent intent = new Intent(StudentDailyActivity.this,
							EduDetailActivity.class);
					intent.putExtra("id", educationList.get(count)
							.getiParentingID());
					intent.putExtra("name", educationList.get(count).getcTitle());
					// The mark extra is read before the item is set to 1, so the detail screen
					// receives the previous read state.
					intent.putExtra("mark", educationList.get(count).getbMark());
					// mark the item as read
					if(educationList.get(count).getbMark() != 1 ){
						educationList.get(count).setbMark(1);
					}
					// The list is redrawn before the detail screen starts so that it reflects the
					// new read state.
					educationAdapter.notifyDataSetChanged();
					startActivity(intent);
				} else {
					Global.showOfflineTips(StudentDailyActivity.this);
				}
			}

		});
	}

	/**
	 * Loads the parenting articles; ciType 0 is the first load,
	 * 1 a refresh and 2 the next page.
	 */
	private void getEducationData(final int ciType) {
		RequestParams rps = new RequestParams();
		// Types 0 and 1 both request page 1. For example, once pages 1 and 2 are loaded, iInfoPage
		// is 3: pull-up requests page 3, while pull-down requests page 1 and sets the counter back
		// to 2.
		final int page = (ciType == 2) ? iInfoPage : 1;
		// Ten rows per page, from a fixed start date up to the day held in today.
		String url = Global.serverAddr + "action=education&" + "Session="
				+ Global.sessionId + "&" + "Time=" + rps.getTime() + "&"
				+ "Hash=" + rps.getHash() + "&" + "rows=10&" + "page="
				+ page + "&" + "dStartDate=2013-01-01&" + "dEndDate="
				+ DateUtils.format(today.getTime(), "yyyy-MM-dd");
		DcnHttpConnection.AsyncHttpGetStr(url,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int code, Exception e) {
						Log.e("GetNewInfo", String.valueOf(e.getMessage()));
						Global.showMsgDlg(StudentDailyActivity.this,
								"\u7f51\u7edc\u901a\u8baf\u5931\u8d25!");
						CheckError.handleExceptionError(
								StudentDailyActivity.this, code, e);
						ptrEducation.onRefreshComplete();
					}

					@Override
					public void onDone(String response) {
						try {
							Gson gson = new Gson();
							jsEducationResult = gson.fromJson(response,
									JSEducationResult.class);
							if (jsEducationResult.getResult() == 0) {
								// page is captured as a final value, so the counter follows the
								// page this response answered, not whatever iInfoPage holds now.
								iInfoPage = page + 1;

								// Types 0 and 1 replace the list; type 2 appends the new page
								// after the rows already shown.
								if (ciType != 2) {
									educationList.clear();
								}

								educationList.addAll(jsEducationResult.getRows());

								// The adapter is attached only on the first successful load. Later loads
								// change the same educationList instance and just notify the
								// adapter.
								if (ptrEducation.getRefreshableView().getAdapter() == null) {
									educationAdapter.setData(educationList);
									ptrEducation.setAdapter(educationAdapter);
								}

								educationAdapter.notifyDataSetChanged();
								ptrEducation.onRefreshComplete();
							} else {
								Global.showMsgDlg(StudentDailyActivity.this,
										jsEducationResult.getMsg());
								CheckError.handleSvrErrorCode(
										StudentDailyActivity.this,
										jsEducationResult.getResult(),
										jsEducationResult.getMsg());
								ptrEducation.onRefreshComplete();
							}
						} catch (Exception e) {
							// Parsing failures are only printed; the list keeps its previous
							// content.
							e.printStackTrace();
							ptrEducation.onRefreshComplete();
						}
					}
				});
	}

	/**
	 * Pager adapter that shows the given views as pages.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		/**
		 * Holds the same list object as listViews, so page order matches the activity's indices.
		 */
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		/**
		 * The view is detached from the pager but stays in mListViews, so the same instance is
		 * added back later.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mListViews.get(position));
		}

		@Override
		public void finishUpdate(View container) {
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
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state of its own across a restore.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Keeps the radio group in step with swipes. Checking a button fires the radio listener,
		 * which sets the title and calls setCurrentItem with the position already shown.
		 */
		@Override
		public void onPageSelected(int position) {
			switch (position) {
			case 0:
				radioGroup1.check(radio0.getId());
				break;
			case 1:
				radioGroup1.check(radio1.getId());
				break;
			case 2:
				radioGroup1.check(radio2.getId());
				break;
			default:
				break;
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

}
