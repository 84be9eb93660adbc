/*
 * Callback interface that hands a handler the clicked View and an int position.
 */
package com.obbero.helpbuild;

import android.view.View;

public interface Myclick {
	void myClick(View v,int location);
}
