/*
 * A Dialog built from a layout resource and a style, centred in the window, with a width and
 * height given in dp.
 */
package com.obbero.helpbuild.view.myview;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * 用布局和样式建的居中对话框，宽高以dp给出
 */
public class MyDialog extends Dialog {

	public MyDialog(Context context, int width, int height, int layout,
			int style) {
		super(context, style);
		setContentView(layout);
		float density = context.getResources().getDisplayMetrics().density;
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// dp is converted to px by density: 300 dp at density 2.0 gives 600 px, and the cast drops
		// any fraction.
		params.width = (int) (width * density);
		params.height = (int) (height * density);
		params.gravity = Gravity.CENTER;
		window.setAttributes(params);
	}
}
