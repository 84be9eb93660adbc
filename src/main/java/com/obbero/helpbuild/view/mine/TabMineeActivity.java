/*
 * Shows the signed-in user's profile tab. It first fills the name, city, company and avatar from
 * the static fields of UserInfoBean, then asks PoCRequestManager for fresh user info and repaints
 * the same views when the matching answer arrives. Taps on the settings icon and the list rows
 * open other screens. The settings screen is started for a result, so that returning from it sends
 * another profile request. The activity listens for request results from onResume until onDestroy,
 * and keeps the id of its latest request in mRequestId.
 */
package com.obbero.helpbuild.view.mine;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.gester.ImagesActivity;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class TabMineeActivity extends Activity implements View.OnClickListener, PoCRequestManager.OnRequestFinishedListener {

    private ImageView setting_btn;
    private RelativeLayout my_publish_layout, my_collect_layout, member_layout, my_comment_layout, my_message_layout;
    private TextView name_tv, city_tv, company_tv, duty_tv, register_num_tv;
    private ImageView pic_iv ;
    private Button iv_bg;
    private ImageView iv_logo_one, iv_mohuh, iv_logo_two;
    private FinalBitmap fb;
    private PoCRequestManager mRequestManager;


    private String id, token;

    private String name;
    private String duty;
    private String company;
    private String city;
    private String register_num;
    private String logo;
    /**
     * Id returned by the most recent userInfo call. A successful result is applied only when its
     * id equals this one, so answers to other requests sent through the shared manager are
     * ignored, and each new request replaces the id to wait for.
     */
    private int mRequestId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DemoApplication.getInstance().addActivity(this);
        // Window features must be requested before setContentView adds content, otherwise Android
        // throws, so this order cannot be swapped.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.tab_mine);
        initView();
    }

    /**
     * Wires the views and click listeners, shows the cached profile at once so the screen is not
     * blank while the network call runs, and then starts the refresh request.
     */
    private void initView() {
        mRequestManager = PoCRequestManager.from(this);
        fb = FinalBitmap.create(this);
        setting_btn = (ImageView) findViewById(R.id.setting_btn);
        my_publish_layout = (RelativeLayout) findViewById(R.id.my_publish_layout);
        my_collect_layout = (RelativeLayout) findViewById(R.id.my_collect_layout);
        member_layout = (RelativeLayout) findViewById(R.id.member_layout);
        my_comment_layout = (RelativeLayout) findViewById(R.id.my_comment_layout);
        my_message_layout = (RelativeLayout) findViewById(R.id.my_message_layout);
        name_tv = (TextView) findViewById(R.id.mine_name_tv);
        company_tv = (TextView) findViewById(R.id.mine_compay_tv);
        city_tv = (TextView) findViewById(R.id.mine_tity_tv);
        pic_iv = (ImageView) findViewById(R.id.pic_iv);
        iv_bg = (Button) findViewById(R.id.mine_iv_bgmohu);
        setting_btn.setOnClickListener(this);
        my_publish_layout.setOnClickListener(this);
        my_collect_layout.setOnClickListener(this);
        member_layout.setOnClickListener(this);
        my_comment_layout.setOnClickListener(this);
        my_message_layout.setOnClickListener(this);
        // Fills the static fields from the "login_sp" preferences when no id is held in memory
        // yet, so the reads below also work after the process has been restarted.
        UserInfoBean.getUserInfo(this);
        id = UserInfoBean.id;
        token = UserInfoBean.token;
        name = UserInfoBean.name;
        city = UserInfoBean.city;
        company = UserInfoBean.company;
        name_tv.setText(name);
        city_tv.setText(city);
        company_tv.setText(company);
        // The same logo URL is drawn both into the background button and into the profile picture,
        // and onRequestFinished later repaints the pair together.
        fb.display(iv_bg, UserInfoBean.logo);
        fb.display(pic_iv, UserInfoBean.logo);

        // A refresh is requested only when both id and token are present. Without them the screen
        // keeps the cached values and mRequestId keeps its previous value.
        if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)) {
            mRequestId = mRequestManager.userInfo(id, token);
        }
        pic_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no avatar URL, a tap on the picture sends the user to settings with request
                // code 100, the same path as the settings icon, so coming back also triggers a
                // refresh.
                if(UserInfoBean.logo == null||UserInfoBean.logo.equals("")){
                    Toast.makeText(TabMineeActivity.this,"请设置头像",Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(TabMineeActivity.this,SettingActivity.class);
                    startActivityForResult(intent,100);
                }else {
                    //打开大图
                    ArrayList<String> logoUrls=new ArrayList<String>();
                    logoUrls.add(UserInfoBean.logo);
                    Intent intent = new Intent(TabMineeActivity.this,ImagesActivity.class);
                    intent.putExtra("url_list",logoUrls);
                    intent.putExtra("position","0");
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        // Dispatches on the view id. member_layout only shows a notice, and ids not listed here do
        // nothing.
        switch (v.getId()) {
            case R.id.setting_btn:
                intent = new Intent(this, SettingActivity.class);
                // Request code 100 marks this launch, so onActivityResult knows to reload the
                // profile when settings closes.
                startActivityForResult(intent, 100);
                break;
            case R.id.my_publish_layout:
                intent = new Intent(this, MyPublishActivity.class);
                startActivity(intent);
                break;
            case R.id.my_comment_layout:
                intent = new Intent(this, MyCommentActivity.class);
                startActivity(intent);
                break;
            case R.id.my_message_layout:
                intent = new Intent(this, MyMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.my_collect_layout:
                intent = new Intent(this, MyCollectActivity.class);
                startActivity(intent);
                break;
            case R.id.member_layout:
                Toast.makeText(this, "此功能正在开发请关注", Toast.LENGTH_LONG).show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reacts only when the finished activity returned an Intent. An activity that never calls
        // setResult with data delivers null, and in that case no refresh happens.
        if (data != null) {
            switch (requestCode) {
                case 100:
                    // Uses the id and token captured in initView. They are not read again from
                    // UserInfoBean here.
                    if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)) {
                        mRequestId = mRequestManager.userInfo(id, token);
                    }
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        // The listener is attached here and removed only in onDestroy, so results keep arriving
        // while the activity is paused.
        mRequestManager.addOnRequestFinishedListener(this);
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mRequestManager.removeOnRequestFinishedListener(this);
        super.onDestroy();
    }

    @SuppressLint("NewApi")
    @Override
    public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
        // A result code of -1 is handled as a failure whatever the request id is. With a payload,
        // the stored error int, or -1 when the key is missing, is passed to NetworkErrorLog.
        // Without a payload, a toast is shown.
        if (resultCode == -1) {
            if (payload != null) {
                int network_error_int = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
                NetworkErrorLog.networkErrorOperate(
                        getApplicationContext(), network_error_int);
            } else {
                Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
            }
        } else if (mRequestId == requestId) {
            int state = payload.getInt("state");
            // A state of 1 carries a profile: the fields are copied and the labels and images are
            // redrawn. Any other state shows the payload's message. Only this activity's fields
            // change, and the static values in UserInfoBean stay as they were loaded.
            if (state == 1) {
                name = payload.getString("name");
                company = payload.getString("company");
                duty = payload.getString("duty");
                register_num = payload.getString("register_num");
                city = payload.getString("city");
                logo = payload.getString("logo");
                name_tv.setText(name);
                company_tv.setText(company);
                city_tv.setText(city);
                fb.display(iv_bg, logo);
                fb.display(pic_iv, logo);
            } else {
                Toast.makeText(this, payload.getString("message"), Toast.LENGTH_SHORT)
                        .show();
            }

        }

    }
}
