package com.obbero.helpbuild.gester;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An ImageView whose picture first fits the view; two fingers zoom it (from the fitted size up to
 * MAX_ZOOM times that), one finger moves it and a fling lets it glide on (FlingAnimation). A
 * picture wider or taller than the view keeps its edges at the view's edges; a smaller one stays
 * centred. While the picture can still move sideways it keeps the drag from a parent ViewPager.
 */
public class GestureImageView extends ImageView {

	/**
	 * A multiple of fitScale: a 1000×500 picture in a 500×500 view fits at 0.5, so zoom stops at
	 * 2.5.
	 */
	private static final float MAX_ZOOM = 5f;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private float fitScale;
	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;
	private FlingAnimation flingAnimation;
	private boolean flinging;
	private long lastFrame;

	public GestureImageView(Context context) {
		super(context);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public GestureImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// Applied as a ratio so the scale lands on target: 0.5 with factor 1.2 posts 1.2;
				// at the cap the ratio is 1.
				float target = Math.max(fitScale, Math.min(fitScale * MAX_ZOOM, scale * detector.getScaleFactor()));
				matrix.postScale(target / scale, target / scale, detector.getFocusX(), detector.getFocusY());
				keepInView();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops a running fling at its next frame.
				flinging = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				if (!scaleDetector.isInProgress()) {
					// Skipped mid-pinch so the pan does not fight the focus-point scale.
					matrix.postTranslate(-distanceX, -distanceY);
					keepInView();
				}
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				flingAnimation.setVelocityX(velocityX);
				flingAnimation.setVelocityY(velocityY);
				flinging = true;
				lastFrame = SystemClock.uptimeMillis();
				post(flingStep);
				return true;
			}
		});
		flingAnimation = new FlingAnimation();
		flingAnimation.setListener(new FlingAnimationListener() {
			@Override
			public void onMove(float deltaX, float deltaY) {
				matrix.postTranslate(deltaX, deltaY);
				keepInView();
			}

			@Override
			public void onComplete() {
				flinging = false;
			}
		});
	}

	/** One frame of the fling; it posts the next until the animation ends or a touch stops it. */
	private final Runnable flingStep = new Runnable() {
		@Override
		public void run() {
			if (flinging) {
				long now = SystemClock.uptimeMillis();
				// Real elapsed time, since postDelayed can run late.
				flinging = flingAnimation.update(GestureImageView.this, now - lastFrame);
				lastFrame = now;
				if (flinging) {
					postDelayed(this, 16);
				}
			}
		}
	};

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Before layout, including a call from the superclass constructor while matrix is still
		// unassigned, fit returns at its size check; onLayout fits later.
		fit();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			fit();
		}
	}

	/** Scales the picture to fit the view, centred. */
	private void fit() {
		Drawable d = getDrawable();
		// A drawable with no intrinsic size reports -1 and leaves the matrix untouched.
		if (d == null || getWidth() == 0 || getHeight() == 0 || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
			return;
		}
		// 1000×500 into 400×800: min(0.4, 1.6) = 0.4 gives 400×200, centred 300 px from the top.
		fitScale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
		matrix.setScale(fitScale, fitScale);
		keepInView();
	}

	private float getScale() {
		matrix.getValues(values);
		// Only uniform scales are applied, so X stands for both.
		return values[Matrix.MSCALE_X];
	}

	private RectF getImageRect() {
		Drawable d = getDrawable();
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(rect);
		return rect;
	}

	/** Moves the picture back so that it covers the view where it is larger, and centres it where smaller. */
	private void keepInView() {
		RectF rect = getImageRect();
		float dx = 0, dy = 0;
		if (rect.width() <= getWidth()) {
			dx = (getWidth() - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < getWidth()) {
			dx = getWidth() - rect.right;
		}
		if (rect.height() <= getHeight()) {
			dy = (getHeight() - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < getHeight()) {
			dy = getHeight() - rect.bottom;
		}
		matrix.postTranslate(dx, dy);
		// Every matrix change must end here to be drawn.
		setImageMatrix(matrix);
	}

	/** A ViewPager asks this before it takes a drag: true while the picture can still move that way. */
	@Override
	public boolean canScrollHorizontally(int direction) {
		if (getDrawable() == null || fitScale == 0) {
			return false;
		}
		RectF rect = getImageRect();
		// One pixel of slack for float rounding lets a picture resting at an edge hand the drag to
		// the pager.
		return direction < 0 ? rect.left < -1 : rect.right > getWidth() + 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null || fitScale == 0) {
			return super.onTouchEvent(event);
		}
		// A second finger means a pinch: the pager must not turn the page meanwhile.
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		scaleDetector.onTouchEvent(event);
		// Scale first, so isInProgress is current when onScroll runs; true keeps the gesture
		// coming here.
		gestureDetector.onTouchEvent(event);
		return true;
	}
}
