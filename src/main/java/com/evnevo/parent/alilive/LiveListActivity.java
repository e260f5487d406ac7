/*
 * Lists the live rooms of the logged-in user's class and opens one after the server allows it.
 * onCreate builds the adapter, wires up the back button, pull-to-refresh and item clicks, then
 * loads the list. getLiveList fetches page 1 with up to 20 rows and, on code 0, stores the result
 * in liveJson and shows its rows. When the client is online, an item click sends that row's play
 * address and ID to isCanPlay, and a code 0 reply starts AliLiveActivity with the url, iClassID
 * and iID extras. Each request opens a wait dialog, and each of its callback paths dismisses it.
 */
package com.evnevo.parent.alilive;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.dorteren.commpv1.DcnParams.RequestParams;
import com.google.gson.Gson;
import com.evnevo.parent.CheckError;
import com.evnevo.parent.Global;
import com.evnevo.parent.R;
import com.evnevo.parent.alilive.adapter.LiveListAdapter;
import com.evnevo.parent.alilive.model.IsCanPlayJson;
import com.evnevo.parent.alilive.model.LiveListJson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import dcn.libs.HttpConnection.DcnAsyncHttpResponse;
import dcn.libs.HttpConnection.DcnHttpConnection;

public class LiveListActivity extends AppCompatActivity {
    Button buttonBack;
    private PullToRefreshListView ptrInfo;
    private AlertDialog waitDialog;

