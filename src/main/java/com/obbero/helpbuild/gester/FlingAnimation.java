/*
 * Moves a view by a decaying fling. Each update reports one frame's displacement to the listener,
 * then shrinks the velocity by factor. It stops when both axes reach the threshold or below, and
 * onComplete follows that frame's final onMove.
 */
package com.obbero.helpbuild.gester;

public class FlingAnimation implements Animation {

	private float velocityX;
	private float velocityY;
	private float factor = .85f;
	private float threshold = 10;
	private FlingAnimationListener listener;

	@Override
	public boolean update(GestureImageView view, long duration) {
		// duration is divided by 1000, so duration 16 with velocityX 1000 gives deltaX 16.
		final float percentage = (float) duration / 1000;
		final float deltaX = velocityX * percentage;
		final float deltaY = velocityY * percentage;
		// Decay happens once per call, whatever the duration. 1000 becomes 850 and then 722.5.
		velocityX *= factor;
		velocityY *= factor;
		final boolean movingX = Math.abs(velocityX) > threshold;
		final boolean movingY = Math.abs(velocityY) > threshold;
		// It keeps running while either axis exceeds the threshold, so a fling along one axis
		// decays on that axis.
		final boolean moving = movingX || movingY;

		if (listener != null) {
			listener.onMove(deltaX, deltaY);
			if (!moving)
				listener.onComplete();
		}
		return moving;
	}

	public void setVelocityX(float velocityX) {
		this.velocityX = velocityX;
	}

	public void setVelocityY(float velocityY) {
		this.velocityY = velocityY;
	}

	public void setFactor(float factor) {
		this.factor = factor;
	}

	public void setListener(FlingAnimationListener listener) {
		this.listener = listener;
	}
}
