/*
 * Lets the user type a search term or pick a suggested keyword, then opens the matching result
 * screen. initView reads an optional "tag" extra and, when a stored user id and token exist,
 * requests the keyword list through PoCRequestManager. onRequestFinished fills the grid when the
 * reply with that request id arrives with state 1. Each button and grid item starts a result
 * activity with the chosen text as "key"; the grid and the second button also pass tag. Also holds
 * helpers that report login timing to Umeng and load contacts, blacklist and groups from EaseMob
 * into memory and the local database.
 */
package com.obbero.helpbuild.view.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.EMLog;
import com.easemob.util.HanziToPinyin;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.chatuidemo.db.UserDao;
import com.obbero.helpbuild.chatuidemo.domain.User;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.SearchGridviewAdapter;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @describe 搜索界面
 */
public class SearchActivity extends Activity implements View.OnClickListener,
        AdapterView.OnItemClickListener, PoCRequestManager.OnRequestFinishedListener {
    private Button search_btn, search_two_btn;
    private EditText search_et;
    private RelativeLayout rl_black;
    private GridView gridview;
    private SearchGridviewAdapter adapter;
    /**
     * Raw list of maps from the keyword reply; onItemClick reads the "name" entry at the tapped
     * position.
     */
    private ArrayList list;
    private PoCRequestManager mRequestManager;
    /**
     * Id returned for the keyword request; stays 0 when no request was sent.
     */
    private int mRequestId;
    /**
     * tag is forwarded unchanged to the keyword request and to SearchResultActivity, and is null
     * when the extra is absent.
     */
    private String id, token, tag, key, content;
    private Intent bigIntent;
    private boolean progressShow;
    /**
     * Taken when the activity object is built, so timings measured from it include everything
     * since construction.
     */
    private final long start = System.currentTimeMillis();// 统计用
    private ImageView im_clear;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        DemoApplication.getInstance().addActivity(this);
        setContentView(R.layout.search);
        initView();
    }

    private void initView() {
        mRequestManager = PoCRequestManager.from(this);
        bigIntent = getIntent();
        if (bigIntent.hasExtra("tag")) {
            tag = bigIntent.getStringExtra("tag");
        }
        search_et = (EditText) findViewById(R.id.search_et);
        search_btn = (Button) findViewById(R.id.search_btn);
        search_two_btn = (Button) findViewById(R.id.search_two_btn);
        rl_black = (RelativeLayout) findViewById(R.id.rl_black);
        gridview = (GridView) findViewById(R.id.gridView1);
        im_clear = (ImageView) findViewById(R.id.im_clear);
        // Loads the stored user into UserInfoBean's static fields, which the next two lines read.
        UserInfoBean.getUserInfo(this);
        id = UserInfoBean.id;
        token = UserInfoBean.token;
        if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)) {
            // The reply arrives in onRequestFinished and is matched by this returned id.
            mRequestId = mRequestManager.keyList(id, token, tag);
        }
        im_clear.setOnClickListener(this);
        rl_black.setOnClickListener(this);
        search_btn.setOnClickListener(this);
        search_two_btn.setOnClickListener(this);
        gridview.setOnItemClickListener(this);

    }

    // umeng登陆成功
    private void loginSuccess2Umeng(final long start) {
        // Posts to the UI thread and reports the time since start both as the value of a "login1"
        // event tagged success and as its duration; the long is cast to int.
        runOnUiThread(new Runnable() {
            public void run() {
                final long costTime = System.currentTimeMillis() - start;
                Map<String, String> params = new HashMap<String, String>();
                params.put("status", "success");
                MobclickAgent.onEventValue(SearchActivity.this, "login1", params,
                        (int) costTime);

                MobclickAgent.onEventDuration(SearchActivity.this, "login1",
                        (int) costTime);
            }
        });
    }

    // umeng登陆失败
    private void loginFailure2Umeng(final long start, final int code,
                                    final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Same timing as the success report, with the error code and message added as
                // event parameters.
                final long costTime = System.currentTimeMillis() - start;
                Map<String, String> params = new HashMap<String, String>();
                params.put("status", "failure");
                params.put("error_code", code + "");
                params.put("error_description", message);
                MobclickAgent.onEventValue(SearchActivity.this, "login1", params,
                        (int) costTime);

                MobclickAgent.onEventDuration(SearchActivity.this, "login1",
                        (int) costTime);
            }
        });
    }

    /**
     * Rebuilds the contact list. Each contact username gets a User with an index header, and two
     * pseudo entries for the request and group items are added. The map then goes to memory and to
     * the database before the blacklist and group list are fetched from the server. A failing
     * EaseMob call throws and skips the later steps.
     */
    private void processContactsAndGroups() throws EaseMobException {
        // 获取好友列表list
        List<String> usernames = EMContactManager.getInstance()
                .getContactUserNames();
        System.out.println("----------------" + usernames.toString());
        EMLog.d("roster", "contacts size: " + usernames.size());
        Map<String, User> userlist = new HashMap<String, User>();
        for (String username : usernames) {
            User user = new User();
            user.setUsername(username);
            // 获取好友的首字母
            setUserHearder(username, user);
            userlist.put(username, user);
        }
        // 添加user"申请与通知"
        User newFriends = new User();
        newFriends.setUsername("item_new_friends");
        String strChat = getResources().getString(
                R.string.Application_and_notify);
        newFriends.setNick(strChat);

        // Stored under a fixed key beside real usernames, so it travels to memory and the database
        // with the contacts.
        userlist.put("item_new_friends", newFriends);
        // 添加"群聊"
        User groupUser = new User();
        String strGroup = getResources().getString(R.string.group_chat);
        groupUser.setUsername("item_groups");
        groupUser.setNick(strGroup);
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);

        // 存入内存
        DemoApplication.setContactList(userlist);
        // 存入db
        UserDao dao = new UserDao(this);
        // Includes both pseudo entries along with the contacts.
        List<User> users = new ArrayList<User>(userlist.values());
        dao.saveContactList(users);
        // 获取黑名单列表
        List<String> blackList = EMContactManager.getInstance()
                .getBlackListUsernamesFromServer();
        // 保存黑名单
        EMContactManager.getInstance().saveBlackList(blackList);

        // 获取群聊列表
        EMGroupManager.getInstance().getGroupsFromServer();

    }


    /**
     * set header
     */
    protected void setUserHearder(String username, User user) {
        // The nick takes precedence over the username when it is not empty.
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }

        // "item_new_friends" gets an empty header, and a name starting with a digit such as "7up"
        // gets "#"; any other name gets the uppercased first letter of its converted first
        // character.
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            user.setHeader(HanziToPinyin.getInstance()
                    .get(headerName.substring(0, 1)).get(0).target.substring(0, 1)
                    .toUpperCase());
            // If that letter lowercases to anything outside a to z, such as a symbol, the header
            // falls back to "#".
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        }
    }


    @Override
    public void onClick(View v) {
        // This local hides the id field that holds the user id.
        int id = v.getId();
        switch (id) {
            case R.id.rl_black:
                finish();
                break;
            case R.id.im_clear:
                search_et.setText("");
                break;
            case R.id.search_btn:
                // StringUtil.isEmpty decides what counts as empty; the text is passed on without
                // trimming.
                content = search_et.getText().toString();
                if (!StringUtil.isEmpty(content)) {
                    // The user search gets only the key, with no tag.
                    Intent intent = new Intent(SearchActivity.this,
                            SearchResultUserActivity.class);
                    key = content;
                    intent.putExtra("key", key);
                    startActivity(intent);
                } else {
                    Toast.makeText(SearchActivity.this, "请输入搜索内容！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.search_two_btn:
                content = search_et.getText().toString();
                if (!StringUtil.isEmpty(content)) {
                    Intent intent = new Intent(SearchActivity.this,
                            SearchResultActivity.class);
                    key = content;
                    intent.putExtra("key", key);
                    intent.putExtra("tag", tag);
                    startActivity(intent);
                } else {
                    Toast.makeText(SearchActivity.this, "请输入搜索内容！", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Intent intent = new Intent(SearchActivity.this, SearchResultActivity.class);
        // Items exist only after the adapter is built from list, so list is set by then; a map
        // without "name" gives the text "null".
        HashMap map = (HashMap) list.get(position);
        key = map.get("name") + "";
        intent.putExtra("key", key);
        intent.putExtra("tag", tag);
        startActivity(intent);

    }


    @Override
    protected void onResume() {
        // The listener is added in onResume but removed only in onDestroy; the manager keeps it
        // once however often a resume adds it.
        mRequestManager.addOnRequestFinishedListener(this);
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // Pairs with the registration in onResume, so the manager no longer reports to this
        // activity.
        mRequestManager.removeOnRequestFinishedListener(this);
        super.onDestroy();
    }

    @Override
    public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
        // -1 marks a failed request; the error type is read from the payload and defaults to -1
        // when that key is missing.
        if (resultCode == -1) {
            if (payload != null) {
                int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
                NetworkErrorLog.networkErrorOperate(getApplicationContext(), errorType);
            } else {
                Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();

            }
        } else {
            // Replies for any other request id are ignored.
            if (mRequestId == requestId) {
                int state = payload.getInt("state");
                // Only state 1 replaces the grid contents; any other state shows the server's
                // message.
                if (state == 1) {
                    list = payload.getParcelableArrayList("list");
                    adapter = new SearchGridviewAdapter(this, list);
                    gridview.setAdapter(adapter);
                } else {
                    Toast.makeText(this, payload.getString("message"), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
