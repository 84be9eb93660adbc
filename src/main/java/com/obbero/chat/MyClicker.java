package com.obbero.chat;

import android.view.View;

/**
 * Click and long-click callback. RecentlyChatFragment treats the int as an action code.
 */
public interface MyClicker {
	public void myClick(View view, int position);
	
	public void myLongClick(View view, int position);
}
