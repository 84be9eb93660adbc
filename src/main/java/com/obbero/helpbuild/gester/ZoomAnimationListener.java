/*
 * Receives each zoom step's scale and anchor point, then a completion call.
 */
package com.obbero.helpbuild.gester;

public interface ZoomAnimationListener {

	public void onZoom(float scale, float animX, float animY);

	public void onComplete();
}
