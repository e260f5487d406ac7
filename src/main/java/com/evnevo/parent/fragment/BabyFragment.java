/*
 * Shows the logged-in child's profile and photo and wires the screen's buttons to other
 * activities. onActivityCreated runs after the fragment's view exists, so the views can be looked
 * up through the host activity. It creates the image loader, then init sets up buttons, the side
 * menu and the password dialog, and getChildInfo fills the header from Global.userLoginInfo.
 * Pickup management and child editing first pass Global.checkPower with a feature code. Pickup
 * also needs the login password, which is checked by an "auth" POST. Edits come back through
 * request code 2001, and then the header is redrawn.
 */
package com.evnevo.parent.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.AttenActivity;
import com.evnevo.parent.CheckError;
import com.evnevo.parent.EditChildActivity;
import com.evnevo.parent.Global;
import com.evnevo.parent.LoginActivity;
import com.evnevo.parent.OrderListActivity;
import com.evnevo.parent.PickupActivity;
import com.evnevo.parent.R;
import com.evnevo.parent.RecordActivity;
import com.evnevo.parent.WebActivity;
import com.evnevo.parent.common.MenusHelper;
import com.evnevo.parent.common.MyBaseFragment;
import com.evnevo.parent.model.JSAuthResult;
import com.evnevo.parent.model.Menu;
import com.evnevo.parent.sql.SystemDAO;
import com.evnevo.parent.util.GrowthUtil;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;
import dcn.libs.HttpConnection.DcnImageLoader;

