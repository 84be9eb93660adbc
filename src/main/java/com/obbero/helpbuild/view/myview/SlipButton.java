/*
 * A two-state switch drawn as a rounded track with a white knob on the left when off and on the
 * right when on. Lifting a finger toggles the state through performClick, which redraws the view
 * and reports the new state to the listener. setCheck changes the state and redraws without
 * notifying.
 */
package com.obbero.helpbuild.view.myview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 开关按钮：点一下切换开/关并通知OnChangedListener；setCheck只设状态不通知
 */
public class SlipButton extends View {

	private static final int COLOR_ON = 0xff3399ff;
	private static final int COLOR_OFF = 0xffcccccc;
	private static final int COLOR_KNOB = 0xffffffff;

	private boolean nowChoose = false;
	private OnChangedListener changedListener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SlipButton(Context context) {
		super(context);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlipButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 50x28 dp, but resolveSize lets an exact or smaller size from the
		// parent win.
		setMeasuredDimension(
				resolveSize((int) (50 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		// A corner radius of half the height gives a pill shape. The knob is 2 px smaller than
		// that radius, so a rim of track colour shows around it.
		float r = h / 2f;
		paint.setColor(nowChoose ? COLOR_ON : COLOR_OFF);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(COLOR_KNOB);
		float cx = nowChoose ? w - r : r;
		canvas.drawCircle(cx, r, r - 2, paint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			performClick();
		}
		// Returning true for every action keeps the gesture coming to this view, so any ACTION_UP
		// toggles the switch, even after the finger has moved.
		return true;
	}

	@Override
	public boolean performClick() {
		// super runs first, so any OnClickListener and the click sound run before the state flips;
		// such a listener still sees the old state.
		super.performClick();
		nowChoose = !nowChoose;
		invalidate();
		if (changedListener != null) {
			changedListener.OnChanged(nowChoose);
		}
		return true;
	}

	public void setCheck(boolean isChecked) {
		nowChoose = isChecked;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener l) {
		changedListener = l;
	}

	public interface OnChangedListener {
		void OnChanged(boolean CheckState);
	}
}
