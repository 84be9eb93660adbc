/*
 * Activity whose onCreate only inflates the activity_phone_contactlist layout; it keeps no other
 * state.
 */
package com.obbero.helpbuild;

import android.app.Activity;
import android.os.Bundle;

public class PhoneContactlist extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phone_contactlist);
	}

}
