/*
 * Shows the message history exchanged with the users named in the launching intent, one day at a
 * time, in a pull-to-refresh list. onCreate sets up a bitmap cache and reads the intent extras,
 * then init takes today's date and, only when the client is online, requests the first page
 * through doInitData. The date button and pull-down reuse doInitData, and its network callback
 * passes the parsed rows to lvHandler, which updates the shared datas list, the adapter and the
 * empty-text view. downloadMedia fetches picture or voice files and posts to handlers that find
 * the target ImageView by using the message ID as a view id. They store tags on that view, which
 * ivClickListener and voiceClickListener later read back.
 */
package com.evnevo.parent;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.adapter.CommuHisAdapter;
import com.evnevo.parent.common.MyBaseActivity;
import com.evnevo.parent.model.CommuMsg;
import com.evnevo.parent.model.JSCommuMsg;
import com.evnevo.parent.util.ComUtil;
import com.evnevo.parent.util.DateUtils;
import com.evnevo.parent.util.DialogUtil;
import com.evnevo.parent.util.ThumbUtil;
import com.evnevo.parent.util.UIUtil;
import com.evnevo.parent.util.VoiceUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CommHisActivity extends MyBaseActivity {

    /**
     * Backing list shared with the adapter, so every change must be followed by
     * notifyDataSetChanged; new pages are inserted at its front.
     */
    private List<CommuMsg> datas = new ArrayList<CommuMsg>();
    private CommuHisAdapter adapter;
    /**
     * Sized and measured in kilobytes (see onCreate); accessed through addBitmapToMemoryCache and
     * getBitmapFromMemCache.
     */
    public LruCache<String, Bitmap> bitmapCache;
    /**
     * Filled from the intent extras; userIds is sent as ReceiverID and userUrls goes to the
     * adapter, and each is null when its extra is absent.
     */
    public String userIds = null;
    public String userNames = null;
    public String userUrls = null;
    final Context context = this;

    Button btnLeft;

    TextView topTitle;

    Button btnRight;

    PullToRefreshListView lv_comm;

    TextView emptyText;

    /**
     * Paging cursor sent as ID: "0" for a fresh day, then the ID of the last row in the latest
     * non-empty response.
     */
    private String msgID = "0";
    /**
     * Day currently shown, as yyyy-MM-dd; pull-down reloads this same day.
     */
    private String cDate = "";

    @SuppressLint("HandlerLeak")
    private Handler lvHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            List<CommuMsg> locDatas  = (List<CommuMsg>)msg.obj;
            datas.addAll(0,locDatas);
            adapter.notifyDataSetChanged();
            if(datas.size() == 0){
                lv_comm.setVisibility(View.GONE);
                emptyText.setVisibility(View.VISIBLE);
            }else{
                lv_comm.setVisibility(View.VISIBLE);
                emptyText.setVisibility(View.GONE);
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler ivHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            ImageView iv = (ImageView)findViewById(msg.what);
            if(iv==null || msg.obj==null)
                return;
            iv.setBackgroundResource(0);
            iv.setImageBitmap(BitmapFactory.decodeFile(((ShowImage) msg.obj).showImagePath));
            // The ShowImage tag is what ivClickListener needs to open the full picture.
            iv.setTag(msg.obj);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler voiceHandler = new Handler(){
        @Override
        public void handleMessage(Message msg){
            ImageView iv = (ImageView)findViewById(msg.what);
            if(iv==null || msg.obj==null)
                return;
            iv.setBackgroundResource(0);
            if(msg.arg1 == 1){
                iv.setBackgroundResource(R.drawable.z20_3);
                iv.setTag(R.string.sound_play_isleft,true);
            }else{
                iv.setBackgroundResource(R.drawable.z20_6);
                iv.setTag(R.string.sound_play_isleft,false);
            }
            iv.setTag(R.string.sound_play_path,msg.obj);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_his);

        // maxMemory is converted to kilobytes and a quarter is given to the cache; a 64 MB heap
        // gives 65536 KB and a 16384 KB cache. sizeOf also returns kilobytes so both sides use the
        // same unit, e.g. 100 rows of 4000 bytes count as 390.
        final int maxMemory = (int)(Runtime.getRuntime().maxMemory()/1024);
        final int cacheSize = maxMemory/4;
        bitmapCache = new LruCache<String, Bitmap>(cacheSize){
            @Override
            protected int sizeOf(String key,Bitmap bm){
                return bm.getRowBytes() * bm.getHeight() / 1024;
            }
        };

        // Must run before init, because the adapter receives userUrls and the request sends
        // userIds.
        resolverUser(getIntent());
        init();
    }

    private void resolverUser(Intent intent){
        userIds = intent.getStringExtra("ids");
        userNames = intent.getStringExtra("names");
        userUrls = intent.getStringExtra("urls");
    }

    private void init(){
        ComUtil.initPath();
        doInitView();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        cDate = dateFormat.format(new Date());
        // When offline no request is made, so the list stays as the layout left it.
        if(Global.status == Global.ClientStatus.csOnline)
            doInitData(cDate,0);
    }

    private void doInitView(){
        btnLeft = (Button) findViewById(R.id.comm_left_btn);
        topTitle = (TextView) findViewById(R.id.comm_top_title);
        btnRight = (Button) findViewById(R.id.comm_right_btn);
        lv_comm = (PullToRefreshListView) findViewById(R.id.lv_comm);
        emptyText = (TextView) findViewById(R.id.comm_empty_text);
        adapter  = new CommuHisAdapter(this,datas,userUrls);
        lv_comm.setAdapter(adapter);
        // Pull-down fetches with type 1, which keeps the current rows and prepends the next page;
        // pull-up does nothing.
        lv_comm.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                doInitData(cDate, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        DialogUtil.registerOnClickDateDialog(btnRight, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The deprecated Date constructor takes year minus 1900 and a 0-based month, the
                // same base DatePicker uses for monthOfYear.
                Date theSelectDate = new Date(year - 1900, monthOfYear, dayOfMonth);
                String DateStr1 = DateUtils.format(theSelectDate,"yyyy-MM-dd");
                String DateStr2 = DateUtils.format(theSelectDate,"yyyy年MM月dd日");
                topTitle.setText(DateStr2);
                cDate = DateStr1;
                // Resetting the cursor and loading with type 0 makes the chosen day start from its
                // first page and replace the list.
                msgID = "0";
                doInitData(DateStr1,0);
            }
        });
    }

    /**
     * type 0 replaces the list and type 1 adds to it; each request asks for 10 rows of page 1, and
     * paging moves through msgID instead. Every path hides the loading dialog and ends the refresh
     * animation.
     */
    private void doInitData(String date,final int type){
        UIUtil.showLoading(this,true);
        RequestParams params = new RequestParams();
        DcnHttpConnection.AsyncHttpGetStr(ComUtil.MSG_HIS_URL +
                        "&Session=" + Global.sessionId + "&Time=" + params.getTime() +
                        "&Hash=" + params.getHash() + "&rows=10&page=1&type=2&cDate=" + date +"&ReceiverID=" + userIds + "&ID=" + msgID,
                new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {
                    @Override
                    public void onDone(String result) {
                        JSCommuMsg jsd = new Gson().fromJson(result,JSCommuMsg.class);
                        // Any non-zero result code is treated as a server error and no rows are
                        // used.
                        if (jsd.getResult() != 0) {
                            CheckError.handleSvrErrorCode(CommHisActivity.this, jsd.getResult(), jsd.getMsg());
                            UIUtil.hideLoading(CommHisActivity.this);
                            lv_comm.onRefreshComplete();
                            return;
                        }

                        List<CommuMsg> locDatas = jsd.getRows();
                        List<CommuMsg> datasTmp = new ArrayList<CommuMsg>();
                        // Walks the rows backwards, so [m3,m2,m1] becomes [m1,m2,m3]; rows sent by
                        // the logged-in user are marked as not incoming, and the rest keep their
                        // parsed flag.
                        for(int i=locDatas.size()-1;i>=0;i--){
                            CommuMsg cMsg = locDatas.get(i);
                            if(Global.userLoginInfo.getUserId().equals(cMsg.getiUserID()))
                                cMsg.setComMsg(false);
                            datasTmp.add(cMsg);
                        }
                        // Taken from the last row in server order, which is the first in datasTmp;
                        // an empty page leaves the cursor unchanged.
                        if(locDatas.size()>0)
                            msgID = locDatas.get(locDatas.size()-1).getiMessageID();
                        // Clearing here, before the handler inserts, makes a type 0 load replace
                        // the list instead of prepending to it.
                        if(type == 0)
                            datas.clear();
                        Message lvMsg = lvHandler.obtainMessage();
                        lvMsg.what = 1;
                        lvMsg.obj = datasTmp;
                        lvHandler.sendMessage(lvMsg);
                        UIUtil.hideLoading(CommHisActivity.this);
                        lv_comm.onRefreshComplete();
                    }

                    @Override
                    public void onError(int statusCode, Exception e) {
                        UIUtil.hideLoading(CommHisActivity.this);
                        lv_comm.onRefreshComplete();
                        CheckError.handleExceptionError(CommHisActivity.this, statusCode, e);
                    }
                });
    }

    /**
     * Only iType 2 (picture) and 1 (voice) are handled; any other type downloads nothing.
     */
    public void downloadMedia(final CommuMsg msg){
        if(msg.getiType()==2){
            // The picture is fetched from the "72/" subfolder and saved as IMAGE_PATH plus the
            // message ID, then compressed in place before the handler shows it.
            DcnHttpConnection.AsyncHttpDownFile(Global.mediaAddr + msg.getcFileUrl() + "72/" + msg.getcFileName(),
                    ComUtil.IMAGE_PATH() + msg.getiMessageID(), false, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseDownFile() {
                @Override
                public void onDone(boolean success)
                {
                    if(success){
                        String photoPath = ComUtil.IMAGE_PATH() + msg.getiMessageID();
                        ThumbUtil.compress(photoPath, CommHisActivity.this, null);
                        Message ivMsg = ivHandler.obtainMessage();
                        // The message ID must be numeric, because it doubles as the ImageView's
                        // view id.
                        ivMsg.what = Integer.parseInt(msg.getiMessageID());
                        ShowImage si = new ShowImage();
                        si.showImagePath = photoPath;
                        // ImagePath is the remote address without "72/", so it always differs from
                        // the local showImagePath and the viewer gets the "http" type.
                        si.ImagePath = Global.mediaAddr + msg.getcFileUrl() + msg.getcFileName();
                        ivMsg.obj = si;
                        ivHandler.sendMessage(ivMsg);
                    }
                }
                @Override
                public void onError(int statusCode, Exception e) {
                    CheckError.handleExceptionError(CommHisActivity.this, statusCode, e);
                }
            });
        }
        if(msg.getiType()==1){
            // Voice files default to .3gpp; only a remote name ending in .spx keeps that
            // extension.
            String ext = ".3gpp";
            if(".spx".equals(ComUtil.getEx(msg.getcFileName())))
                ext = ".spx";
            final String path = ComUtil.VOICE_PATH()+msg.getiMessageID()+ext;
            DcnHttpConnection.AsyncHttpDownFile(Global.mediaAddr + msg.getcFileUrl() + msg.getcFileName(),
                    path, false, new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseDownFile() {
                @Override
                public void onDone(boolean success)
                {
                    if(success){
                        Message ivMsg = voiceHandler.obtainMessage();
                        ivMsg.what = Integer.parseInt(msg.getiMessageID());
                        ivMsg.obj = path;
                        ivMsg.arg1 = msg.isComMsg()? 1:2;
                        voiceHandler.sendMessage(ivMsg);
                    }
                }

                @Override
                public void onError(int statusCode, Exception e) {
                    CheckError.handleExceptionError(CommHisActivity.this, statusCode, e);
                }
            });
        }
    }

    /**
     * An existing entry is never replaced; the lookup also counts as a use in the LRU order.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bm){
        if(getBitmapFromMemCache(key) == null){
            bitmapCache.put(key, bm);
        }
    }

    public Bitmap getBitmapFromMemCache(String key){
        return bitmapCache.get(key);
    }

    /**
     * showImagePath is the local file that is displayed; ImagePath is the address handed to the
     * image viewer.
     */
    public static class ShowImage{
        public String showImagePath = "";
        public String ImagePath = "";
    }

    public View.OnClickListener ivClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            // The tag is a ShowImage, or null while the picture downloads.
            ShowImage si = (ShowImage)((ImageView)v).getTag();
            if(si == null)
                return;

            Intent intent = new Intent(CommHisActivity.this,ImageViewActivity.class);
            intent.putExtra("image",si.ImagePath);
            // The "http" type is only added when the two paths differ, which holds for every
            // ShowImage that downloadMedia builds.
            if(!si.ImagePath.equalsIgnoreCase(si.showImagePath))
                intent.putExtra("type","http");
            intent.putExtra("showImage",si.showImagePath);
            startActivity(intent);
        }
    };

    public View.OnClickListener voiceClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v){
            ImageView iv = (ImageView) v;
            // Concatenation turns a missing tag into "null": isLeft becomes false and path
            // becomes "null".
            boolean isLeft = Boolean.parseBoolean(iv.getTag(R.string.sound_play_isleft) + "");
            String path = iv.getTag(R.string.sound_play_path)+"";
            // VoiceUtil reads a static context, so it is set on every click, before playVoice.
            VoiceUtil.context = CommHisActivity.this;
            VoiceUtil.playVoice(iv,isLeft,path);
        }
    };
}
