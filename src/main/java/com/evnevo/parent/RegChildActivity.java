/*
 * Runs a three-page child-registration wizard in a ViewPager: page 0 shows the added names and
 * offers Add and Save, page 1 collects a child's name, last four ID digits and birth date, and
 * page 2 collects card number, pick-up parent name and phone. Page 1's Next posts the child fields
 * to the CheckUser action and moves to page 2 on success. Page 2's Next posts the card fields to
 * CheckCard and, on success, appends to the studentDetail and cardDetail strings and returns to
 * page 0. Save then posts those two strings, so it only proceeds after at least one card has been
 * accepted.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSRegCardResult;
import com.evnevo.parent.model.JSRegChildResult;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RegChildActivity extends MyBaseActivity{
	private ViewPager viewPager;  //对应的viewPager
	private List<View> views;//Tab页面列表
	private View view1;//页卡1
	private View view2;//页卡2
	private View view3;//页卡3
	private int offset = 0;//动画图片偏移量
	private int currIndex = 0;//当前页卡编号
	private int bmpW;//动画图片宽度
	private Button buttonAdd,buttonSave,buttonChildNext,buttonChildPrev,buttonCardNext,buttonCardPrev;
	private EditText editTextChildName,editTextID,editTextBirth,editTextParentName,editTextCard,editTextPhone;
	private InputMethodManager imm;
	/**
	 * Holds the most recent parsed CheckUser reply. It is overwritten on each Next press on page
	 * 1.
	 */
	private JSRegChildResult jsRegChildResult;
	/**
	 * Shared by checkCard and saveData: each successful reply to either request replaces it.
	 */
	private JSRegCardResult jsRegCardResult;
	private TextView textViewAllName;
	/**
	 * Both start as "" and grow by one entry per accepted card. Entries are joined by "\037,\037",
	 * where \037 is the octal escape for the ASCII unit separator (31). saveData treats an empty
	 * string as "nothing added yet".
	 */
	private String studentDetail="",cardDetail="";
	/**
	 * Filled from the starting Intent in onCreate, and null if the "userId" extra is absent.
	 */
	private String userId="";
	/**
	 * Set to the child name field's text on every checkChild call, even when validation then
	 * fails, and shown on page 0 after a card is accepted.
	 */
	private String childNames="";
	
	/**
	 * Serves the three fixed page views held in the views list. The pages are never rebuilt: a
	 * destroyed page is only detached and is re-added from the same list later.
	 */
	public class MyViewPagerAdapter extends PagerAdapter{
	    private List<View> mListViews;

	    public MyViewPagerAdapter(List<View> mListViews) {
	        this.mListViews = mListViews;//构造方法，参数是页卡
	    }

		@Override
	    public void destroyItem(ViewGroup container, int position, Object object)   {
	        container.removeView(mListViews.get(position));//删除页卡
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position) {  //这个方法用来实例化页卡
			// Inserts the stored view into the container and returns that same view as the page
			// key. That is why isViewFromObject can compare by identity.
			container.addView(mListViews.get(position), 0);//添加页卡
	        return mListViews.get(position);
	    }

	    @Override
	    public int getCount() {
	        return  mListViews.size();//返回页卡的数量
	    }
	    
	    @Override
	    public boolean isViewFromObject(View arg0, Object arg1) {
	        return arg0==arg1;
	    }
	}
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		int one = offset * 2 +bmpW;//页卡1 -> 页卡2 偏移量
		int two = one * 2;//页卡1 -> 页卡3 偏移量
		
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			 
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_child);

		// Read before the pages are built. checkCard and saveData send it as iUserID.
		userId=this.getIntent().getStringExtra("userId");
		InitViewPager();
		// Must follow InitViewPager, because it looks up widgets inside view1, view2 and view3,
		// which are inflated there.
		InitControlView();
		
	}

	private void InitViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		views = new ArrayList<View>();
		LayoutInflater inflater = getLayoutInflater();
		// Inflated with no parent, so each page view is unattached until the adapter adds it to
		// the pager.
		view1 =inflater.inflate(R.layout.reg_add_view, null);
		view2=inflater.inflate(R.layout.reg_child_view, null);
		view3=inflater.inflate(R.layout.reg_card_view, null);
		
		//将要分页显示的View装入数组中
		views.add(view1);
		views.add(view2);
		views.add(view3);
		//每个页面的view数据
		viewPager.setAdapter(new MyViewPagerAdapter(views));
		// Starts on the summary page (index 0). Index 1 is the child form and index 2 is the card
		// form.
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	private void InitControlView() {
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		
		editTextChildName=(EditText)view2.findViewById(R.id.editTextChildName);
		editTextID=(EditText)view2.findViewById(R.id.editTextID);
		editTextBirth=(EditText)view2.findViewById(R.id.editTextBirth);
		
		editTextParentName=(EditText)view3.findViewById(R.id.editTextParentName);
		editTextCard=(EditText)view3.findViewById(R.id.editTextCard);
		editTextPhone=(EditText)view3.findViewById(R.id.editTextPhone);
		
		buttonAdd=(Button)view1.findViewById(R.id.button1);
		buttonSave=(Button)view1.findViewById(R.id.button2);
		
		textViewAllName=(TextView)view1.findViewById(R.id.textView1);
		
		buttonChildNext=(Button)view2.findViewById(R.id.buttonChildNext);
		buttonCardNext=(Button)view3.findViewById(R.id.buttonCardNext);
		buttonChildPrev=(Button)view2.findViewById(R.id.buttonChildPrev);
		buttonCardPrev=(Button)view3.findViewById(R.id.buttonCardPrev);
		
		// Turns the birth field into a date chooser. Each ACTION_DOWN opens a dialog whose picker
		// starts at today's date. Returning true consumes every touch event on the field.
		editTextBirth.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View arg0, MotionEvent arg1) {
            	if(arg1.getAction() == MotionEvent.ACTION_DOWN)
			    {
            		AlertDialog.Builder builder = new AlertDialog.Builder(RegChildActivity.this);
                    View view = View.inflate(RegChildActivity.this,
                            R.layout.date_dialog, null);
                    final DatePicker datePicker = (DatePicker) view
                            .findViewById(R.id.date_picker);
                    builder.setView(view);

                    Calendar cal = Calendar.getInstance();
                    cal.setTimeInMillis(System.currentTimeMillis());
                    datePicker.init(cal.get(Calendar.YEAR),
                            cal.get(Calendar.MONTH),
                            cal.get(Calendar.DAY_OF_MONTH), null);
                    
                    // Clearing the input type while the EditText handles the touch lets it take
                    // focus and move the cursor without raising the soft keyboard. The original
                    // type is then restored so the field keeps its settings.
                    int inType = editTextBirth.getInputType();       // backup the input type
                    editTextBirth.setInputType(InputType.TYPE_NULL); // disable soft input
                    editTextBirth.onTouchEvent(arg1);               // let the view handle the touch
                    editTextBirth.setInputType(inType);              // restore input type
                    editTextBirth.setSelection(editTextBirth.getText().length());
                    
                    builder.setTitle("选取起始时间");
                    
                    builder.setPositiveButton("确  定",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    StringBuffer sb = new StringBuffer();
                                    // DatePicker months are zero-based, hence the +1. For example,
                                    // month index 8 and day 5 give "-09-05" after the year.
                                    sb.append(String.format("%d-%02d-%02d",
                                                    datePicker.getYear(),
                                                    datePicker.getMonth() + 1,
                                                    datePicker.getDayOfMonth()));
                                    editTextBirth.setText(sb);
                                    dialog.cancel();
                                }
                            });
                    builder.create().show();
			       
			    }
                return true;
            }
        });
		
		
		buttonSave.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				saveData();
			}
		});
		
		// Add jumps straight to the child form. Prev on the child form goes back to the summary,
		// and Prev on the card form goes back to the child form.
		buttonAdd.setOnClickListener(new MyOnClickListener(1));
		
		buttonChildPrev.setOnClickListener(new MyOnClickListener(0));
		buttonCardPrev.setOnClickListener(new MyOnClickListener(1));
		
		buttonChildNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				checkChild();
			}
		});
		buttonCardNext.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				checkCard();
			}
		});
	}
	
	/**
	 * Validates the child fields in order (name, ID digits, birth date), and only the first empty
	 * one is flagged. It then asks the server to check the child and advances to the card page
	 * only if the result code is 0.
	 */
	private void checkChild(){
		String str_name=editTextChildName.getText().toString();
		String str_id=editTextID.getText().toString();
		String str_birth=editTextBirth.getText().toString();
		childNames=str_name;
		// getText().toString() does not return null, so the trim test is what rejects empty and
		// all-blank input, e.g. "  ".
		if (str_name==null || str_name.trim().equals("")) {
			editTextChildName.setError(Html.fromHtml("<font color='black'>请输入幼儿姓名！</font>"));
			editTextChildName.requestFocus();
			imm.showSoftInput(editTextChildName, 0);
			buttonChildNext.setClickable(true);
			return;
		}
		if (str_id==null || str_id.trim().equals("")) {
			editTextID.setError(Html.fromHtml("<font color='black'>请输入身份证最后4位！</font>"));
			editTextID.requestFocus();
			imm.showSoftInput(editTextID, 0);
			buttonChildNext.setClickable(true);
			return;
		}
		if (str_birth==null || str_birth.trim().equals("")) {
			editTextBirth.setError(Html.fromHtml("<font color='black'>请输入出生日期！</font>"));
			editTextBirth.requestFocus();
			imm.showSoftInput(editTextBirth, 0);
			return;
		}
		Map<String,String> mp = new HashMap<String,String>();
		mp.put("cUserChiName", str_name);
		mp.put("cIDCard4", str_id);
		mp.put("cBirthday", str_birth);
		   
		RequestParams params=new RequestParams();       
		// The request URL carries the global server address and session id, plus the time and hash
		// produced by a fresh RequestParams. The child fields travel in the POST body map.
		String url=Global.serverAddr+"action=CheckUser"+"&Session="+Global.sessionId+"&Time="+params.getTime()+"&Hash="+params.getHash(); 	         
		DcnHttpConnection.AsyncHttpPostStr(url, mp, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {	             	 
			@Override		
			public void onDone(String content) {
				jsRegChildResult=new Gson().fromJson(content, JSRegChildResult.class);
				// A result of 0 means accepted. Any other code is passed, with the server message,
				// to CheckError, and the user stays on the child page.
				if (jsRegChildResult.getResult()!=0) {
					CheckError.handleSvrErrorCode(RegChildActivity.this, jsRegChildResult.getResult(), jsRegChildResult.getMsg());
				}
				else {
					viewPager.setCurrentItem(2);
				}
			}			 	
			@Override	
			public void onError(int errorCode, Exception e) {
				CheckError.handleExceptionError(RegChildActivity.this, errorCode, e);
			}		
		});  

	}
	
	/**
	 * Same pattern as checkChild for the card page: card number, parent name and phone are checked
	 * in that order. The last two are final because the async callback below reads them.
	 */
	private void checkCard(){
		String str_card=editTextCard.getText().toString();
		final String str_name=editTextParentName.getText().toString();
		final String str_phone=editTextPhone.getText().toString();
		if (str_card==null || str_card.trim().equals("")) {
			editTextCard.setError(Html.fromHtml("<font color='black'>请输入卡号！</font>"));
			editTextCard.requestFocus();
			imm.showSoftInput(editTextCard, 0);
			buttonCardNext.setClickable(true);
			return;
		}
		if (str_name==null || str_name.trim().equals("")) {
			editTextParentName.setError(Html.fromHtml("<font color='black'>请输入接送家长姓名！</font>"));
			editTextParentName.requestFocus();
			imm.showSoftInput(editTextParentName, 0);
			buttonCardNext.setClickable(true);
			return;
		}
		if (str_phone==null || str_phone.trim().equals("")) {
			editTextPhone.setError(Html.fromHtml("<font color='black'>请输入电话号码！</font>"));
			editTextPhone.requestFocus();
			imm.showSoftInput(editTextPhone, 0);
			return;
		}
		Map<String,String> mp = new HashMap<String,String>();
		// Sends the id taken from the Intent, which may be null.
		mp.put("iUserID", userId);
		mp.put("cCardCode", str_card);
		mp.put("cParentName", str_name);
		mp.put("cMobileNO", str_phone);
		   
		RequestParams params=new RequestParams();       
		String url=Global.serverAddr+"action=CheckCard"+"&Session="+Global.sessionId+"&Time="+params.getTime()+"&Hash="+params.getHash(); 	         
		DcnHttpConnection.AsyncHttpPostStr(url, mp, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {	             	 
			@Override		
			public void onDone(String content) {
				jsRegCardResult=new Gson().fromJson(content, JSRegCardResult.class);
				if (jsRegCardResult.getResult()!=0) {
					CheckError.handleSvrErrorCode(RegChildActivity.this, jsRegCardResult.getResult(), jsRegCardResult.getMsg());
				}
				else {
					// One student entry is the returned card id, an empty field, the parent name
					// and the phone, all separated by \037. For example, card id 57, name "Li" and
					// phone "123" give "57\037\037Li\037123".
					final String studentTemp=jsRegCardResult.getiCardID()+"\037"+"\037"+str_name+"\037"+str_phone;
					final String cardTemp=String.valueOf(jsRegCardResult.getiCardID());
					
					// The separator is added only when an entry already exists. After cards 57 and
					// 58, cardDetail is "57\037,\03758".
					if (studentDetail!=null && !studentDetail.equals("")) {
						studentDetail=studentDetail+"\037,\037"+studentTemp;
					}
					else{
						studentDetail=studentDetail+studentTemp;
					}
					
					if (cardDetail!=null && !cardDetail.equals("")) {
						cardDetail=cardDetail+"\037,\037"+cardTemp;
					}
					else{
						cardDetail=cardDetail+cardTemp;
					}
					// Replaces the page-0 text with the name from the latest checkChild call
					// rather than adding to it.
					textViewAllName.setText(childNames+"\n");
					viewPager.setCurrentItem(0);
				}
				
			}			 	
			@Override	
			public void onError(int errorCode, Exception e) {
				CheckError.handleExceptionError(RegChildActivity.this, errorCode, e);
			}		
		});  

	}
	/**
	 * Refuses to send until at least one card has been accepted. Otherwise it posts the user id
	 * and both accumulated strings to the same CheckCard action URL, and the reply is parsed as a
	 * card result.
	 */
	private void saveData() {
		if (studentDetail.equals("") || cardDetail.equals("")) {
			Global.showMsgDlg(this, "请添加幼儿！");
			return;
		}
		
		Map<String,String> mp = new HashMap<String,String>();
		mp.put("iUserID", userId);
		mp.put("StudentDetail", studentDetail);
		mp.put("CardDetail", cardDetail);
		RequestParams params=new RequestParams();       
		String url=Global.serverAddr+"action=CheckCard"+"&Session="+Global.sessionId+"&Time="+params.getTime()+"&Hash="+params.getHash(); 	         
		DcnHttpConnection.AsyncHttpPostStr(url, mp, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {	             	 
			@Override		
			public void onDone(String content) {
				jsRegCardResult=new Gson().fromJson(content, JSRegCardResult.class);
				if (jsRegCardResult.getResult()!=0) {
					CheckError.handleSvrErrorCode(RegChildActivity.this, jsRegCardResult.getResult(), jsRegCardResult.getMsg());
				}
				else {
					// On success it only returns to page 0. studentDetail and cardDetail keep
					// their contents, so pressing Save again sends the same entries.
					viewPager.setCurrentItem(0);
				}
				
			}			 	
			@Override	
			public void onError(int errorCode, Exception e) {
				CheckError.handleExceptionError(RegChildActivity.this, errorCode, e);
			}		
		});  
	}
	
	/**
	 * 点击切换到指定页卡
	 */
	private class MyOnClickListener implements View.OnClickListener {
		/**
		 * Fixed when the listener is built. Each click moves the pager to this page index.
		 */
		private int index = 0;

		public MyOnClickListener(int i) {
			index = i;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(index);
		}
	};
	
}
