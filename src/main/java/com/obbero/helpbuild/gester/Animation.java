/*
 * Per-frame step contract: update advances the view and returns whether to continue.
 */
package com.obbero.helpbuild.gester;

public interface Animation {

	public boolean update(GestureImageView view, long duration);
}
