/*
 * Base screen whose back method, wired from layouts, simply finishes the current activity.
 */
package com.obbero.helpbuild.chatuidemo.activity;

import android.app.Activity;
import android.view.View;

/**
 * 聊天界面的基类：标题栏的返回按钮（布局里 android:onClick="back"）
 */
public class BaseActivity extends Activity {

	/**
	 * 返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}
}
