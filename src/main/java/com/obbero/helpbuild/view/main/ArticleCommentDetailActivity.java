/*
 * Shows one article with its comments and lets the signed-in user post a new comment. Setup reads
 * the article id and the distance and expiry labels from the launching intent, builds a list
 * header for the article text, and requests the comment list. The request manager later calls
 * onRequestFinished, which tells a list reply from a post reply by comparing request ids kept in
 * fields. A successful post clears the input and requests the list again, so the screen shows the
 * server's copy rather than a locally appended comment.
 */
package com.obbero.helpbuild.view.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.StringUtil;
import com.obbero.helpbuild.view.adapter.ArticleCommentDetailAdapter;
import com.obbero.helpbuild.view.model.UserInfoBean;

import java.util.ArrayList;

import net.tsz.afinal.FinalBitmap;

public class ArticleCommentDetailActivity extends Activity implements
		View.OnClickListener, PoCRequestManager.OnRequestFinishedListener {
	private LayoutInflater inflater;
	private Intent bigIntent;
	private String news_id;
	private String km;
	private String out_time;

	private EditText content_et;
	private ImageView comment_btn;
	private RelativeLayout rl_black;
	private ListView listview;

	private PoCRequestManager mRequestManager;
	private String id;
	private String token;
	/**
	 * Id of the latest comment-list request; it is overwritten each time the list is requested, so
	 * a reply to an older list request no longer matches.
	 */
	private int mRequestId;
	private View header_view;
	private String news_content;
	private TextView news_content_tv;
	private String creator_name;
	private TextView creator_name_tv;
	private String news_time;
	private TextView news_time_tv;
	private ArrayList list;
	private ArticleCommentDetailAdapter adapter;
	private InputMethodManager inputMethodManager;
	/**
	 * Id of the latest post request, matched in onRequestFinished to handle the reply to
	 * setComment.
	 */
	private int mSetCommentId;
	private FinalBitmap fb;
	private ImageView time_icon;
	private TextView tv_out_time;
	private TextView km_tv;
	private int mUnsetCommentId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		DemoApplication.getInstance().addActivity(this);
		setContentView(R.layout.article_comment_detail);
		initView();
	}

	private void initView(){
		fb = FinalBitmap.create(this);
		mRequestManager = PoCRequestManager.from(this);
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bigIntent = getIntent();
		// Each extra is read only when present; a missing one leaves its field null.
		if (bigIntent.hasExtra("news_id")) {
			news_id = bigIntent.getStringExtra("news_id");
		}
		if (bigIntent.hasExtra("km")) {
			km = bigIntent.getStringExtra("km");
		}
		if (bigIntent.hasExtra("out_time")) {
			out_time = bigIntent.getStringExtra("out_time");
		}
		header_view = inflater.inflate(
				R.layout.article_comment_detail_list_header, null);
		news_content_tv = (TextView) header_view
				.findViewById(R.id.news_content_tv);
		creator_name_tv = (TextView) header_view
				.findViewById(R.id.creator_name_tv);
		news_time_tv = (TextView) header_view.findViewById(R.id.news_time_tv);
		time_icon = (ImageView) header_view.findViewById(R.id.time_icon);
		tv_out_time = (TextView) header_view.findViewById(R.id.tv_out_time);
		km_tv = (TextView) header_view.findViewById(R.id.km_tv);
		rl_black = (RelativeLayout) findViewById(R.id.rl_black);
		listview = (ListView) findViewById(R.id.listView1);
		comment_btn = (ImageView) findViewById(R.id.comment_btn);
		content_et = (EditText) findViewById(R.id.content_et);
		comment_btn.setOnClickListener(this);
		// The header is added before the list gets any adapter, which older ListView versions
		// require; the adapter itself is only set once the comment list arrives.
		listview.addHeaderView(header_view);
		// After getUserInfo, the static id and token on UserInfoBean are copied into fields and
		// reused by every request this screen makes.
		UserInfoBean.getUserInfo(this);
		id = UserInfoBean.id;
		token = UserInfoBean.token;
		// No list is requested unless the user id, token and article id are all non-empty, in
		// which case the list shows only the header.
		if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)
				&& !StringUtil.isEmpty(news_id)) {
			mRequestId = mRequestManager.commentList(id, token, news_id);
		}
		rl_black.setOnClickListener(this);
		// The expiry label picks the clock icon: a text containing the expired marker gets the
		// gray clock, and anything else, including a missing label, gets the normal one.
		if (!StringUtil.isEmpty(out_time) && out_time.contains("已过期")) {
			time_icon.setBackgroundResource(R.drawable.gray_clock);
		} else {
			time_icon.setBackgroundResource(R.drawable.main_sj1paixu);
		}
		tv_out_time.setText(out_time);
		km_tv.setText(km);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_black:
			finish();
			break;
		case R.id.comment_btn:
			// Appending an empty string turns the Editable into a String for the emptiness check
			// and for the request.
			String content = content_et.getText() + "";
			if (StringUtil.isEmpty(content)) {
				Toast.makeText(ArticleCommentDetailActivity.this, "请输入评论内容", Toast.LENGTH_SHORT)
						.show();
				break;
			}
			if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)
					&& !StringUtil.isEmpty(news_id)) {
				mSetCommentId = mRequestManager.setComment(id, token, news_id,
						content);
			}
			break;
		default:
			break;
		}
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
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		// A result code of -1 marks a failed request; the payload's error type, defaulting to -1,
		// goes to the shared network error handler, and a missing payload gets a generic
		// server-error toast.
		if (resultCode == -1) {
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getApplicationContext(),
						errorType);
			} else {
				Toast.makeText(ArticleCommentDetailActivity.this, "服务器出错！",
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// The two id checks run independently, so a reply is handled by whichever request it
			// belongs to; state 1 in the payload marks success, and anything else shows the
			// server's message.
			if (mRequestId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					news_content = payload.getString("news_content");
					creator_name = payload.getString("creator_name");
					news_time = payload.getString("news_time");
					news_content_tv.setText(news_content);
					creator_name_tv.setText(creator_name);
					news_time_tv.setText(news_time);
					list = payload.getParcelableArrayList("comments");
					// A new adapter is built on every list reply, replacing the old one rather
					// than updating it.
					adapter = new ArticleCommentDetailAdapter(this, list,fb);
					listview.setAdapter(adapter);
				} else {
					Toast.makeText(ArticleCommentDetailActivity.this,
							payload.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			}
			if (mSetCommentId == requestId) {
				int state = payload.getInt("state");
				if (state == 1) {
					// On a successful post the keyboard is hidden and the input cleared before the
					// list is requested again; the new id replaces mRequestId so that reply fills
					// the refreshed list.
					inputMethodManager.hideSoftInputFromWindow(content_et.getWindowToken(), 0);
					Toast.makeText(ArticleCommentDetailActivity.this, "评论成功",
							Toast.LENGTH_SHORT).show();
					content_et.setText("");
					if (!StringUtil.isEmpty(id) && !StringUtil.isEmpty(token)
							&& !StringUtil.isEmpty(news_id)) {
						mRequestId = mRequestManager.commentList(id, token,
								news_id);
					}
				} else {
					Toast.makeText(ArticleCommentDetailActivity.this,
							payload.getString("message"), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}
}
