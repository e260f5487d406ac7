/*
 * Lets the user tick contacts from grouped lists and opens a chat with the ones chosen. doInitView
 * builds the adapter over groupData and childData, starts the load and wires the buttons.
 * doInitData requests the user list (rows=1000, page 1) and hands groups and their user lists to
 * userHandler, which swaps in the new contents. setUserPhoto downloads a user's thumbnail and
 * posts its path to ivHandler, which finds the ImageView using the user ID as a view id. The right
 * button reads the checks map to build comma-joined ids and names for ChatActivity.
 */
package com.evnevo.parent;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.CommuUserAdapter;
import com.evnevo.parent.chat.ChatActivity;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.JSUser;
import com.evnevo.parent.util.ComUtil;
import com.evnevo.parent.util.ThumbUtil;
import com.evnevo.parent.util.UIUtil;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommuUserSelectedActivity extends MyBaseActivity {

    public ExpandableListView elUser;

    public Button btnBack;

    public Button btnRight;

    public CommuUserAdapter adapter;

    //存放组数据的list
    private List<JSUser.Group> groupData = new ArrayList<JSUser.Group>();
    /**
     * Entry i holds the users of groupData entry i; the two lists are always filled together to
     * keep that pairing.
     */
    private List<List<JSUser.Group.User>> childData = new ArrayList<List<JSUser.Group.User>>();

    //选定的可聊天用户
    public static List<String> checkedIds = new ArrayList<String>();
    public static List<String> checkedNames = new ArrayList<String>();

    //选定的用户
    public Map<JSUser.Group.User, Boolean> checks = new HashMap<JSUser.Group.User, Boolean>();

    /**
     * user数据获取线程处理handler
     */
    @SuppressLint("HandlerLeak")
    private Handler userHandler = new Handler() {
        // Clears and refills the same list objects instead of replacing them, because the adapter
        // was built on these instances and would not see new lists.
        @Override
        public void handleMessage(Message msg) {
            Map<String, Object> objs = (Map<String, Object>) msg.obj;
            List<JSUser.Group> groups = (List<JSUser.Group>) objs.get("group");
            List<List<JSUser.Group.User>> childs = (List<List<JSUser.Group.User>>) objs.get("child");
            groupData.clear();
            childData.clear();
            groupData.addAll(groups);
            childData.addAll(childs);
            adapter.notifyDataSetChanged();
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler ivHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ImageView iv = (ImageView) findViewById(msg.what);
            if (iv == null || msg.obj == null)
                return;
            iv.setBackgroundResource(0);
            iv.setImageBitmap(BitmapFactory.decodeFile(msg.obj + ""));
            iv.setTag(msg.obj);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_commu_user_selected);

        doInitView();
    }

    private void doInitView() {
        adapter = new CommuUserAdapter(this, groupData, childData);
        btnRight = (Button) findViewById(R.id.user_btn_right);
        btnBack = (Button) findViewById(R.id.user_btn_back);
        elUser = (ExpandableListView) findViewById(R.id.el_user);
        elUser.setAdapter(adapter);
        doInitData();
        elUser.expandGroup(0);
        elUser.setChildDivider(new ColorDrawable(getResources().getColor(R.color.listitem_gray)));
        elUser.setDividerHeight(1);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds comma-joined lists in HashMap iteration order, so the order is
                // unspecified; checked users 12 "A" and 15 "B" give "12,15," trimmed to "12,15".
                String ids = "";
                String names = "";
                for (JSUser.Group.User key : checks.keySet()) {
                    if (checks.get(key)) {
                        ids += key.getiUserID() + ",";
                        names += key.getcUserChiName() + ",";
                    }
                }
                // Both strings get a comma for each user in the same branch, so trimming names
                // together with ids is enough.
                if (ids.endsWith(",")) {
                    ids = ids.substring(0, ids.length() - 1);
                    names = names.substring(0, names.length() - 1);
                }
                // With no user checked, a prompt is shown and the screen stays open.
                if(ids.equals("")){
                    Global.showMsgDlg(CommuUserSelectedActivity.this,"请选择联系人!");
                }else{
                    Intent intent = new Intent(CommuUserSelectedActivity.this, ChatActivity.class);
                    intent.putExtra("type", "2");
                    intent.putExtra("ids", ids);
                    intent.putExtra("names", names);
                    startActivity(intent);
                    // Finishing after starting the chat keeps this picker out of the back stack.
                    finish();
                }
            }
        });
    }

    private void doInitData() {
        RequestParams params = new RequestParams();
        UIUtil.showLoading(this, true);
        DcnHttpConnection.AsyncHttpGetStr(ComUtil.USER_DATA_URL + "&Session=" + Global.sessionId
                        + "&Time=" + params.getTime() + "&Hash=" + params.getHash() + "&rows=1000&page=1",
                new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
                    @Override
                    public void onDone(String result) {
                        JSUser jsd = new Gson().fromJson(result, JSUser.class);
                        if (jsd.getResult() != 0) {
                            CheckError.handleSvrErrorCode(CommuUserSelectedActivity.this, jsd.getResult(), jsd.getMsg());
                            UIUtil.hideLoading(CommuUserSelectedActivity.this);
                            return;
                        }

                        List<JSUser.Group> groups = jsd.getRows();
                        List<List<JSUser.Group.User>> childs = new ArrayList<List<JSUser.Group.User>>();
                        // Builds childs in the same order as groups, so the index pairing in
                        // childData holds.
                        for (JSUser.Group group : groups) {
                            childs.add(group.getRows());
                        }
                        Message lvMsg = userHandler.obtainMessage();
                        lvMsg.what = 1;
                        Map<String, Object> objs = new HashMap<String, Object>();
                        objs.put("group", groups);
                        objs.put("child", childs);
                        lvMsg.obj = objs;
                        userHandler.sendMessage(lvMsg);
                        UIUtil.hideLoading(CommuUserSelectedActivity.this);
                    }

                    @Override
                    public void onError(int statusCode, Exception e) {
                        UIUtil.hideLoading(CommuUserSelectedActivity.this);
                        CheckError.handleExceptionError(CommuUserSelectedActivity.this, statusCode, e);
                    }
                });
    }

    /**
     * The URL is decoded as UTF-8 before the download, and the photo is saved as USER_PHOTO_PATH
     * plus the user ID.
     */
    public void setUserPhoto(final JSUser.Group.User user) {
        try {
            DcnHttpConnection.AsyncHttpDownFile(
                    URLDecoder.decode(Global.mediaAddr + user.getcPhotoUrl() + "72/" + user.getcPhotoFileName(), "UTF-8"),
                    ComUtil.USER_PHOTO_PATH() + user.getiUserID(),
                    false, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseDownFile() {
                        @Override
                        public void onDone(boolean success) {
                            if (success) {
                                String photoPath = ComUtil.USER_PHOTO_PATH() + user.getiUserID();
                                // The file is compressed in place before its path is posted, so
                                // the handler decodes the compressed image.
                                ThumbUtil.compress(photoPath, CommuUserSelectedActivity.this, null);
                                Message ivMsg = ivHandler.obtainMessage();
                                ivMsg.what = user.getiUserID();
                                ivMsg.obj = photoPath;
                                ivHandler.sendMessage(ivMsg);
                            }
                        }

                        @Override
                        public void onError(int statusCode, Exception e) {
                            CheckError.handleExceptionError(CommuUserSelectedActivity.this, statusCode, e);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }
}
