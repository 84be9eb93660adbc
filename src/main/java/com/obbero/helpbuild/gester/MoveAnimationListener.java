/*
 * Receives the x and y displacement for each move-animation step.
 */
package com.obbero.helpbuild.gester;

public interface MoveAnimationListener {
		
	public void onMove(float deltaX, float deltaY);

}
