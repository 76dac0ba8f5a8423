/*
 * Builds a minimal BleController activity under Robolectric and checks its title bar. The centre
 * shows the text set in initAfterCreate. A click on the right text's container reaches
 * onRightClick exactly once, and a click on the left area makes the activity finish.
 */
package com.example.nplibrary.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.example.nplibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import obronix.common.base.BleController;

/** The title bar of controller_root: left area goes back, right area reaches onRightClick. */
@RunWith(RobolectricTestRunner.class)
public class BaseControllerTest {

	/**
	 * Public and static so Robolectric can create it as an activity.
	 */
	public static class TitledUI extends BleController {
		int rightClicks;

		@Override
		public int loadLayout() {
			// The test only looks at the title bar, so a platform layout serves as content.
			return android.R.layout.simple_list_item_1;
		}

		@Override
		public void initAfterCreate() {
			initTitleTxt(null, R.string.app_name, "OK");
			initTitleIcon(R.mipmap.icon_back, 0);
		}

		@Override
		public void onRightClick(View view) {
			rightClicks++;
		}
	}

	@Test
	public void titleBarClicksReachTheirHandlers() {
		TitledUI ui = Robolectric.buildActivity(TitledUI.class).setup().get();
		assertEquals(ui.getString(R.string.app_name), ((TextView) ui.findViewById(R.id.centerText)).getText().toString());

		// The click is taken by the right text's parent, not by the TextView itself.
		View right = (View) ui.findViewById(R.id.rightText).getParent();
		assertTrue(right.performClick());
		assertEquals(1, ui.rightClicks);

		View left = ui.findViewById(R.id.leftLayout);
		assertEquals(View.VISIBLE, left.getVisibility());
		assertTrue(left.performClick());
		// A finishing activity shows that the left area's click led to finish.
		assertTrue(ui.isFinishing());
	}
}
