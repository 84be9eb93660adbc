/*
 * Shows a paged feed of contacts' news items in a pull-to-refresh XListView. A refresh asks for
 * page 1 under mRequestId and clears the list before appending the reply. Refreshes come from a
 * pull, from becoming visible, from onStart and from returning from a detail screen. Load-more
 * raises page and asks under mMoreLoadId, then appends the reply. onRequestFinished tells the two
 * apart by id and rolls page back when a load-more fails or returns nothing. A spinner dialog is
 * shown before each request and dismissed when the reply is handled, both posted to the UI thread.
 */
package com.obbero.helpbuild.view.contacts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obbero.helpbuild.R;
import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.datadroid.manager.PoCRequestManager;
import com.obbero.helpbuild.netError.NetworkErrorLog;
import com.obbero.helpbuild.util.LogUtil;
import com.obbero.helpbuild.util.ToastUtil;
import com.obbero.helpbuild.view.adapter.DynamicAdapter;
import com.obbero.helpbuild.view.main.ArticleDetailActivity;
import com.obbero.helpbuild.view.model.UserInfoBean;
import com.obbero.helpbuild.view.myview.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import net.tsz.afinal.FinalBitmap;

public class DynamicFragment extends Fragment implements PoCRequestManager.OnRequestFinishedListener,
		XListView.IXListViewListener, DynamicAdapter.MyClicker {
	private View view;
	private XListView lv_content;
	private FinalBitmap fb;
	private DynamicAdapter adapter;
	private int mRequestId;
	/**
	 * One-based number of the last page requested.
	 */
	private int page;
	private PoCRequestManager mRequestManager;
	private ArrayList arrayList;
	private String id, token;
	private int mMoreLoadId;
	private String lat, lng;
	/**
	 * Reset to null by dismissDialog, so showWaitDialog knows when to build a new dialog.
	 */
	protected ProgressDialog waitDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mRequestManager = PoCRequestManager.from(getActivity());
		mRequestManager.addOnRequestFinishedListener(this);
		view = inflater.inflate(R.layout.contacts_dynamic, null);
		fb = FinalBitmap.create(getActivity());
		lv_content = (XListView) view.findViewById(R.id.lv_content);
		lv_content.setXListViewListener(this);
		lv_content.setPullLoadEnable(true);
		lv_content.setPullRefreshEnable(true);
		page = 1;
		showWaitDialog();

		UserInfoBean.getUserInfo(getActivity());
		// Opening this feed marks the news unread flag as "0".
		UserInfoBean.action_no_read_info = "0";
		id = UserInfoBean.id;
		token = UserInfoBean.token;
		mRequestId = mRequestManager.contactsNewsList(id, UserInfoBean.lat, UserInfoBean.lng, token, page + "");
		Log.i("dsd", mRequestId + "");
		// The adapter holds this same list object, so the later clear and addAll calls followed by
		// notifyDataSetChanged update the screen.
		arrayList = new ArrayList<>();
		adapter = new DynamicAdapter(getActivity(), arrayList, this);
		lv_content.setAdapter(adapter);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// mRequestManager is null until onCreateView runs, so a visibility hint that arrives
		// earlier does not start a refresh.
		if (isVisibleToUser && mRequestManager != null) {
			onRefresh();
		}
	}

	@Override
	public void onRequestFinished(int requestId, int resultCode, Bundle payload) {
		Log.i("payload", payload + "");
		if (resultCode == -1) {
			stopXlistview();
			// A failed load-more undoes the page++ made in onLoadMore.
			if (mMoreLoadId == requestId) page--;
			if (payload != null) {
				int errorType = payload.getInt("com.foxykeep.datadroid.extras.error", -1);
				NetworkErrorLog.networkErrorOperate(getActivity(), errorType);
				dismissDialog();
			} else {
				dismissDialog();
				Toast.makeText(getActivity(), "服务器出错！", Toast.LENGTH_SHORT).show();
			}
		} else {
			Log.i("dsddsds", requestId + "");
			// Only the latest refresh id matches. If onStart and setUserVisibleHint both refresh,
			// the first reply's id has been overwritten and that reply is ignored.
			if (mRequestId == requestId) {
				int state = payload.getInt("state");
				Log.i("1", "1");
				stopXlistview();
				if (state == 1) {
					dismissDialog();
					// The list is cleared before checking the reply, so an empty first page leaves
					// an empty list.
					arrayList.clear();
					ArrayList lst = payload.getParcelableArrayList("list");
					Log.i("lst", lst + "");
					if (lst != null && lst.size() > 0) {
						arrayList.addAll(lst);
						adapter.notifyDataSetChanged();
					} else {
						adapter.notifyDataSetChanged();
						ToastUtil.makeLongText(getActivity(), "没有更多数据");
					}
				} else {
					dismissDialog();
					Toast.makeText(getActivity(), "网络连接超时，请检查网络", Toast.LENGTH_SHORT).show();
				}
			} else if (mMoreLoadId == requestId) {
				int state = payload.getInt("state");
				stopXlistview();
				if (state == 1) {
					dismissDialog();
					ArrayList newlist = payload.getParcelableArrayList("list");
					if (newlist != null && newlist.size() > 0) {
						arrayList.addAll(newlist);
						adapter.notifyDataSetChanged();
					} else {
						// An empty extra page undoes the page++ in onLoadMore, so the next pull asks
						// for the same page again.
						page--;
						ToastUtil.makeLongText(getActivity(), "没有更多数据");
					}
				} else {
					// A load-more whose state is not 1 also moves page back, so a retry asks for
					// the same page.
					page--;
					dismissDialog();
					Toast.makeText(getActivity(), "网络连接超时，请检查网络", Toast.LENGTH_SHORT).show();
				}
			}

		}
	}

	/**
	 * Both indicators are stopped whichever action started the request.
	 */
	public void stopXlistview() {
		lv_content.stopLoadMore();
		lv_content.stopRefresh();
	}

	@Override
	public void onRefresh() {
		// Example: after pages 1–3 are loaded, a refresh asks for page 1 and its reply replaces
		// the list; the next load-more then asks for page 2.
		page = 1;
		showWaitDialog();
		mRequestId = mRequestManager.contactsNewsList(id, UserInfoBean.lat, UserInfoBean.lng, token, page + "");
	}

	@Override
	public void onLoadMore() {
		// The page number goes up before the reply arrives; an empty or failed load moves it back.
		page++;
		showWaitDialog();
		mMoreLoadId = mRequestManager.contactsNewsList(id, UserInfoBean.lat, UserInfoBean.lng, token, page + "");
	}

	@Override
	public void onStart() {
		super.onStart();
		onRefresh();
	}

	@Override
	public void onDestroy() {
		mRequestManager.removeOnRequestFinishedListener(this);
		super.onDestroy();
	}

	@Override
	public void myClick(View v, int position) {
		switch (position) {
		case 1:
			// The tag is the row's HashMap. The "creator_id" value is sent as news_id, and the
			// "id" value is sent under newpp_idd1.
			HashMap map = (HashMap) v.getTag();
			Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
			DemoApplication.ishaoyoua = "is";
			String news_id = map.get("creator_id") + "";
			String add_time = map.get("add_time") + "";
			intent.putExtra("add_time", add_time);
			intent.putExtra("news_id", news_id);
			intent.putExtra("userlog", map.get("pic") + "");
			intent.putExtra("newpp_idd1", map.get("id") + "");
			intent.putExtra("isfriend", "is");
			startActivityForResult(intent, 100);
			break;

		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// As with the friend screen, the feed reloads page 1 only when the returned intent is
		// non-null.
		if (data != null) {
			switch (requestCode) {
			case 100:
				page = 1;
				showWaitDialog();
				mRequestId = mRequestManager.contactsNewsList(id, UserInfoBean.lat, UserInfoBean.lng, token, page + "");
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	public void showWaitDialog() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// A dialog is built only when none is showing, so back-to-back calls do not stack
				// dialogs.
				if (waitDialog == null || !waitDialog.isShowing()) {
					waitDialog = new ProgressDialog(getActivity());
					waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					waitDialog.setCanceledOnTouchOutside(false);
					ImageView sign = new ImageView(getActivity());
					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					sign.setLayoutParams(layoutParams);
					Animation operatingAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate);
					sign.startAnimation(operatingAnim);
					operatingAnim.start();
					sign.setImageResource(R.drawable.loading);
					waitDialog.show();
					// Setting the content after show() replaces the default spinner layout with
					// the rotating loading image.
					waitDialog.setContentView(sign);
					LogUtil.i("waitDialong.......");
				}
			}
		});
	}

	public void dismissDialog() {
		getActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (waitDialog != null && waitDialog.isShowing()) {
					waitDialog.dismiss();
					// Clearing the reference lets the next showWaitDialog build a fresh dialog.
					waitDialog = null;
				}
			}
		});
	}

}
