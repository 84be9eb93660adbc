/*
 * A MyDialog that stays open when the user taps outside it.
 */
package com.obbero.helpbuild.view.myview;

import android.content.Context;

/**
 * 登录时的等待框，点外面不会关掉
 */
public class LoginDialog extends MyDialog {

	public LoginDialog(Context context, int width, int height, int layout,
			int style) {
		super(context, width, height, layout, style);
		setCanceledOnTouchOutside(false);
	}
}
