/*
 * Shows the posts the signed-in user has published in a paged XListView with pull-to-refresh and
 * pull-up loading, keeping at most one item expanded, opening a post's detail and deleting posts.
 * Three request ids route results: mRequestId covers first-page loads (at startup, on refresh and
 * after returning from the detail screen) and replaces the list and adapter. mMoreLoadId covers
 * later pages and appends to the list, and mDeleteNewsId covers deletes. state_list holds one
 * expanded flag per entry of list, in the same order, and every path that adds or removes entries
 * updates both lists together. page is the last page number requested: it is raised before a
 * load-more request and lowered again when that request fails.
 */
package com.obbero.helpbuild.view.mine;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.interfac.ListItemClickHelp;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.MyPublishAdapter;
import com.obbero.helpbuild.view.main.ArticleDetailActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.myview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

/**
 * ListItemClickHelp supplies onClick(position, index), through which the adapter reports taps on
 * an item's parts.
 */
public class MyPublishActivity extends Activity implements ListItemClickHelp,View.OnClickListener, PoCRequestManager.OnRequestFinishedListener, XListView.IXListViewListener {

    private ImageView back_btn;
    private XListView listview;
    private MyPublishAdapter adapter;
    private String id, token, lat, lng;
    private FinalBitmap fb;
    private PoCRequestManager mRequestManager;
    private int mRequestId, mDeleteNewsId, mMoreLoadId;
    /**
     * Stays null until the first successful first-page result arrives; onLoadMore relies on that
     * to decide whether a first page exists.
     */
    private ArrayList list;

