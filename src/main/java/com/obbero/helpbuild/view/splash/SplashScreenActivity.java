/*
 * Shows a splash screen for two seconds while it fetches a splash image sized for the screen, then
 * sends the user on. onCreate starts the image request through PoCRequestManager; the result comes
 * back in onRequestFinished, and FinalBitmap loads it into the ImageView. onCreate also starts an
 * animation whose end calls redirectTo. Users without auto-login go to LoginActivity. For
 * auto-login users the saved session is restored and, when online, ZDdengluHX fetches chat
 * credentials and logs into EMChatManager before HomePageActivity opens. The offline message
 * receiver is registered only after that login succeeds, and onDestroy unregisters it.
 */
package com.obbero.helpbuild.view.splash;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.chatuidemo.activity.ChatActivity;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.homepage.HomePageActivity;
import com.obbero.helpbuild.view.login.LoginActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 开屏界面
 *
 */
public class SplashScreenActivity extends Activity implements
        PoCRequestManager.OnRequestFinishedListener {
    /**
     * Set to "success" once the chat login succeeds; nothing in this class reads it.
     */
    String loginmes;

    /**
     * Body of the token login response, built line by line in ZDdengluHX; stays null if the
     * request fails before reading starts.
     */
    private String reply;
    private ImageView iv;
    private AlphaAnimation aa;
    private View view;
    private FinalBitmap fb;
    /**
     * Screen size in pixels, read in onCreate and compared against exact sizes to choose which
     * splash image URL to load.
     */
    private int width;

    private int height;
    private DisplayMetrics displaysMetrics;
    private PoCRequestManager mRequestManager;
    /**
     * Id returned by startPic, so onRequestFinished can tell the splash image result apart from
     * other finished requests.
     */
    private int mRequestId;
    private int mSjRequestId;
    /**
     * Put into the result Intent and copied to ChatActivity.resendPos unless it is -1; it is not
     * assigned in this class, so it keeps its default of 0.
     */
    private int position;
    /**
     * Becomes true only after registerReceiver runs in the login callback, so onDestroy
     * unregisters only a receiver that was actually registered.
     */
    private boolean offlineReceiverRegistered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 加载开屏
        view = View.inflate(this, R.layout.splash_screen, null);
        // 去掉标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // requestWindowFeature must run before content is set, so the view is inflated first and
        // attached only here.
        setContentView(view);

        displaysMetrics = getResources().getDisplayMetrics();
        width = displaysMetrics.widthPixels;
        height = displaysMetrics.heightPixels;

        // 初始化框架
        mRequestManager = PoCRequestManager.from(this);

        iv = (ImageView) findViewById(R.id.imageView1);

        fb = FinalBitmap.create(this); // 初始化FinalBitmap模块
        // The listener is added before the request starts so the result for mRequestId reaches
        // onRequestFinished; onDestroy removes it again.
        mRequestManager.addOnRequestFinishedListener(this);
        mRequestId = mRequestManager.startPic();

        // Must be set before the animation ends, because redirectTo reads the auto-login flag
        // through this static field.
        DemoApplication.login_sp = getSharedPreferences("login_sp",
                Context.MODE_PRIVATE);

        // Going from alpha 1 to alpha 1 changes nothing on screen, so the animation only acts as a
        // 2000 ms timer whose end triggers redirectTo.
        aa = new AlphaAnimation(1f, 1f);
        aa.setDuration(2000);
        view.startAnimation(aa);
        aa.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationEnd(Animation arg0) {

                redirectTo();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {

            }

        });
    }

    /*
     * 跳转到主页或登录页
     */
    private void redirectTo() {

        // 判断自动登陆
        if (UserInfoBean.getAutoLogin(DemoApplication.login_sp)) {
            // Restores the saved id and token from the same login_sp file into DemoApplication's
            // static fields; a missing key gives an empty string.
            SharedPreferences mySharedPreferences = getSharedPreferences(
                    "login_sp", Activity.MODE_PRIVATE);

            DemoApplication.id = mySharedPreferences.getString("id", "");
            DemoApplication.token = mySharedPreferences.getString("token", "");

            // 取得用户资料
            UserInfoBean.getUserInfo(this);

            // 标记添加自己
            DemoApplication.isAddMe = true;

            // Connects the client only when it is not already connected.
            if (!DemoApplication.isConnect) {
                DemoApplication.client.connect();
                Log.i("3", "3");
            }
            // 添加我自己
            UserInfoBean.addMe(this);

            // When online, the method returns here without finishing, and ZDdengluHX's login
            // callback closes the splash. Without a network, the saved session goes straight to
            // the home page.
            if (StringUtil.isNetworkConnected(this)) {
                ZDdengluHX zd = new ZDdengluHX();
                zd.execute();
                return;
            } else {
                Log.i("ddd", "没网也跳homepager");
                Intent intent = new Intent(this, HomePageActivity.class);
                startActivity(intent);
            }

        } else {
            Log.i("5", "5");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }

        // Reached only on the offline and no-auto-login paths, so that Back does not return to the
        // splash.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Undoes the registrations made in onCreate and in the login callback; unregisterReceiver
        // throws for a receiver that was never registered, hence the flag check.
        mRequestManager.removeOnRequestFinishedListener(this);
        if (offlineReceiverRegistered) {
            unregisterReceiver(offlineMessageReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
        // A result code of -1 marks a failed request. A payload carries the error type for
        // NetworkErrorLog, with -1 when the key is absent; without a payload a generic server
        // error toast is shown.
        if (resultCode == -1) {

            // 处理网络错误日志打印
            if (payload != null) {

                int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
                NetworkErrorLog.networkErrorOperate(getApplicationContext(),
                        errorType);

            } else {
                Toast.makeText(SplashScreenActivity.this,
                        "服务器出错！", Toast.LENGTH_SHORT).show();
            }

        } else {

            // Handles only the splash image request; a state of 1 means the payload holds the
            // three image URLs.
            if (mRequestId == requestId) {
                int res = payload.getInt("state");

                // 请求成功
                if (res == 1) {

                    String smallPic = payload.getString("android_small");
                    String middlePic = payload.getString("android_middle");
                    String bigPic = payload.getString("android_big");

                    // Only exact sizes choose small (480x800), middle (720x1280) or big
                    // (1080x1920); any other size, such as 1440x2560, uses the middle image. An
                    // empty URL for the chosen size leaves the image view as it was, with no
                    // fallback to another size.
                    if (width == 480 && height == 800) {
                        // 小
                        if (!StringUtil.isEmpty(smallPic)) {
                            fb.display(iv, smallPic);

                        }

                    } else if (width == 720 && height == 1280) {
                        // 中
                        if (!StringUtil.isEmpty(middlePic)) {
                            fb.display(iv, middlePic);

                        }

                    } else if (width == 1080 && height == 1920) {
                        // 大
                        if (!StringUtil.isEmpty(bigPic)) {
                            fb.display(iv, bigPic);

                        }

                    } else {

                        if (!StringUtil.isEmpty(middlePic)) {
                            fb.display(iv, middlePic);

                        }

                    }

                } else {
                    // For any state other than 1 the server's message is shown and no image is
                    // loaded.
                    String message = payload.getString("message");
                    Toast.makeText(SplashScreenActivity.this,
                            message, Toast.LENGTH_SHORT).show();

                }

            }

        }
    }

    /*
     * 自动登陆环信
     */
    class ZDdengluHX extends AsyncTask<Void, Void, String> {

        /**
         * Runs off the UI thread. It reads the saved token, sends it as a query parameter in a
         * POST with an empty form body, and returns the response body as one string.
         */
        @Override
        protected String doInBackground(Void... arg0) {

            // 通过token来登录
            // 1、实例化HttpPost
            // 获取Token的值
            SharedPreferences sp = getSharedPreferences("login_sp",
                    Context.MODE_PRIVATE);
            String token = sp.getString("token", "");
            HttpPost post = new HttpPost("http://im.service.example/app/index.php?r=index/reghx&token="
                    + token);
            DefaultHttpClient client = new DefaultHttpClient();

            List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
            UrlEncodedFormEntity entity;
            try {
                entity = new UrlEncodedFormEntity(params, "UTF-8");
                post.setEntity(entity);
                // 4、响应
                HttpResponse response = client.execute(post);
                // 2.获得实体对象
                HttpEntity httpEntity = response.getEntity();
                // 3.获得内容
                InputStream is = httpEntity.getContent();

                // Lines are joined without separators, which is enough for a JSON body. If an
                // exception stops reading, the text read so far is returned, or null if nothing
                // was read.
                reply = new String();
                BufferedReader br = new BufferedReader(new InputStreamReader(is));
                String s = null;
                while ((s = br.readLine()) != null) {
                    reply = reply + s;
                }

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return reply;
        }

        /**
         * Runs on the UI thread. A null or empty reply leads to LoginActivity with a connection
         * error. A status of 0 or 1 both count as success, and the reply's phone and password are
         * used for the chat login. Any other status, or malformed JSON, leads to LoginActivity.
         */
        @Override
        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (result != null && !result.equals("")) {
                try {
                    JSONObject obj = new JSONObject(result);
                    if (obj.getString("status").equals("0")
                            || obj.getString("status").equals(
                                    "1")) {// 成功登陆

                        // The network is checked again because it may have dropped while the
                        // request ran.
                        if (StringUtil.isNetworkConnected(SplashScreenActivity.this)) {
                            EMChatManager.getInstance().login(
                                    obj.getString("phone"),
                                    obj.getString("password"), new EMCallBack() {
                                        @Override
                                        public void onSuccess() {

                                            // The splash opens the home page and closes itself;
                                            // this is the only place the online auto-login path
                                            // calls finish.
                                            DemoApplication.dlhx = "denglu";
                                            loginmes = "success";
                                            Intent intent = new Intent(
                                                    SplashScreenActivity.this,
                                                    HomePageActivity.class);
                                            startActivity(intent);
                                            finish();
                                            SplashScreenActivity.this
                                                    .setResult(RESULT_OK,
                                                            new Intent().putExtra("position",position).putExtra("edittext","hjj"));
                                            if (position != -1){
                                                ChatActivity.resendPos =position;
                                            }
                                            // If loading groups or conversations fails, the app
                                            // logs out on the UI thread and returns before the
                                            // receiver is registered, so the flag stays false.
                                            try {
                                                EMGroupManager.getInstance()
                                                        .loadAllGroups();
                                                EMChatManager.getInstance()
                                                        .loadAllConversations();

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                runOnUiThread(new Runnable() {

                                                    @Override
                                                    public void run() {
                                                        DemoApplication.getInstance().logout(null);

                                                    }
                                                });
                                                return;
                                            }

                                            // 注册离线消息广播
                                            IntentFilter offlineMessageIntentFilter = new IntentFilter(
                                                    EMChatManager
                                                            .getInstance()
                                                            .getOfflineMessageBroadcastAction());
                                            // Registered only after the chat data has loaded; the
                                            // flag tells onDestroy to unregister it.
                                            registerReceiver(
                                                    offlineMessageReceiver,
                                                    offlineMessageIntentFilter);
                                            offlineReceiverRegistered = true;

                                        }

                                        @Override
                                        public void onProgress(int arg0,
                                                String arg1) {

                                        }

                                        @Override
                                        public void onError(int arg0,
                                                String arg1) {
                                            // A failed chat login opens the login page.
                                            Intent intent = new Intent(
                                                    SplashScreenActivity.this,
                                                    LoginActivity.class);
                                            startActivity(intent);
                                        }
                                    });
                        } else {
                            Toast.makeText(SplashScreenActivity.this,
                                    "请连接网络", Toast.LENGTH_LONG).show();
                        }

                    } else {
                        Toast.makeText(SplashScreenActivity.this,
                                "登陆失败请重新登陆", Toast.LENGTH_LONG).show();
                        Intent intent = new Intent(SplashScreenActivity.this,
                                LoginActivity.class);
                        startActivity(intent);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(SplashScreenActivity.this,
                            "登陆失败请重新登陆", Toast.LENGTH_LONG).show();
                    Intent intent = new Intent(SplashScreenActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                }

            } else {
                Toast.makeText(SplashScreenActivity.this,
                        "连接错误", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(SplashScreenActivity.this,
                        LoginActivity.class);
                startActivity(intent);
            }

        }

    }

    /**
     * Prints the sender ids of user and group offline messages from the broadcast; an absent array
     * is skipped.
     */
    private BroadcastReceiver offlineMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String[] offlineMessageId = intent
                    .getStringArrayExtra("fromuser");
            String[] groupMsgId = intent.getStringArrayExtra("fromgroup");
            if (offlineMessageId != null) {
                for (String from : offlineMessageId) {
                    System.out.println("收到user离线消息："
                            + from);

                }
            }
            if (groupMsgId != null) {
                for (String from : groupMsgId) {
                    System.out.println("收到group离线消息："
                            + from);

                }
            }

        }
    };

}
