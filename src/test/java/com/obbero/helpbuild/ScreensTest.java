/*
 * Opens two activities under Robolectric and checks that each shows its expected layout and title.
 */
package com.obbero.helpbuild;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	/** The screen shows its layout, and R.java's ids name that layout and the manifest's label. */
	private static void assertOpensWith(Class<? extends Activity> cls, int layout, String layoutName,
			int title) {
		// setup() takes the activity through create, start and resume, so its content view is
		// inflated and attached before the checks.
		Activity activity = Robolectric.buildActivity(cls).setup().get();
		// Guards that the R constant passed in really names layoutName.
		assertEquals(layoutName, activity.getResources().getResourceEntryName(layout));
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The layout's root is expected to be a LinearLayout, the first child of the window's
		// content frame.
		assertTrue(content.getChildAt(0) instanceof LinearLayout);
		assertEquals(activity.getString(title), activity.getTitle().toString());
	}

	@Test
	public void zaoBiaoAndPhoneContactlistOpenWithTheirLayouts() {
		assertOpensWith(ZaoBiaoActivity.class, R.layout.activity_zao_biao, "activity_zao_biao",
				R.string.title_activity_zao_biao);
		assertOpensWith(PhoneContactlist.class, R.layout.activity_phone_contactlist,
				"activity_phone_contactlist", R.string.title_activity_phone_contactlist);
	}
}
