/*
 * Shows one day's course schedule, chosen from a Sunday-to-Saturday row of seven tabs. The
 * calendar field `today` is the shared anchor: the arrow buttons and the date-picker dialog move
 * it, then setDate rebuilds weekDays for that week and radioCheck checks the tab for the same
 * weekday. Checking a tab fires the group listener, which calls getCourseData for that tab's date.
 * The reply is parsed with Gson and its rows are split by period into three WebViews. setDate must
 * run before radioCheck, since radioCheck and the listener both index into weekDays.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSCourseResult;
import com.evnevo.parent.util.DateUtils;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CourseActivity extends MyBaseActivity{
	
	private Button btnBack;
	private Button btnDate;
	/**
	 * Seven dates of the current week, Sunday first, so index n belongs to radioBtnn; null until
	 * setDate first runs.
	 */
	private List<Date> weekDays;
	private AlertDialog waitDialog;
	private JSCourseResult jsCourseResult;
	private List<JSCourseResult.CourseList> courseList;
	/**
	 * Anchor date moved by the arrows and the picker; selecting a tab does not change it.
	 */
	private Calendar today = Calendar.getInstance();
	
	private ImageButton btnPrev;
	private ImageButton btnNext;
	private TextView textViewDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_course);
		today.setTime(new Date());
		
		btnPrev = (ImageButton)findViewById(R.id.imageButton1);
		btnNext = (ImageButton)findViewById(R.id.imageButton2);
		btnDate = (Button)findViewById(R.id.button1);
		textViewDate = (TextView)findViewById(R.id.textView1);
		
		webViewAM = (WebView)findViewById(R.id.webView1);
		webViewPM = (WebView)findViewById(R.id.webView2);
		webViewAC = (WebView)findViewById(R.id.webView3);
		// Colour 0 is fully transparent, so the layout behind each WebView shows through.
		webViewAM.setBackgroundColor(0);
		webViewPM.setBackgroundColor(0);
		webViewAC.setBackgroundColor(0);
		
		radioGroup = (RadioGroup)findViewById(R.id.course_tab);
		radioBtn0 = (RadioButton)findViewById(R.id.course_radio0);
		radioBtn1 = (RadioButton)findViewById(R.id.course_radio1);
		radioBtn2 = (RadioButton)findViewById(R.id.course_radio2);
		radioBtn3 = (RadioButton)findViewById(R.id.course_radio3);
		radioBtn4 = (RadioButton)findViewById(R.id.course_radio4);
		radioBtn5 = (RadioButton)findViewById(R.id.course_radio5);
		radioBtn6 = (RadioButton)findViewById(R.id.course_radio6);
		
		btnBack = (Button)findViewById(R.id.btnLeft);
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btnPrev.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Moves to the same weekday one week back, e.g. Wednesday the 10th becomes
				// Wednesday the 3rd, so radioCheck re-selects the same tab in the new week.
				today.add(Calendar.WEEK_OF_YEAR, -1);
				textViewDate.setText(DateUtils.format(today.getTime(), "yyyy年MM月dd日"));
				setDate();
				radioCheck();
				
			}
		});
		
		btnNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				today.add(Calendar.WEEK_OF_YEAR, 1);
				textViewDate.setText(DateUtils.format(today.getTime(), "yyyy年MM月dd日"));
				setDate();   
				radioCheck();
			}
		});
		
		btnDate.setOnClickListener(new View.OnClickListener() {
			
			
			
			@Override
			public void onClick(View v) {
				
				AlertDialog.Builder builder = new AlertDialog.Builder(CourseActivity.this);
                 
                View view = View.inflate(CourseActivity.this, R.layout.date_dialog, null);

                final DatePicker datePicker = (DatePicker) view.findViewById(R.id.date_picker);

                builder.setView(view);
                
                // Starts the picker on the anchor date; Calendar and DatePicker both count months
                // from zero, so the month passes through unchanged.
                datePicker.init(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH), null);

                
                builder.setTitle("选取时间");

                builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        StringBuffer sb = new StringBuffer();

                        // getMonth is zero-based, hence +1: January (0) prints as "01".
                        sb.append(String.format("%d年%02d月%02d日",

                                datePicker.getYear(),

                                datePicker.getMonth() + 1,

                                datePicker.getDayOfMonth()));

                        textViewDate.setText(sb);
                        
                        // Only the date fields change and the time of day is kept, so the dates
                        // setDate derives from today still compare equal to it in radioCheck.
                        today.set(Calendar.YEAR, datePicker.getYear());
                        today.set(Calendar.MONTH, datePicker.getMonth());
                        today.set(Calendar.DATE, datePicker.getDayOfMonth());
                        
                        setDate();
                        radioCheck();

                        dialog.cancel();

                    }

                });

             

                Dialog dialog = builder.create();

                dialog.show();
				
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// clearCheck in radioCheck fires this listener with -1, which matches no branch,
				// so the label falls back to today and nothing is fetched.
				Date m_date = today.getTime(); 
				if(checkedId == radioBtn6.getId())
				{ 
					getCourseData(weekDays.get(6));
					
					m_date = weekDays.get(6); 
				}
				else if(checkedId == radioBtn0.getId())
				{ 
					getCourseData(weekDays.get(0));
					
					m_date = weekDays.get(0); 
				}
				else if(checkedId == radioBtn1.getId())
				{ 
					getCourseData(weekDays.get(1));
					
					m_date = weekDays.get(1); 
				}
				else if(checkedId == radioBtn2.getId())
				{ 
					getCourseData(weekDays.get(2));
					
					m_date = weekDays.get(2); 
				}
				else if(checkedId == radioBtn3.getId())
				{ 
					getCourseData(weekDays.get(3));
					
					m_date = weekDays.get(3); 
				}
				else if(checkedId == radioBtn4.getId())
				{ 
					getCourseData(weekDays.get(4));
					
					m_date = weekDays.get(4); 
				}
				else if(checkedId == radioBtn5.getId())
				{ 
					getCourseData(weekDays.get(5));
					
					m_date = weekDays.get(5); 
				} 
				
				textViewDate.setText(DateUtils.format(m_date, "yyyy年MM月dd日"));
				
			}
		});
		
		// The listener is already attached, so the radioCheck below triggers the first fetch for
		// the current day.
		textViewDate.setText(DateUtils.format(today.getTime(), "yyyy年MM月dd日"));
		setDate();
		radioCheck();
		
	}
	
	private WebView webViewAM;
	private WebView webViewPM;
	private WebView webViewAC;
	
	private RadioGroup radioGroup;
	private RadioButton radioBtn0;
	private RadioButton radioBtn1;
	private RadioButton radioBtn2;
	private RadioButton radioBtn3;
	private RadioButton radioBtn4;
	private RadioButton radioBtn5;
	private RadioButton radioBtn6;
	
	/**
	 * Fetches one day's courses asynchronously behind a wait dialog and fills the three WebViews
	 * from the callbacks.
	 */
	private void getCourseData(Date date) {
		
		waitDialog = Global.showWaitDlg(CourseActivity.this, "加载中");
		RequestParams params = new RequestParams();
		// The same date is sent as both start and end, so the request covers a single day.
		String url = Global.serverAddr+"action=getCurriculum&Session=" + Global.sessionId
				+ "&Time=" + params.getTime()
				+ "&Hash=" + params.getHash()
				+"&dStartDate="
				+ DateUtils.format(date, "yyyy-MM-dd")
				+ "&dEndDate="+DateUtils.format(date, "yyyy-MM-dd");
		DcnHttpConnection.AsyncHttpGetStr(url,
				new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

					@Override
					public void onError(int errorCode, Exception e) {
						// String.valueOf keeps Log.e from receiving a null message.
						Log.e("GetNewInfo", String.valueOf(e.getMessage()));
						Global.showMsgDlg(CourseActivity.this, "网络通讯失败!");
						CheckError.handleExceptionError(CourseActivity.this,
								errorCode, e);
						waitDialog.dismiss();
					}

					@Override
					public void onDone(String response) {
						try {
							Gson gson = new Gson();
							jsCourseResult = gson.fromJson(response, JSCourseResult.class);
							// Result 0 means success. On any other code the WebViews keep the
							// previous day's content and only the server message is shown.
							if (jsCourseResult.getResult() == 0) {
								courseList = jsCourseResult.getRows();
								StringBuilder amSb = new StringBuilder();  
								StringBuilder pmSb = new StringBuilder();  
								StringBuilder acSb = new StringBuilder(); 
								for(int i = 0;i < courseList.size();i++)
								{
									// iTime 1, 2 and 3 go to the AM, PM and AC views; rows with
									// any other value are dropped. An empty list loads empty
									// strings, which clears all three views.
									if(courseList.get(i).getiTime() == 1)
									{
										String d ="<div style='padding:5px;font-size:14px;'>课程："+htmlText(courseList.get(i).getcName())+
												"<span style='margin-left:10px;'>老师："+htmlText(courseList.get(i).getcTeacher())+"</span>"+
												"<span style='margin-left:10px;'>内容："+htmlText(courseList.get(i).getcRemark())+"</span>"+
												"</div>";
										amSb.append(d);
									}
									else if(courseList.get(i).getiTime() == 2)
									{
										String d ="<div style='padding:5px;font-size:14px;'>课程："+htmlText(courseList.get(i).getcName())+
												"<span style='margin-left:10px;'>老师："+htmlText(courseList.get(i).getcTeacher())+"</span>"+
												"<span style='margin-left:10px;'>内容："+htmlText(courseList.get(i).getcRemark())+"</span>"+
												"</div>";
										pmSb.append(d);
									}
									else if(courseList.get(i).getiTime() == 3)
									{
										String d ="<div style='padding:5px;font-size:14px;'>课程："+htmlText(courseList.get(i).getcName())+
												"<span style='margin-left:10px;'>老师："+htmlText(courseList.get(i).getcTeacher())+"</span>"+
												"<span style='margin-left:10px;'>内容："+htmlText(courseList.get(i).getcRemark())+"</span>"+
												"</div>";
										acSb.append(d);
									}
								}
								// A null base URL loads the HTML without a page origin.
								webViewAM.loadDataWithBaseURL(null, amSb.toString(), "text/html", "utf-8", null);
								webViewPM.loadDataWithBaseURL(null, pmSb.toString(), "text/html", "utf-8", null);
								webViewAC.loadDataWithBaseURL(null, acSb.toString(), "text/html", "utf-8", null);
								
								
							} else {
								Global.showMsgDlg(CourseActivity.this,
										jsCourseResult.getMsg());
								CheckError.handleSvrErrorCode(
										CourseActivity.this,
										jsCourseResult.getResult(),
										jsCourseResult.getMsg());
							}
							waitDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
							waitDialog.dismiss();
							webViewAM.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
							webViewPM.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
							webViewAC.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
							Global.showMsgDlg(CourseActivity.this, "数据解析失败!");
						}
					}
				});

	}
	
	/**
	 * String.valueOf turns a null field into the text "null", and htmlEncode escapes characters
	 * such as <, > and & so server text shows as plain text, not markup.
	 */
	private static String htmlText(Object value) {
		return TextUtils.htmlEncode(String.valueOf(value));
	}
	
	private List<Date> setDate() {
		List<Date> arr = new ArrayList<Date>();  
        // Works on a clone so the anchor date itself is not moved.
        Calendar today1 = (Calendar) today.clone();  
        //本周开始  
        today1.setFirstDayOfWeek(Calendar.SUNDAY);
        // The results are unused; these calls make the clone compute its fields after the
        // first-day change, before DAY_OF_WEEK is set below.
        today1.get(Calendar.WEEK_OF_YEAR);  
        today1.getFirstDayOfWeek();  
        // i runs over Calendar.SUNDAY (1) to SATURDAY (7). For a Wednesday anchor this yields that
        // week's Sunday through Saturday, each keeping the anchor's time of day.
        for (int i = 1; i < 8; i++) {  
            today1.set(Calendar.DAY_OF_WEEK, i);  
            arr.add(today1.getTime());  
        }  
          
        weekDays = arr;
        return arr;
	}
	
	private void radioCheck()
	{ 
		// Clearing first means that re-selecting the same weekday tab in a new week still counts
		// as a change, so the listener fetches the new date.
		radioGroup.clearCheck();
		for(int j = 0;j < weekDays.size();j++)
		{
			// An exact match works because each entry keeps today's time of day; the seven dates
			// are distinct, so at most one tab is checked, e.g. a Wednesday anchor checks
			// radioBtn3.
			if(weekDays.get(j).compareTo(today.getTime()) == 0)
			{
				switch(j)
				{
				case 0:radioBtn0.setChecked(true); break;
				case 1:radioBtn1.setChecked(true); break;
				case 2:radioBtn2.setChecked(true); break;
				case 3:radioBtn3.setChecked(true); break;
				case 4:radioBtn4.setChecked(true); break;
				case 5:radioBtn5.setChecked(true); break;
				case 6:radioBtn6.setChecked(true); break;
				}
			}
		}
	}
	
	

}
