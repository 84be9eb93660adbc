/*
 * Callbacks reporting touch points, position changes and scale changes.
 */
package com.obbero.helpbuild.gester;

public interface GestureImageViewListener {

	public void onTouch(float x, float y);

	public void onPosition(float x, float y);

	public void onScale(float scale);

}
