/*
 * Shows one posted item in detail and lets the viewer act on it. onCreate reads the item id from
 * the launching intent, and initView binds the views and asks PoCRequestManager for the detail
 * only when the user id, token and item id are all non-empty. Each request method returns an int
 * id that is stored in a field. onRequestFinished compares the incoming requestId against those
 * fields to decide whether to fill the views, update the friend or favourite state, or close the
 * screen. Results are routed here only while the listener added in onResume is registered;
 * onDestroy removes it.
 */
package com.obbero.helpbuild.view.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.obbero.chat.db.DBUtils;
import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.chatuidemo.activity.AlertDialog;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager.OnRequestFinishedListener;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.BitmapUtil;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.ArticleDetailPicAdapter;
import com.obbero.helpbuild.view.main.db.NewsItem;
import com.obbero.helpbuild.view.mine.OtherInfoActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.myview.MyGridView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

/**
 * 文章详情页面Activity
 *
 */
public class ArticleDetailActivity extends Activity implements OnClickListener,
		OnRequestFinishedListener {
	// 返回按钮

	private PopupWindow pw;
	/**
	 * Back button; its own listener finishes the activity without setting a result.
	 */
	private ImageView rl_black;

	/**
	 * Id of the detail request; stays 0 when initView skips the request.
	 */
	private int mRequestId;
	private int mSetFriendRequestId;
	/**
	 * Image loader created in initView; it loads the avatar and the background and is handed to
	 * the picture adapter.
	 */
	private FinalBitmap fb;
	// 头像
	private ImageView user_logo_iv;

	// 昵称
	private TextView user_name_tv;

	// 职业
	private TextView user_company_tv;

	// 职务
	private TextView duty_tv;

	// 内容
	private TextView content_tv;

	private MyGridView pic_gridview;
	/**
	 * Same object as getIntent(); it is read only for the optional "add_time" extra.
	 */
	private Intent bigIntent;
	// 会员和企业会员标识
	private ImageView iv_qi_logo;
	private ImageView iv_xin_logo;
	/**
	 * Stays null when the intent has no "add_time" extra, in which case add_time_tv shows empty
	 * text.
	 */
	private String add_time;

	/**
	 * "1" selects the expired wording and the gray clock icon for out_time_tv.
	 */
	private String is_out;
	private String out_time;
	/**
	 * Taken from the "newpp_idd1" extra and used for the detail, favourite and comment-screen
	 * calls.
	 */
	private String news_id;
	private TextView add_time_tv;

	// 昵称
	private TextView user_name_twotv;
	// 距离（KM）
	private TextView km_tv;

	// 过期时间
	private TextView out_time_tv;
	private ImageView mohu_bj;
	// 时间前面的图标
	private ImageView time_icon;
	// 点击底部菜单图标
	private ImageView comment_btn, share_btn;

	/**
	 * Rebuilt from the "pic" list on every successful detail response.
	 */
	private ArticleDetailPicAdapter adapter;
	private ArrayList pic_list;
	private ImageView shouchang_iv;
	private TextView delete_news_tv;
	private PoCRequestManager mRequestManager;
	/**
	 * token is first read from UserInfoBean and then replaced by the "token" entry of the
	 * "login_sp" preferences, which is "" when absent.
	 */
	private String id, token;
	private String lat, lng;
	private RelativeLayout rl_one;

	/**
	 * Chat account from "hx_phone"; it is null until the detail response arrives, which is why
	 * adding a friend asks the user to retry.
	 */
	private String addphone;
	private int mDeleteNewsId;
	/**
	 * Creator id from the detail response; removing a friend deletes the local recent-chat record
	 * under this id.
	 */
	private String fid;
	private TextView tv_add_friend;
	private TextView del_friend;
	private ProgressDialog progressDialog;
	private int mQuxiaoshouchangID;
	private int mShouChangId;
	/**
	 * True only when the server flag is neither "0" nor "1"; the add-friend button then removes
	 * the friend instead of adding one.
	 */
	private boolean isFriend;
	/**
	 * True unless is_enshrine is "0"; it chooses between the set and unset favourite requests.
	 */
	private boolean isShouChang;
	/**
	 * Item text, later used as the share title and text.
	 */
	private String content;
	private String flag;
	private Platform plat;
	private String is_vip, is_business_vip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because a window feature cannot be requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.article_detail);
		// When the application-wide flag is "is", the add-friend button is hidden and the flag is
		// reset so it affects only this opening; the detail response can make the button visible
		// again.
		if (!DemoApplication.ishaoyoua.equals("")) {
			if (DemoApplication.ishaoyoua.equals("is")) {

				findViewById(R.id.tv_add_friend).setVisibility(View.INVISIBLE);
				DemoApplication.ishaoyoua = "";

			}
		}

		news_id = getIntent().getStringExtra("newpp_idd1");
		Log.i("1", news_id);
		// Serialized item that is passed on to OtherInfoActivity as "personal".
		item = (NewsItem) getIntent().getSerializableExtra("newsitem");
		Log.e(">>>>>", "分享问题");
		initView();
		Log.e(">>>>>", "分享问题");

	}

	private static final String FILE_NAME = "/share_hb_pic.jpg";
	public static String TEST_IMAGE;

	@SuppressLint("SdCardPath")
	private void initView() {
		// The sharing SDK is initialised here so that the platform lookups in share() work later.
		ShareSDK.initSDK(this);
		// Sets TEST_IMAGE before any share can read it.
		initImagePath();
		fb = FinalBitmap.create(this);
		mRequestManager = PoCRequestManager.from(this);
		bigIntent = getIntent();
		if (bigIntent.hasExtra("add_time")) {
			add_time = bigIntent.getStringExtra("add_time");
		}

		rl_black = (ImageView) findViewById(R.id.back_btdsdsan);
		rl_black.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		mohu_bj = (ImageView) findViewById(R.id.wzxq_fl_immohu);
		comment_btn = (ImageView) findViewById(R.id.comment_btn);
		pic_gridview = (MyGridView) findViewById(R.id.gridview1);
		time_icon = (ImageView) findViewById(R.id.time_icon);
		user_logo_iv = (ImageView) findViewById(R.id.user_logo_iv);
		user_name_tv = (TextView) findViewById(R.id.user_name_tv);
		user_company_tv = (TextView) findViewById(R.id.user_company_tv);
		duty_tv = (TextView) findViewById(R.id.duty_tv);
		content_tv = (TextView) findViewById(R.id.content_tv);
		user_name_twotv = (TextView) findViewById(R.id.user_name_twotv);
		out_time_tv = (TextView) findViewById(R.id.out_time_tv);
		km_tv = (TextView) findViewById(R.id.km_tv);
		tv_add_friend = (TextView) findViewById(R.id.tv_add_friend);
		shouchang_iv = (ImageView) findViewById(R.id.shouchang_iv);
		delete_news_tv = (TextView) findViewById(R.id.delete_news_tv);
		add_time_tv = (TextView) findViewById(R.id.add_time_tv);
		// 会员和企业会员标识
		iv_qi_logo = (ImageView) findViewById(R.id.iv_qi_logo);
		iv_xin_logo = (ImageView) findViewById(R.id.iv_xin_logo);

		// These five views route to the onClick switch; the back button keeps its own listener.
		comment_btn.setOnClickListener(this);
		delete_news_tv.setOnClickListener(this);
		shouchang_iv.setOnClickListener(this);
		user_logo_iv.setOnClickListener(this);
		tv_add_friend.setOnClickListener(this);
		// Loads the saved login into UserInfoBean's static fields, which are read on the next
		// lines.
		UserInfoBean.getUserInfo(this);
		id = UserInfoBean.id;
		token = UserInfoBean.token;
		SharedPreferences sp_token = getSharedPreferences("login_sp", Context.MODE_PRIVATE);
		token = sp_token.getString("token", "");

		// The detail is requested only if all three values are non-empty; otherwise the views keep
		// their layout defaults.
		if (!StringUtil.isEmpty(id)) {
			if (!StringUtil.isEmpty(token)) {
				if (!StringUtil.isEmpty(news_id)) {

					mRequestId = mRequestManager.newsDetail(id,
							UserInfoBean.lat, UserInfoBean.lng,
							getIntent().getStringExtra("newpp_idd1"), token);
				}
			}
		}

		add_time_tv.setText(add_time);
		Log.i("fsdfgfdgdg", mRequestId + "");
	}

	/**
	 * Dispatches taps by view id; most branches send a request whose result is handled later in
	 * onRequestFinished.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Before the detail response, the name, logo and phone extras are still null. The "fid"
		// extra comes from the "news_id" intent extra, not from the fid field.
		case R.id.user_logo_iv:
			Intent otherInfoIntent = new Intent(this, OtherInfoActivity.class);
			otherInfoIntent.putExtra("personal", item);
			otherInfoIntent.putExtra("fid", getIntent().getStringExtra("news_id"));
			otherInfoIntent.putExtra("name", user_name);
			otherInfoIntent.putExtra("userlog", user_logo);
			otherInfoIntent.putExtra("phone", addphone);
			startActivity(otherInfoIntent);
			break;
		case R.id.delete_news_tv:
			if (!StringUtil.isEmpty(id)) {
				if (!StringUtil.isEmpty(token)) {
					if (!StringUtil.isEmpty(getIntent().getStringExtra(
							"newpp_idd1"))) {

						// The returned id lets onRequestFinished recognise the delete result.
						mDeleteNewsId = mRequestManager.deleteNews(id, token,
								getIntent().getStringExtra("newpp_idd1"));
					}
				}
			}
			break;

		case R.id.tv_add_friend:
			// 已是好友时删除好友，否则加好友
			if (isFriend) {
				if (!StringUtil.isEmpty(id)) {
					if (!StringUtil.isEmpty(token)) {
						if (!StringUtil.isEmpty(getIntent().getStringExtra(
								"news_id"))) {

							mUnsetFriendRequestId = mRequestManager
									.unSetFriend(id, token, getIntent()
											.getStringExtra("news_id"));
						}
					}
				}
				DBUtils dbUtils = DBUtils.getInstance(this);
				dbUtils.deleteRecentlyRecord(fid);
				// Broadcast so that any registered chat-list receiver can reload.
				Intent intent = new Intent("update_chat_list");
				sendBroadcast(intent);
				finish();
			} else {

				// addphone is filled only by a successful detail response, so an earlier tap shows
				// the retry toast.
				if (addphone == null || addphone.equals("")) {
					Toast.makeText(this, "请稍后再试", Toast.LENGTH_LONG).show();
					return;
				}
				SharedPreferences sp_username = getSharedPreferences(
						"password_sp", Context.MODE_PRIVATE);
				// The viewer's own phone number from the "password_sp" preferences, "" when
				// missing.
				String uname = sp_username.getString("phone", "");
				// 对方是自己时提示不能添加自己
				if (uname.equals(addphone)) {
					Log.i("1", "1");

					String str = getResources().getString(
							R.string.not_add_myself);
					startActivity(new Intent(ArticleDetailActivity.this,
							AlertDialog.class).putExtra("msg", str));
					return;
				}

				// 加好友时调用添加联系人接口
				try {
					progressDialog = new ProgressDialog(this);
					String stri = getResources().getString(
							R.string.Is_sending_a_request);
					progressDialog.setMessage(stri);
					progressDialog.setCanceledOnTouchOutside(false);
					progressDialog.show();
					String s = getResources().getString(
							R.string.Add_a_friend);
					// The chat contact request runs on the calling thread. If it throws
					// EaseMobException, the server setFriend request below is skipped and the
					// catch block reports the failure.
					EMContactManager.getInstance().addContact(addphone, s);
					if (!StringUtil.isEmpty(id)) {
						if (!StringUtil.isEmpty(token)) {
							if (!StringUtil.isEmpty(getIntent().getStringExtra(
									"news_id"))) {

								mSetFriendRequestId = mRequestManager
										.setFriend(id, token, getIntent()
												.getStringExtra("news_id"));
							}
						}
					}

					// The dialog closes as soon as both calls return; the server's verdict arrives
					// later through onRequestFinished.
					progressDialog.dismiss();
					Toast.makeText(this, "已发送请求", Toast.LENGTH_LONG).show();

				} catch (EaseMobException e) {
					e.printStackTrace();
					progressDialog.dismiss();
					Toast.makeText(this, "添加好友失败", Toast.LENGTH_LONG).show();

				}
			}
			break;

		case R.id.shouchang_iv:
			// The icon does not change here; it flips only when the server answers with state 1.
			if (isShouChang) {

				if (!StringUtil.isEmpty(id)) {
					if (!StringUtil.isEmpty(token)) {
						if (!StringUtil.isEmpty(news_id)) {

							mQuxiaoshouchangID = mRequestManager
									.unSetEnshrine(id, token, news_id);
						}
					}
				}
			} else {
				if (!StringUtil.isEmpty(id)) {
					if (!StringUtil.isEmpty(token)) {
						if (!StringUtil.isEmpty(news_id)) {

							mShouChangId = mRequestManager.setEnshrine(id,
									token, news_id);

						}
					}
				}
			}
			break;
		// Passes the out-time and distance text as currently displayed, so these are layout
		// defaults if the detail has not arrived yet; nothing opens when news_id is empty.
		case R.id.comment_btn:
			// 点击评论按钮
			Intent intent = new Intent(ArticleDetailActivity.this,
					ArticleCommentDetailActivity.class);
			if (!StringUtil.isEmpty(news_id)) {
				intent.putExtra("news_id", news_id);
				intent.putExtra("out_time", out_time_tv.getText() + "");
				intent.putExtra("km", km_tv.getText() + "");

				startActivity(intent);
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Builds a full-screen popup with four share targets. Each target looks up a platform by name,
	 * fills ShareParams, shares, and dismisses the popup.
	 */
	private void share() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View menuView = inflater
				.inflate(R.layout.share, null, true);
		pw = new PopupWindow(menuView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		pw.setContentView(menuView);
		// ARGB colour giving a translucent black backdrop behind the menu.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		pw.setBackgroundDrawable(dw);
		pw.setOutsideTouchable(false);
		pw.setWidth(LayoutParams.MATCH_PARENT);
		pw.setHeight(LayoutParams.MATCH_PARENT);
		pw.setFocusable(true);
		pw.showAsDropDown(menuView);
		// The animation style is set after showing, so the update() call that follows is what
		// applies it.
		pw.setAnimationStyle(R.style.PopupAnimation);
		pw.update();

		RelativeLayout weiboLayout = (RelativeLayout) menuView
				.findViewById(R.id.share_weibo_layout);
		RelativeLayout weixinLayout = (RelativeLayout) menuView
				.findViewById(R.id.shareweixin_friend_circle);
		RelativeLayout weixinfriendLayout = (RelativeLayout) menuView
				.findViewById(R.id.share_wxfriend_layout);
		RelativeLayout rl_qzone = (RelativeLayout) menuView
				.findViewById(R.id.rl_qzone);
		weiboLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				plat = ShareSDK.getPlatform("SinaWeibo");
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setText(content + " http://www.buildsite.example");

				// Points to the file written by initImagePath; this is null if writing that file
				// failed.
				sp.imagePath = TEST_IMAGE;
				plat.SSOSetting(true);

				plat.share(sp);
				pw.dismiss();

			}
		});
		rl_qzone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.i("1", "2");
				plat = ShareSDK.getPlatform("QZone");

				Log.i("3", "3");
				// SinaWeibo.ShareParams serves as the parameter container here too; the title,
				// title URL, site and site URL fields carry the QZone page data.
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				sp.setTitle(content);
				/** QZone独有 标题的URL */
				sp.setTitleUrl("http://www.buildsite.example");
				/** QZone独有如网站描述等 */
				sp.setSite(content);
				/** QZone独有 网站的地址 */
				sp.setSiteUrl("http://www.buildsite.example");
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setText("帮筑，互帮互助，共筑未来 ");

				sp.imagePath = TEST_IMAGE;
				plat.share(sp);
				pw.dismiss();

			}

		});

		weixinLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				plat = ShareSDK.getPlatform("WechatMoments");
				// The callbacks are posted through DemoApplication.handler so the toasts run on
				// that handler's thread. onComplete posts an empty runnable, so a successful share
				// shows nothing.
				plat.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						DemoApplication.handler.post(new Runnable() {
							public void run() {

								Toast.makeText(ArticleDetailActivity.this,
										"分享错误", Toast.LENGTH_SHORT).show();

							}

						});

					}

					@Override
					public void onComplete(Platform arg0, int arg1,
							HashMap<String, Object> arg2) {
						DemoApplication.handler.post(new Runnable() {
							public void run() {
							}

						});
					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
						DemoApplication.handler.post(new Runnable() {
							public void run() {

								Toast.makeText(ArticleDetailActivity.this,
										"取消分享", Toast.LENGTH_SHORT).show();
							}

						});

					}

				});
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setTitle(content);
				sp.setText("帮筑，互帮互助，共筑未来");
				sp.setUrl("http://www.buildsite.example");
				// The WeChat targets send the launcher icon as bitmap data instead of the
				// TEST_IMAGE file path.
				sp.setImageData(BitmapUtil.readBitMap(ArticleDetailActivity.this,
						R.drawable.ic_launcher));
				plat.share(sp);
				pw.dismiss();

			}
		});
		weixinfriendLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Same flow as the moments target, but sent to a single chat through the "Wechat"
				// platform.
				plat = ShareSDK.getPlatform("Wechat");

				plat.setPlatformActionListener(new PlatformActionListener() {

					@Override
					public void onError(Platform arg0, int arg1, Throwable arg2) {
						DemoApplication.handler.post(new Runnable() {
							public void run() {

								Toast.makeText(ArticleDetailActivity.this,
										"分享错误", Toast.LENGTH_SHORT).show();

							}

						});

					}

					@Override
					public void onComplete(Platform arg0, int arg1,
							HashMap<String, Object> arg2) {
						DemoApplication.handler.post(new Runnable() {
							public void run() {
							}

						});
					}

					@Override
					public void onCancel(Platform arg0, int arg1) {
						DemoApplication.handler.post(new Runnable() {
							public void run() {

								Toast.makeText(ArticleDetailActivity.this,
										"取消分享", Toast.LENGTH_SHORT).show();
							}

						});

					}

				});
				SinaWeibo.ShareParams sp = new SinaWeibo.ShareParams();
				sp.setShareType(Platform.SHARE_WEBPAGE);
				sp.setTitle(content);
				sp.setText("帮筑，互帮互助，共筑未来");
				sp.setUrl("http://www.buildsite.example");
				sp.setImageData(BitmapUtil.readBitMap(ArticleDetailActivity.this,
						R.drawable.ic_launcher));
				plat.share(sp);
				pw.dismiss();

			}
		});

	}

	/**
	 * Chooses external storage when it is mounted and its directory exists, and the app files
	 * directory otherwise.
	 */
	private void initImagePath() {
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getApplication().getFilesDir().getAbsolutePath()
						+ FILE_NAME;
			}
			File file = new File(TEST_IMAGE);
			// The icon is written only when the file is missing, so an existing file at this path
			// is shared as it is.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				// JPEG at quality 100, compressed directly into the file.
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			t.printStackTrace();
			TEST_IMAGE = null;
		}
	}

	@Override
	protected void onResume() {
		// The listener is added on every resume and removed only in onDestroy.
		mRequestManager.addOnRequestFinishedListener(this);
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	/**
	 * Id of the unSetFriend request, compared in onRequestFinished.
	 */
	private int mUnsetFriendRequestId;
	private NewsItem item;
	private String user_logo;
	private String user_name;
	private String user_city;
	private String user_company;
	private String duty;
	private String km;
	private String is_enshrine;

	/**
	 * resultCode -1 means the request failed. Otherwise each stored id is checked in its own if
	 * block, and state 1 in the payload means success.
	 */
	@Override
	public void onRequestFinished(int requestId, int resultCode,
			final Bundle payload) {
		if (resultCode == -1) {
			if (payload != null) {
				// The error code comes from the request library's extras key and defaults to -1
				// when absent.
				int error = payload
						.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						error);
			} else {
				Toast.makeText(this, "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {

			// Only a state 1 detail response fills the screen; any other state shows the server's
			// message.
			if (mRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					fid = payload.getString("creator_id");
					pic_list = payload.getParcelableArrayList("pic");
					adapter = new ArticleDetailPicAdapter(this, pic_list, fb);
					pic_gridview.setAdapter(adapter);
					is_out = payload.getString("is_out");
					out_time = payload.getString("out_time");
					is_enshrine = payload.getString("is_enshrine");
					flag = payload.getString("flag");
					user_logo = payload.getString("user_logo");
					// An empty avatar URL falls back to the app icon for both the avatar and the
					// background.
					if (user_logo != null && !user_logo.equals("")) {

						fb.display(user_logo_iv, user_logo);

						fb.display(mohu_bj, user_logo);
					} else {
						user_logo_iv.setImageResource(R.drawable.appicon);
						mohu_bj.setImageResource(R.drawable.appicon);
					}
					user_name = payload.getString("user_name");
					addphone = payload.getString("hx_phone");
					user_city = payload.getString("user_city");
					user_company = payload.getString("user_company");
					km = payload.getString("km");
					duty = payload.getString("duty");
					content = payload.getString("content");
					is_vip = payload.getString("is_vip");
					duty_tv.setText(user_company);
					user_company_tv.setText(user_city);
					// 如果位置是负1,说明没有经纬度,显示0.01km,否则显示距离并取二位小数

					if (km.equals("-1")) {
						km_tv.setText("0.01km");
					} else {
						double d_km = Float.parseFloat(km);
						Log.i("dsds", "" + d_km);
						DecimalFormat df = new DecimalFormat("0.00 ");
						String d_kmTwo = df.format(d_km);
						if (d_kmTwo.contains("-")) {
							d_kmTwo = d_kmTwo.replace("-", "");
						}
						km_tv.setText(d_kmTwo + "km");
					}
					is_business_vip = payload.getString("is_business_vip");
					// 会员和企业会员标识
					if ("1".equals(is_vip)) {

						iv_xin_logo.setVisibility(View.VISIBLE);
					} else {

						iv_xin_logo.setVisibility(View.INVISIBLE);
					}

					if ("1".equals(is_business_vip)) {

						iv_qi_logo.setVisibility(View.VISIBLE);
					} else {

						iv_qi_logo.setVisibility(View.INVISIBLE);
					}
					user_name_tv.setText(user_name);
					content_tv.setText(content);

					user_name_twotv.setText(user_name);
					// For example, is_out "1" with out_time "3" shows three days overdue, and any
					// other value shows three days left.
					if ("1".equals(is_out)) {
						out_time_tv.setText("已过期" + out_time + "天");
						time_icon.setBackgroundResource(R.drawable.gray_clock);
					} else {
						out_time_tv.setText(out_time + "天后过期");
						time_icon.setBackgroundResource(R.drawable.main_sj1paixu);
					}
					// flag用来判断是不是好友关系
					Log.i("flag", "" + flag);
					// "0" hides add-friend and shows delete. "1" offers adding. Any other value,
					// including null, offers removal and leaves the delete button's visibility
					// unchanged.
					if ("0".equals(flag)) {
						tv_add_friend.setVisibility(View.INVISIBLE);
						delete_news_tv.setVisibility(View.VISIBLE);
						isFriend = false;
					} else if ("1".equals(flag)) {

						tv_add_friend.setVisibility(View.VISIBLE);
						tv_add_friend.setText("加好友");
						delete_news_tv.setVisibility(View.INVISIBLE);
						isFriend = false;
					} else {
						tv_add_friend.setVisibility(View.VISIBLE);
						tv_add_friend.setText("删除好友");
						isFriend = true;
					}
					// 是否收藏
					if ("0".equals(is_enshrine)) {
						isShouChang = false;
						shouchang_iv.setImageResource(R.drawable.no_zan_icon);
					} else {
						isShouChang = true;
						shouchang_iv.setImageResource(R.drawable.zan_icon);
					}

				} else {
					Toast.makeText(this, payload.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			}

			// Only reports the server's answer to setFriend; isFriend is not changed here.
			if (mSetFriendRequestId == requestId) {
				// 加好友请求
				Log.i("ddghhh", "" + payload);
				if (payload.getInt("state") == 1) {

					Toast.makeText( this, "已发送，等待对方确认 ^_^",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(this, payload.getString("message"),
							Toast.LENGTH_SHORT).show();
				}

			}

			// On success the button turns back into an add-friend button.
			if (mUnsetFriendRequestId == requestId) {
				// 取消好友关系
				if (payload.getInt("state") == 1) {

					Toast.makeText(this, "取消成功", Toast.LENGTH_SHORT).show();
					isFriend = false;
					tv_add_friend.setText("加好友");
				} else {
					Toast.makeText(this, payload.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			}
			if (mShouChangId == requestId) {

				if (payload.getInt("state") == 1) {

					Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT).show();

					isShouChang = true;
					shouchang_iv.setImageResource(R.drawable.zan_icon);
				} else {
					Toast.makeText(this, payload.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			}
			if (mQuxiaoshouchangID == requestId) {
				if (payload.getInt("state") == 1) {

					Toast.makeText(this, "取消收藏成功", Toast.LENGTH_SHORT).show();
					isShouChang = false;
					shouchang_iv.setImageResource(R.drawable.no_zan_icon);
				} else {
					Toast.makeText(this, payload.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			}
			// A successful delete returns result code 100 to the caller, broadcasts
			// "com.helpbuild.updatemain" and closes the screen.
			if (mDeleteNewsId == requestId) {
				if (payload.getInt("state") == 1) {

					Toast.makeText(this, "删除成功", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent();
					// 数据是使用Intent返回
					// 设置返回数据
					setResult(100, intent);
					Intent intentmain = new Intent("com.helpbuild.updatemain");
					sendBroadcast(intentmain);
					finish();
				} else {
					Toast.makeText(this, payload.getString("message"),
							Toast.LENGTH_SHORT).show();
				}
			}

		}
	}
}
