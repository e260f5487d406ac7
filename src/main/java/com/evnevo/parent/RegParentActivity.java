/*
 * Registers a parent account for a mobile number and child id handed over by the launching Intent,
 * then signs that account in straight away. The button runs saveData, which checks the two
 * password fields and posts a "PRegister" form in the background. When the parsed JSRegNameResult
 * reports 0, userLogin posts an "auth" form with the same cleaned password. On success it fills
 * Global's user info, student list and menu list, marks the client online, opens IndexActivity and
 * finishes. The waitDialog field is shared by both requests: each request replaces it, and each
 * callback branch dismisses it.
 */
package com.evnevo.parent;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSAuthResult;
import com.evnevo.parent.model.JSRegNameResult;
import com.evnevo.parent.sql.SystemDAO;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import pritevel.DCNEH.DCNEH;

import java.util.HashMap;
import java.util.Map;

public class RegParentActivity extends MyBaseActivity {

    private EditText editTextChildPwd;
    private EditText editTextConfirmPwd;
    private EditText editTextEmail;
    private TextView textViewMobile;

    private Button buttonSave;
    private TextView textViewAgree;
    InputMethodManager imm;
    AlertDialog waitDialog;
    /**
     * Holds the parsed login reply; it is set only inside userLogin's onDone callback.
     */
    JSAuthResult jsAuthResult;
    /**
     * Holds the parsed registration reply; onDone sets it to null when parsing throws, and the
     * code checks for that.
     */
    private JSRegNameResult jsRegNameResult;
    private String mobile = "";
    private String childId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reg_parent);

        // Both values come from Intent extras; mobile is shown read-only and sent as cMobileNO,
        // and childId is sent as StudentIDList.
        mobile = getIntent().getStringExtra("mobile");
        childId = getIntent().getStringExtra("childId");

        editTextChildPwd = (EditText) findViewById(R.id.editTextPwd);
        editTextConfirmPwd = (EditText) findViewById(R.id.editTextConfirmPwd);
        editTextEmail = (EditText) findViewById(R.id.editTextEmail);
        buttonSave = (Button) findViewById(R.id.buttonNext);
        textViewMobile = (TextView) findViewById(R.id.textViewMobile);
        textViewAgree = (TextView) findViewById(R.id.textViewAgree);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Builds the agreement text with a link to Global.mediaAddr plus "ci/Agreement.html".
        textViewAgree.setText(Html.fromHtml("通过注册，即表示我可以接受海豚贝贝宝宝366的<a href=\""
                + Global.mediaAddr + "ci/Agreement.html" + "\">服务条款和隐私政策</a> "));
        // Without LinkMovementMethod the anchor would render but tapping it would not open the
        // link.
        textViewAgree.setMovementMethod(LinkMovementMethod.getInstance());
        textViewMobile.setText(mobile);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveData();
            }
        });
    }

    /**
     * Checks input, shows the wait dialog and sends the registration; it returns before the server
     * answers, and the rest of the flow continues in the callbacks.
     */
    private void saveData() {
        String cEmail = editTextEmail.getText().toString();
        String cPassword = editTextChildPwd.getText().toString();
        String confirmPwd = editTextConfirmPwd.getText().toString();
        // trim() makes a field of spaces alone count as empty, so "   " shows the error, focuses
        // the field and opens the keyboard.
        if (cPassword == null || cPassword.trim().equals("")) {
            editTextChildPwd.setError(Html.fromHtml("<font color='black'>请输入密码！</font>"));
            editTextChildPwd.requestFocus();
            imm.showSoftInput(editTextChildPwd, 0); //显示键盘

            return;
        }
        if (confirmPwd == null || confirmPwd.trim().equals("")) {
            editTextConfirmPwd.setError(Html.fromHtml("<font color='black'>请输入确认密码！</font>"));
            editTextConfirmPwd.requestFocus();
            imm.showSoftInput(editTextConfirmPwd, 0); //显示键盘

            return;
        }

        // The comparison uses the untrimmed text, so "abc " against "abc" is rejected even though
        // both would be sent as "abc".
        if (!editTextChildPwd.getText().toString().equals(editTextConfirmPwd.getText().toString())) {
            Global.showMsgDlg(this, "两次输入密码不一致，请确认！");
            return;

        }
        waitDialog = Global.showWaitDlg(this, "正在提交，请耐心等待");
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "PRegister");
        // The email is optional here: an empty value is sent as "" after trim.
        params.put("cEmail", cEmail.trim());
        params.put("cMobileNO", mobile);
        // The password is trimmed and every space character is removed, so " a b " is sent as
        // "ab"; the same cleaning is repeated at login so both requests carry the same value.
        params.put("cPassword", cPassword.trim().replaceAll(" ", ""));
        params.put("StudentIDList", childId);

        RequestParams rp = new RequestParams();
        // Session, Time and Hash are appended straight onto Global.serverAddr, so that prefix must
        // already accept query text. The Time and Hash come from one RequestParams instance.
        String destUrl = Global.serverAddr + "Session=" + Global.sessionId
                + "&Time=" + rp.getTime() + "&Hash=" + rp.getHash();

        DcnHttpConnection.AsyncHttpPostStr(destUrl, params, "utf-8", 15000, null,
                new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

                    public void onError(int errCode, Exception e) {
                        Log.e("LoginAuth", String.valueOf(e.getMessage()));
                        Global.showMsgDlg(RegParentActivity.this,
                                "网络通讯失败!" + e.getMessage()
                        );
                        CheckError.handleExceptionError(RegParentActivity.this, errCode, e);
                        waitDialog.dismiss();
                    }


                    // A reply that Gson cannot parse is treated like an empty reply: dismiss the
                    // dialog and report a network failure.
                    public void onDone(String strContent) {
                        Gson gson = new Gson();
                        try {
                            jsRegNameResult = gson.fromJson(strContent, JSRegNameResult.class);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            jsRegNameResult = null;
                        }
                        if (jsRegNameResult == null) {
                            waitDialog.dismiss();
                            Global.showMsgDlg(RegParentActivity.this, "网络通讯失败!");
                            return;
                        }
                        // A result of 0 means the account was created. The login reuses the
                        // cleaned password and this activity's mobile field, not the possibly
                        // edited text box.
                        if (jsRegNameResult.getResult() == 0) {
                            waitDialog.dismiss();
                            Toast.makeText(getApplicationContext(), "注册成功", Toast.LENGTH_LONG).show();
                            userLogin(cPassword.trim().replaceAll(" ", ""), RegParentActivity.this.mobile);
                        } else {
                            Global.showMsgDlg(RegParentActivity.this, jsRegNameResult.getMsg());
                            // The server's message is shown first, and then the code and message
                            // go to CheckError for any further handling.
                            CheckError.handleSvrErrorCode(RegParentActivity.this, jsRegNameResult.getResult(), jsRegNameResult.getMsg());
                            waitDialog.dismiss();
                        }
                    }

                });
    }

    /**
     * Signs in with the plain password pwd and login name; only the copy sent in the form is
     * encrypted, while pwd itself is later stored in Global.userLoginInfo.
     */
    private void userLogin(final String pwd, final String name) {
        waitDialog = Global.showWaitDlg(this, "正在登录");

        // The Time from this single instance goes into both the password encryption and the URL,
        // so the two values match.
        RequestParams params = new RequestParams();

        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("action", "auth");
        mapParams.put("cLogin", name.trim().replaceAll(" ", ""));
        // The student id is sent as "0" for this login.
        mapParams.put("iStudentID", "0");
        mapParams.put("cPassword", DCNEH.getAESEncryptStr(pwd.trim().replaceAll(" ", ""), params.getTime()));


        String destUrl = Global.serverAddr + "Session=" + Global.sessionId
                + "&Time=" + params.getTime() + "&Hash=" + params.getHash();

        DcnHttpConnection.AsyncHttpPostStr(destUrl, mapParams, "utf-8", 15000, null,
                new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

                    public void onError(int errCode, Exception e) {
                        Log.e("LoginAuth", String.valueOf(e.getMessage()));
                        Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_LONG).show();
                        CheckError.handleExceptionError(RegParentActivity.this, errCode, e);
                        waitDialog.dismiss();
                    }


                    public void onDone(String strContent) {
                        try {
                            Gson gson = new Gson();
                            jsAuthResult = gson.fromJson(strContent, JSAuthResult.class);

                            // Any non-zero result shows the same generic network toast; the server
                            // message is not shown.
                            if (jsAuthResult.getResult() == 0) {
                                Global.userLoginInfo.setUserId(jsAuthResult.getiUserID());
                                Global.userLoginInfo.setUserName(jsAuthResult.getcUserChiName());
                                Global.userLoginInfo.setLogoUrl(jsAuthResult.getcPhotoUrl());
                                Global.userLoginInfo.setKindName(jsAuthResult.getcOrgName());
                                Global.userLoginInfo.setClassName(jsAuthResult.getcClassName());
                                Global.userLoginInfo.setcSex(jsAuthResult.getcSex());
                                Global.userLoginInfo.setcAddr(jsAuthResult.getcAddr());
                                Global.userLoginInfo.setcBirth(jsAuthResult.getcBirth());

                                //保存本地登录用户信息
                                Global.userLoginInfo.setPassword(pwd);
                                Global.userLoginInfo.setAuto(1);
                                Global.userLoginInfo.setUserLoginName(name);
                                //绑定信息
                                Global.studentDataList = jsAuthResult.getStudentList();
                                // parseInt throws on a non-numeric user id. The catch below then
                                // shows the toast, even though the Global fields set above keep
                                // their new values.
                                Global.iChildID = Integer.parseInt(jsAuthResult.getiUserID());
                                Global.userLoginInfo.setcMobile(jsAuthResult.getcMobile());
                                Global.userLoginInfo.setcCode(jsAuthResult.getcCode());
                                //菜单
                                Global.menuDataList = jsAuthResult.getMenuList();
                                // This runs only after every Global login field, the student list
                                // and the menu list have been assigned.
                                SystemDAO.bindingUser(RegParentActivity.this);

                                Global.status = Global.ClientStatus.csOnline;
                                waitDialog.dismiss();
                                Intent intent = new Intent(RegParentActivity.this, IndexActivity.class);
                                startActivity(intent);
                                // finish() takes the registration screen off the back stack, so
                                // Back from IndexActivity does not return here.
                                finish();
                            } else {
                                Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_LONG).show();
                                waitDialog.dismiss();
                            }

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Toast.makeText(getApplicationContext(), "网络不给力", Toast.LENGTH_LONG).show();
                            waitDialog.dismiss();
                        }

                    }

                });
    }
}
