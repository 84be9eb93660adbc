/*
 * Hosts one embedded activity at a time inside a container view and switches it when a tab button
 * is clicked. Subclasses supply the container and register each button through initRadioBtn, which
 * sends the button's clicks to this object's onClick. Their click handling then calls
 * setContainerView to swap in the chosen activity's window.
 */
package com.obbero.helpbuild.view.homepage;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

/**
 * 底部标签页：每个标签的 Activity 显示在 getContainer() 里
 */
@SuppressWarnings("deprecation")
public abstract class AbstractTabHost extends ActivityGroup implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This runs inside onCreate, so any views it looks up by id must already be reachable
		// through findViewById at this point.
		initRadioBtns();
	}

	/** 放标签页内容的容器 */
	protected abstract ViewGroup getContainer();

	/** 为每个标签调用 initRadioBtn */
	protected abstract void initRadioBtns();

	protected void initRadioBtn(int viewId) {
		findViewById(viewId).setOnClickListener(this);
	}

	/** 在容器里显示标签 id 的 Activity */
	protected void setContainerView(String id, Class<? extends Activity> activity) {
		ViewGroup container = getContainer();
		// Clearing the container first keeps only the newly started activity's decor view in it.
		container.removeAllViews();
		Intent intent = new Intent(this, activity);
		container.addView(getLocalActivityManager().startActivity(id, intent).getDecorView(),
				new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}
}
