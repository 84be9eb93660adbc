/*
 * Receives fling displacement for each frame, then one completion call.
 */
package com.obbero.helpbuild.gester;

public interface FlingAnimationListener {

	public void onMove(float deltaX, float deltaY);

	public void onComplete();
}