    private LiveListJson liveJson;
    private LiveListAdapter liveAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_list);

        // The adapter is created empty and is only attached to the list after a successful load.
        liveAdapter = new LiveListAdapter(this);

        InitPTRInfo();

        // This relies on Global.userLoginInfo already being set by the login flow.
        getLiveList(Global.userLoginInfo.getiClassID());
    }

    private void InitPTRInfo() {
        buttonBack = (Button) findViewById(R.id.button1);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ptrInfo = (PullToRefreshListView) findViewById(R.id.ptr_info);
        // Both pull directions reload the same first page, so pulling up fetches no further rows.
        ptrInfo.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                getLiveList(Global.userLoginInfo.getiClassID());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getLiveList(Global.userLoginInfo.getiClassID());
            }
        });

        ptrInfo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When the client is not online, the tips are shown instead and no request is
                // sent.
                if (Global.status == Global.ClientStatus.csOnline) {
                    // Subtracting 1 maps the click position, which counts the list's leading
                    // header row, onto the data rows; for example, position 1 selects row 0.
                    isCanPlay(Global.userLoginInfo.getiClassID(), liveJson.getRows().get(position - 1).getcPlayAddress(), liveJson.getRows().get(position - 1).getiID());
                } else {
                    Global.showOfflineTips(LiveListActivity.this);
                }
            }
        });
    }


    private void getLiveList(int iClassID) {
        // waitDialog is a single field, so a later request replaces it, and each callback
        // dismisses whichever dialog the field holds when that callback runs.
        waitDialog = Global.showWaitDlg(this, "加载中");
        RequestParams arg = new RequestParams();
        // The query always asks for rows=20 and page=1, so at most twenty rooms are shown.
        DcnHttpConnection.AsyncHttpGetStr(Global.webAddr + "/CI/ajax/DcCdVideoRoomManage.ashx?action=GetList&bIsParent=true"
                        + "&ClassID=" + iClassID
                        + "&Session=" + Global.sessionId
                        + "&Time=" + arg.getTime()
                        + "&Hash=" + arg.getHash()
                        + "&rows=20"
                        + "&page=1",
                new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

                    @Override
                    public void onError(int httpResponseErrorCode, Exception innerEx) {
                        Log.e("GetNewInfo", String.valueOf(innerEx.getMessage()));
                        Toast.makeText(LiveListActivity.this, "网络不给力", Toast.LENGTH_LONG).show();
                        // Besides the toast, the shared error handler gets the HTTP code and the
                        // exception.
                        CheckError.handleExceptionError(LiveListActivity.this, httpResponseErrorCode, innerEx);
                        ptrInfo.onRefreshComplete();
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onDone(String responseData) {
                        try {
                            Gson gson = new Gson();
                            // liveJson is assigned only after the code is checked, so item clicks
                            // index into the rows the adapter shows.
                            LiveListJson parsed = gson.fromJson(responseData, LiveListJson.class);
                            if (parsed.getDcCode() == 0) {
                                liveJson = parsed;
                                liveAdapter.setData(liveJson.getRows());
                                // The adapter is set again on every successful load, which also
                                // covers the first load, when it was not yet attached.
                                ptrInfo.setAdapter(liveAdapter);
                                liveAdapter.notifyDataSetChanged();
                                ptrInfo.onRefreshComplete();
                                waitDialog.dismiss();
                            } else {
                                Toast.makeText(LiveListActivity.this, "网络不给力", Toast.LENGTH_LONG).show();
                                // A nonzero code is reported with -1 and an empty message, not the
                                // server's values.
                                CheckError.handleSvrErrorCode(LiveListActivity.this, -1, "");
                                ptrInfo.onRefreshComplete();
                                waitDialog.dismiss();
                            }
                        } catch (Exception e) {
                            // A parse failure or a null result, for example from an empty reply,
                            // still ends the refresh and closes the dialog.
                            e.printStackTrace();
                            ptrInfo.onRefreshComplete();
                            waitDialog.dismiss();
                        }

                    }
                });
    }

    // 判断能否播放成功
    private void isCanPlay(final int iClassID, final String url, final int iID) {
        // This shares the waitDialog field with getLiveList, so a list reload that is still
        // running when an item is tapped has its dialog replaced.
        waitDialog = Global.showWaitDlg(this, "加载中");
        RequestParams arg = new RequestParams();
        DcnHttpConnection.AsyncHttpGetStr(Global.webAddr + "/CI/ajax/DcCdVideoRoomManage.ashx?action=CanPlay&bIsParent=true"
                        + "&iID=" + iID
                        + "&iClassID=" + iClassID
                        + "&Session=" + Global.sessionId
                        + "&Time=" + arg.getTime()
                        + "&Hash=" + arg.getHash(),
                new DcnAsyncHttpResponse.OnDcnAsyncHttpResponseStr() {

                    @Override
                    public void onError(int httpResponseErrorCode, Exception innerEx) {
                        Log.e("GetNewInfo", String.valueOf(innerEx.getMessage()));
                        Toast.makeText(LiveListActivity.this, "网络不给力", Toast.LENGTH_LONG).show();
                        CheckError.handleExceptionError(LiveListActivity.this, httpResponseErrorCode, innerEx);
                        ptrInfo.onRefreshComplete();
                        waitDialog.dismiss();
                    }

                    @Override
                    public void onDone(String responseData) {
                        try {
                            Gson gson = new Gson();
                            IsCanPlayJson isCanPlayJson = gson.fromJson(responseData, IsCanPlayJson.class);
                            if (isCanPlayJson.getDcCode() == 0) {
                                // These extra keys must match the ones AliLiveActivity reads in
                                // onCreate; there, a missing int extra becomes -1.
                                Intent intent = new Intent(LiveListActivity.this, AliLiveActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("iClassID", iClassID);
                                intent.putExtra("iID", iID);
                                startActivity(intent);
                                waitDialog.dismiss();
                            } else {
                                // Unlike the list request, a refusal shows the server's own
                                // message.
                                Toast.makeText(LiveListActivity.this, isCanPlayJson.getDcMessage(), Toast.LENGTH_LONG).show();
                                CheckError.handleSvrErrorCode(LiveListActivity.this, -1, "");
                                // Both failure paths also end any pull-to-refresh still in
                                // progress.
                                ptrInfo.onRefreshComplete();
                                waitDialog.dismiss();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ptrInfo.onRefreshComplete();
                            waitDialog.dismiss();
                        }

                    }
                });
    }
}