    /**
     * Page numbers start at 1 and are sent to the server as strings.
     */
    private int page;
    /**
     * One flag per entry of list, where true means the item is shown expanded.
     */
    private ArrayList<Boolean> state_list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(MyPublishActivity.this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_publish);
        // No adapter is set here; the first successful first-page result creates and sets it.
        initView();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        fb = FinalBitmap.create(MyPublishActivity.this);
        mRequestManager = PoCRequestManager.from(this);
        listview = (XListView) findViewById(R.id.listView1);
        back_btn = (ImageView) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        page = 1;
        UserInfoBean.getUserInfo(this);
        id = UserInfoBean.id;
        token = UserInfoBean.token;
        if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)) {

            // The result arrives through onRequestFinished once onResume has registered the
            // listener, by which time state_list below exists.
            mRequestId = mRequestManager.IRelease(id, token, DemoApplication.lat,
                    DemoApplication.lng,page + "");
        }
        state_list = new ArrayList<Boolean>();


        listview.setXListViewListener(this);
        listview.setPullLoadEnable(true);
        listview.setPullRefreshEnable(true);
    }


    @Override
    public void onClick(int position, int index) {
        switch (index) {
            // Every flag is rewritten, so exactly one item ends up expanded; for example, with
            // three items and position 1 the flags become false, true, false.
            case 0:// 只展开当前项
                for (int i = 0; i < state_list.size(); i++) {
                    if (i != position) {
                        state_list.set(i, false);
                    } else {
                        state_list.set(i, true);
                    }
                }
                adapter.notifyDataSetChanged(list, state_list);
                break;
            case 1://删除
                HashMap map = (HashMap) list.get(position);
                String news_id = map.get("id") + "";
                // The entry is removed from both lists at once, without waiting for the server's
                // answer.
                mDeleteNewsId = mRequestManager.deleteNews(id, token, news_id);

                list.remove(position);
                state_list.remove(position);
                adapter.notifyDataSetChanged(list, state_list);
                break;
            case 2:// 已展开则收起，否则进入详情
                // Tapping an expanded item only collapses it; a collapsed item opens the detail
                // screen.
                if (state_list.get(position)) {
                    state_list.set(position, false);
                    adapter.notifyDataSetChanged(list, state_list);
                } else {
                    HashMap map2 = (HashMap) list.get(position);
                    String news_id2 = map2.get("id") + "";
                    Intent intent2 = new Intent(MyPublishActivity.this,
                            ArticleDetailActivity.class);
                    String add_time2 = map2.get("add_time") + "";
                    intent2.putExtra("add_time", add_time2);

                    intent2.putExtra("newpp_idd1", news_id2);

                    intent2.putExtra("userlog", "no");
                    intent2.putExtra("news_id", map2.get("creator_id") + "");

                    intent2.putExtra("isfriend", "no");
                    // Request code 100 makes onActivityResult reload the first page when the
                    // detail screen returns.
                    startActivityForResult(intent2, 100);


                }
                break;

            default:
                break;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When no Intent comes back nothing is reloaded; resultCode is not checked.
        if (data != null) {
            switch (requestCode) {
                case 100:
                    page = 1;


                    if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)) {


                        mRequestId = mRequestManager.IRelease(id, token, DemoApplication.lat,
                                DemoApplication.lng, page + "");
                    }
                    break;

                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:// TODO 返回
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Ends both the refresh and the load-more indicators, because a result does not say which pull
     * started it.
     */
    public void stopXlistview() {
        listview.stopLoadMore();
        listview.stopRefresh();
    }

    @Override
    protected void onResume() {
        mRequestManager.addOnRequestFinishedListener(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mRequestManager.removeOnRequestFinishedListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
        if (resultCode == -1) {
            // There was an error during the request
            stopXlistview();
            // A failed load more is asked again on the next pull.
            if (mMoreLoadId == requestId) {
                page--;
            }
            if (payload != null) {
                // We try to get the error if there is one, to notify it to the
                // user
                int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
                NetworkErrorLog.networkErrorOperate(getApplicationContext(),
                        errorType); // 错误处理
            } else {
                Toast.makeText(MyPublishActivity.this, "服务器出错！",
                        Toast.LENGTH_SHORT).show();
            }
        } else {
            if (mRequestId == requestId) {
                int state = payload.getInt("state");
                stopXlistview();
                if (state == 1) {
                    // A first-page result replaces the list object and builds a new adapter, so
                    // all items go back to collapsed.
                    list = payload.getParcelableArrayList("list");
                    state_list.clear();
                    for (int i = 0; i < list.size(); i++) {
                        state_list.add(false);
                    }
                    adapter = new MyPublishAdapter(MyPublishActivity.this, list, state_list,fb,this);
                    listview.setAdapter(adapter);
                } else {
                    Toast.makeText(MyPublishActivity.this,
                            payload.getString("message"), Toast.LENGTH_SHORT)
                            .show();
                }
            }//加载更多
            if (mMoreLoadId == requestId) {
                int state = payload.getInt("state");
                stopXlistview();
                if (state == 1) {
                    ArrayList newlist = payload.getParcelableArrayList("list");
                    // An empty page shows the notice but keeps page raised, so after an empty page
                    // 3 the next pull asks for page 4.
                    if (newlist.size() == 0) {
                        Toast.makeText(MyPublishActivity.this,
                                "没有更多数据", Toast.LENGTH_SHORT).show();
                    }
                    ArrayList<Boolean> newstate_list = new ArrayList<Boolean>();
                    list.addAll(newlist);
                    for (int i = 0; i < newlist.size(); i++) {
                        newstate_list.add(false);
                    }
                    state_list.addAll(newstate_list);
                    adapter.notifyDataSetChanged();
                } else {
                    // A refused load-more lowers page back, so the same page is asked for on the
                    // next pull.
                    page--;
                    Toast.makeText(MyPublishActivity.this,
                            payload.getString("message"), Toast.LENGTH_SHORT)
                            .show();
                }
            }
            // A successful delete sets result code 100, sends the update broadcast and closes the
            // screen.
            if (mDeleteNewsId == requestId) {
                int state = payload.getInt("state");
                if (state == 1) {
                    Toast.makeText(MyPublishActivity.this, "删除成功",
                            Toast.LENGTH_SHORT).show();
                    Intent data = new Intent();
                    setResult(100, data);
                    Intent intent = new Intent("com.helpbuild.updatemain");
                    sendBroadcast(intent);
                    finish();
                } else {
                    Toast.makeText(MyPublishActivity.this,
                            payload.getString("message"), Toast.LENGTH_SHORT)
                            .show();
                }
            }

        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts from page 1, and its result goes through the mRequestId
        // branch, which replaces the list.
        page = 1;
        if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)) {
            mRequestId = mRequestManager.IRelease(id, token, DemoApplication.lat,
                    DemoApplication.lng, page + "");
        }
    }

    @Override
    public void onLoadMore() {
        // Without a first page there is nothing to add to, so the first page is loaded instead.
        if (list == null) {
            onRefresh();
            return;
        }
        // page is raised before the request; after page 1 has loaded, the first pull-up asks for
        // "2".
        page++;
        if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)) {
            mMoreLoadId = mRequestManager.IRelease(id, token, DemoApplication.lat,
                    DemoApplication.lng, page + "");
        }
    }

}