import pritevel.DCNEH.DCNEH;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class BabyFragment extends MyBaseFragment {
	 private Button btnAtten,btnRecord,btnPickupManege,btnUserInfo;
	 private View viewCheck;
	 private EditText editTextPwd;
	 private Button buttonCanel,buttonOK;
	 /**
	  * Wait dialog of the current password check, dismissed on every reply path.
	  */
	 private AlertDialog waitDialog;
	/**
	 * Built once by InitMediaDlg and reused on every pickup click.
	 */
	private AlertDialog checkDlg;
	private DcnImageLoader dcnImageLoader;
	/**
	 * Holds the last parsed auth reply.
	 */
	JSAuthResult jsAuthResult;
	private ListView listView1;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.baby_view, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must exist before getChildInfo, which loads the photo through it.
		dcnImageLoader = new DcnImageLoader(getActivity(),GrowthUtil.IMAGE_PATH_M(),150,150,80,1);
		init();
		getChildInfo();
	}

	private void init(){
		this.btnUserInfo = (Button) getActivity().findViewById(R.id.buttonBabyInfo);
		this.btnPickupManege = (Button) getActivity().findViewById(R.id.btnPickup);
		this.btnRecord = (Button) getActivity().findViewById(R.id.btnRecord);
		this.btnAtten = (Button) getActivity().findViewById(R.id.btnAtten);
	
		this.btnRecord.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),RecordActivity.class);
				getActivity().startActivity(intent);
			}
		});
		this.btnAtten.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),AttenActivity.class);
				getActivity().startActivity(intent);
			}
		});
		
		this.btnPickupManege.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When Global.checkPower rejects the code, a "feature not enabled" toast is shown
				// instead.
				if(!Global.checkPower("m011")){
					Toast.makeText(getActivity(), "您还没有开通此功能", Toast.LENGTH_LONG).show();
				}else{
					checkDlg.show();
					// The dialog window only exists after show(). Clearing this flag lets the
					// password EditText in the custom view bring up the soft keyboard, and the
					// input mode opens it at once.
					checkDlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
					checkDlg.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE); 
				}
			}
		});
		this.btnUserInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//修改孩子信息
				if(!Global.checkPower("m012")){
					Toast.makeText(getActivity(), "您还没有开通此功能", Toast.LENGTH_LONG).show();
				}else{
					Intent intent = new Intent(getActivity(),EditChildActivity.class);
			        // Request code 2001 is what onActivityResult checks for before refreshing the
			        // header.
			        startActivityForResult(intent, 2001);
				}
			}
		});
		//侧滑菜单
		listView1 = (ListView) getActivity().findViewById(R.id.lvMenu);
		setMenusHelper();
		this.InitMediaDlg();
	}

	private void setMenusHelper() {
		// Each branch compares menu.getNo() with a label text. An entry whose getNo value matches
		// none of them does nothing when tapped.
		MenusHelper menusHelper = new MenusHelper(this.getActivity(), listView1, new MenusHelper.OnItemClickEvent() {	
			@Override
			public void OnDone(Menu menu) {
				String menuRemark = menu.getNo();
				if("系统设置".equals(menuRemark)){
					getActivityManage().ToSysActivity();
				}else if("意见反馈".equals(menuRemark)){
					getActivityManage().ToUserQueActivity();
				}else if("退出当前账号".equals(menuRemark)){
					// Logout opens the login screen, clears the stored login through SystemDAO,
					// then finishes the host activity so this screen is left.
					Intent logout = new Intent(getActivity(),LoginActivity.class);
					getActivity().startActivity(logout);
					SystemDAO.userLogout(getActivity());
					getActivity().finish();
				}else if("商品服务".equals(menuRemark)){
					Intent orderIntent = new Intent(getActivity(),OrderListActivity.class);
					getActivity().startActivity(orderIntent);
				}else if("使用帮助".equals(menuRemark)){
					Intent helpIntent = new Intent(getActivity(),WebActivity.class);
					getActivity().startActivity(helpIntent);
				}
			}
		});
		menusHelper.addMenu("商品服务", "1", "商品服务", R.drawable.nv11);
		menusHelper.addMenu("使用帮助", "2", "使用帮助", R.drawable.nv25);
		menusHelper.addMenu("意见反馈", "2", "意见反馈", R.drawable.nv41);
		menusHelper.addMenu("系统设置", "3", "系统设置", R.drawable.nv33);
		menusHelper.addMenu("退出当前账号", "4", "退出当前账号", 0);
		// Called after all addMenu calls so the list shows every entry.
		menusHelper.setData();
	}

	private void getChildInfo(){		
		Button btnBack = (Button) getActivity().findViewById(R.id.button2);
		Button btnMenu = (Button) getActivity().findViewById(R.id.button3);
		
		// Without login info the header keeps its layout defaults and the photo gets no click
		// handler.
		if(Global.userLoginInfo != null){
			TextView txtName = (TextView) getActivity().findViewById(R.id.textViewBabyName);
			TextView txtSex = (TextView) getActivity().findViewById(R.id.textViewBabySex);
			TextView txtBirth = (TextView) getActivity().findViewById(R.id.textViewBabyBirth);
			TextView txtAddr = (TextView) getActivity().findViewById(R.id.textViewBabyAddr);
			TextView txtSchool = (TextView) getActivity().findViewById(R.id.textViewBabySchool);
			TextView txtClass = (TextView) getActivity().findViewById(R.id.textViewBabyClass);	
			
			final ImageView imageViewChildPhoto = (ImageView) getActivity().findViewById(R.id.imageViewBabyPhoto);
			
			// Defaults to empty so a missing code reads "class name    student no.:" rather than
			// "null".
			String studentCode = "";
			if(Global.userLoginInfo.getcCode()!=null){
				studentCode = Global.userLoginInfo.getcCode();
			}
			txtName.setText(Global.userLoginInfo.getUserName());	
			txtSex.setText(Global.userLoginInfo.getcMobile());	
			txtBirth.setText(Global.userLoginInfo.getcBirth());				
			txtAddr.setText(Global.userLoginInfo.getcAddr());
			txtSchool.setText(Global.userLoginInfo.getKindName());			
			txtClass.setText(Global.userLoginInfo.getClassName()+"    学号："+studentCode);
			
			imageViewChildPhoto.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if(!Global.checkPower("m012")){
						Toast.makeText(getActivity(), "您还没有开通此功能", Toast.LENGTH_LONG).show();
					}else{
						//修改孩子信息
						Intent intent = new Intent(getActivity(),EditChildActivity.class);
						startActivityForResult(intent, 2001);
					}
				}
			});
			
	        try {
	            // The photo URL is the media address plus the logo path, URL-decoded as UTF-8. The
	            // catch exists only because decode declares the checked exception.
	            String url = URLDecoder.decode(Global.mediaAddr+Global.userLoginInfo.getLogoUrl(), "UTF-8");
	            // A non-null return is shown right away. The callback then shows the rounded image
	            // it receives, or the d10_3 default drawable when it receives null.
	            Bitmap bitmap = dcnImageLoader.loadImage(url, new DcnImageLoader.OnImageCallback() {
	                    @Override
	                    public void refresh(Bitmap bitmap, String url) {
	                        if (bitmap != null)
	                       {
	                    	   imageViewChildPhoto.setImageBitmap(toRoundBitmap(bitmap));
	                       }
	                        else
	                       {
	                    	  imageViewChildPhoto.setImageResource(R.drawable.d10_3);
	                       }
	                        
	                    }
	                });
	            if (bitmap != null)
	              {
	            	 imageViewChildPhoto.setImageBitmap(toRoundBitmap(bitmap));
	              }
	            
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
		}
	
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// EditChildActivity answers 2001 with RESULT_OK; the header shows the saved details.
		if (requestCode == 2001 && resultCode == Activity.RESULT_OK) {
			getChildInfo();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	 /**
	  * Only builds the password dialog and its buttons; the pickup button shows it.
	  */
	 private void InitMediaDlg(){
	        viewCheck = LayoutInflater.from(getActivity()).inflate(R.layout.check_pwd_view, null);

	        checkDlg = new AlertDialog.Builder(getActivity()).setView(viewCheck).create();

	        editTextPwd = (EditText)viewCheck.findViewById(R.id.editText1);
	        buttonCanel =(Button) viewCheck.findViewById(R.id.button2);
	        buttonOK = (Button)viewCheck.findViewById(R.id.button1);

	        buttonCanel.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                checkDlg.dismiss();
	            }
	        });

	        buttonOK.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                checkPwd();
	            }
	        });
	    }

	/**
	 * A password that is empty after trim gets a "please enter password" toast and no request.
	 */
	private void checkPwd(){
	    	
	    	if(!editTextPwd.getText().toString().trim().equals("")){
	    		waitDialog = Global.showWaitDlg(getActivity(), "正在验证");
	    		RequestParams requestParams = new RequestParams();
	    		
	    		// Besides trim, every inner space is removed: "12 34 " becomes "1234".
	    		String cPwd = editTextPwd.getText().toString().trim().replaceAll(" ", "");
	    		String cLoginName = Global.userLoginInfo.getUserLoginName();
	    		Map<String, String> params = new HashMap<String, String>();
	            params.put("action", "auth");
	            params.put("cLogin", cLoginName);
	            params.put("iStudentID", String.valueOf(Global.iChildID));
	            // The same RequestParams gives both the Time in the URL and the value passed with
	            // the password to DCNEH.getAESEncryptStr, so both come from one instance.
	            params.put("cPassword", DCNEH.getAESEncryptStr(cPwd, requestParams.getTime()));
	    		
				DcnHttpConnection.AsyncHttpPostStr(Global.serverAddr
						+ "Session=" + Global.sessionId + "&Time="
						+ requestParams.getTime() + "&Hash="
						+ requestParams.getHash(), params, "utf-8", 15 * 1000,
						null, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

							@Override
							public void onError(int id, Exception e) {
								// A network failure shows a "network is poor" toast, passes the id
								// and exception to CheckError, and closes the wait dialog, while
								// the password dialog stays open.
								Toast.makeText(getActivity(), "网络不给力",
										Toast.LENGTH_LONG).show();
								CheckError.handleExceptionError(getActivity(),
										id, e);
								waitDialog.dismiss();
							}

							@Override
							public void onDone(String rsp) {
								try {
									Gson gson = new Gson();
									jsAuthResult = gson.fromJson(rsp, JSAuthResult.class);
									// Result 0 counts as accepted. The field is cleared so the
									// next opening starts empty, the dialog closes and
									// PickupActivity opens. Any other code shows "wrong password".
									if(jsAuthResult.getResult()==0){
										editTextPwd.setText("");
										checkDlg.dismiss();
										Intent intent = new Intent(getActivity(),PickupActivity.class);
								        getActivity().startActivity(intent);
									}else{
										Global.showMsgDlg(getActivity(), "密码错误！");
									}
									
									waitDialog.dismiss();
								} catch (Exception ex) {
									ex.printStackTrace();
									// An unparsable reply is reported as a wrong password as well.
									Global.showMsgDlg(getActivity(), "密码错误！");
									waitDialog.dismiss();
								}
							}

						});
	    		
	    	}else{
	    		Toast.makeText(getActivity(), "请输入密码！", Toast.LENGTH_LONG).show();
	    	}
	    }

	  /**
	    * 图片切割为圆形：在内存中用canvas绘制圆角遮罩，再以SRC_IN模式把原图缩放绘入
	    * **/
	  public Bitmap toRoundBitmap(Bitmap bitmap) {
	        int width = bitmap.getWidth();
	        int height = bitmap.getHeight();
	        // side is the shorter edge: for 200x100, side is 100.
	        int side;
	        if (width > height)
	         {
	            side = height;
	        } 
	        else 
	        {
	            side = width;
	        }

	        // The output keeps the source's full size. Only the top-left side x side square is
	        // painted, and the rest stays transparent.
	        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
	        
	        Canvas canvas = new Canvas(output);

	        final Paint paint = new Paint();
	        paint.setAntiAlias(true);
	        final RectF rectF = new RectF(0, 0, side, side);
	        // Integer division: side 101 gives a radius of 50, so the rounded square is a circle
	        // only within one pixel.
	        float roundPx = side / 2;
	        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
	        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	        // A null source rect scales the whole image into the square, so non-square images are
	        // squeezed: 200x100 becomes 100x100, halving the width. SRC_IN keeps only the pixels
	        // that fall on the circle drawn before.
	        canvas.drawBitmap(bitmap, null, rectF, paint);
	        return output;
	    }

}
