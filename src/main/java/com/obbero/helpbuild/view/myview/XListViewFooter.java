/*
 * The load-more footer for XListView. It shows a hint text that is swapped for a progress spinner
 * while loading. The bottom margin of its content is the pull distance that XListView grows and
 * animates. hide and show collapse the content to zero height or restore it to wrap its content.
 */
package com.obbero.helpbuild.view.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbero.helpbuild.R;

/**
 * XListView的上拉加载更多的底部：提示文字和加载中的进度圈
 */
public class XListViewFooter extends LinearLayout {

	/**
	 * These states are shared with XListView: NORMAL is idle, READY means release to load, and
	 * LOADING means a request is pending.
	 */
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_LOADING = 2;

	private View mContentView;
	private View mProgressBar;
	private TextView mHintView;

	public XListViewFooter(Context context) {
		super(context);
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(context)
				.inflate(R.layout.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mContentView = moreView.findViewById(R.id.xlistview_footer_content);
		mProgressBar = moreView.findViewById(R.id.xlistview_footer_progressbar);
		mHintView = (TextView) moreView
				.findViewById(R.id.xlistview_footer_hint_textview);
	}

	public void setState(int state) {
		// LOADING shows only the spinner; the other states show only the hint.
		mHintView.setVisibility(state == STATE_LOADING ? View.INVISIBLE
				: View.VISIBLE);
		mProgressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE
				: View.INVISIBLE);
		// LOADING also sets the normal text, but the hint is hidden in that state.
		if (state == STATE_READY) {
			mHintView.setText(R.string.xlistview_footer_hint_ready);
		} else {
			mHintView.setText(R.string.xlistview_footer_hint_normal);
		}
	}

	public void setBottomMargin(int height) {
		// Negative values are dropped and the margin is left unchanged, so the footer never
		// shrinks below its resting margin.
		if (height < 0) {
			return;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		lp.bottomMargin = height;
		mContentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		// The casts require the content's parent in xlistview_footer to be a LinearLayout. The
		// margin is 0 at rest.
		return ((LinearLayout.LayoutParams) mContentView.getLayoutParams()).bottomMargin;
	}

	/** 关闭上拉加载时收起 */
	public void hide() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		// A zero height hides the hint and spinner, but the footer view itself stays in the list.
		lp.height = 0;
		mContentView.setLayoutParams(lp);
	}

	public void show() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContentView
				.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		mContentView.setLayoutParams(lp);
	}
}
