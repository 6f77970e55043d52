/*
 * Checks the options screens and how Conf takes in their changes. The preference list shows stored
 * values and saves each click. The button layout list reorders by drag, toggles by tap and is
 * saved when the activity stops. A paused game rebuilds its touch buttons from changed settings
 * once the activity restarts. Settings are read back through setting or Conf.initPreferences.
 * touchList and rowY send touches at a row's vertical middle, in the list's own coordinates.
 */
package com.brirato.BlockTransformers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

public class OptionsTest extends GameTestBase {

	@Test
	public void optionsShowTheStoredValuesAndSaveEachChange() {
		// A stored ratio of 38 is expected to show as "Highest".
		setting("SensitivityRatio", "38");
		setting("MusicOn", "false");
		launch();
		tap(menu("mOptions"));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, intent).setup().get();
		PreferenceScreen screen = options.getPreferenceScreen();
		CheckBoxPreference music = (CheckBoxPreference) screen.getPreference(0);
		// Preferences are found by fixed positions 0, 7, 9 and 12, so reordering the XML breaks
		// these casts and asserts.
		ListPreference sensitivity = (ListPreference) screen.getPreference(7);
		assertFalse(music.isChecked());
		assertEquals("Highest", sensitivity.getSummary());
		// Preference 12 is disabled until the checkbox at 9 is checked.
		assertFalse(screen.getPreference(12).isEnabled());

		music.performClick(screen);
		sensitivity.performClick(screen);
		idle(0.1);
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		// Picking the first entry of the sensitivity list stores the ratio later read back as 22.
		shadowOf(list.getListView()).performItemClick(0);
		idle(0.1);
		((CheckBoxPreference) screen.getPreference(9)).performClick(screen);
		assertTrue(screen.getPreference(12).isEnabled());

		// The Conf fields are reset first, so the asserts after initPreferences prove the values
		// were reloaded from storage.
		Conf.musicOn = false;
		Conf.sensitivityRatio = 0;
		Conf.buttonModeEnabled = false;
		Conf.initPreferences();
		assertTrue(Conf.musicOn);
		assertEquals(22, Conf.sensitivityRatio);
		assertTrue(Conf.buttonModeEnabled);
		assertTrue(Conf.isTouchPreferenceChanged);
	}

	private static void touchList(ListView list, int action, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, action, 100, y, 0);
		list.dispatchTouchEvent(event);
		event.recycle();
	}

	private static int rowY(ListView list, int position) {
		// getChildAt counts only visible rows, so the first visible position is subtracted.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return (row.getTop() + row.getBottom()) / 2;
	}

	@Test
	public void theButtonLayoutReordersByDragTogglesByTapAndIsSavedOnStop() {
		launch();
		ActivityController<OptionsButtonActivity> controller = Robolectric.buildActivity(OptionsButtonActivity.class).setup().visible();
		ListView list = controller.get().getListView();

		// tap "rotate right" (row 2, off) on
		touchList(list, MotionEvent.ACTION_DOWN, rowY(list, 2));
		touchList(list, MotionEvent.ACTION_UP, rowY(list, 2));
		// drag "move left" (row 0) down to row 3
		int from = rowY(list, 0), to = rowY(list, 3);
		touchList(list, MotionEvent.ACTION_DOWN, from);
		for (int i = 1; i <= 6; i++) {
			// Six interpolated moves from row 0 toward row 3. populateItems after each move lets
			// the list lay out its rows mid-drag.
			touchList(list, MotionEvent.ACTION_MOVE, from + (to - from) * i / 6);
			shadowOf(list).populateItems();
		}
		touchList(list, MotionEvent.ACTION_UP, to);

		controller.pause().stop();
		// Each entry is an item number with T or F, in list order. Item 1 now sits at index 3,
		// after the drag.
		assertEquals("3T,4T,7T,1T,5F,6T,2T", setting("BtnLayout"));
		assertTrue(Conf.isTouchPreferenceChanged);
	}

	@Test
	public void theRunningGameTakesTheChangedControls() {
		ClassicScene game = startClassic("mEasy");
		tap(ViewHelper.layout.get("Pause").origin.x + 20, ViewHelper.layout.get("Pause").origin.y + 20);
		// The settings are changed while the game is paused. Setting isTouchPreferenceChanged lets
		// the restart cycle rebuild the touch layer with buttons.
		Conf.saveSetting("ButtonModeEnabled", "true");
		Conf.saveSetting("ButtonDelayTime", "300");
		Conf.saveSetting("ButtonRepeatTime", "100");
		Conf.initPreferences();
		Conf.isTouchPreferenceChanged = true;
		controller.pause().stop().restart().start().resume();
		tap((CCSprite) get(game, "mPsResume"));
		idle(3.5);

		TouchLayer touchLayer = get(game, "mTouchLayer");
		java.util.ArrayList<CCSprite> buttons = get(touchLayer, "mButtons");
		// In button mode the touch layer is expected to hold five buttons.
		assertEquals(5, buttons.size());
		Sink sink = get(game, "mSink");
		int x = sink.currBlock.mX;
		CCSprite moveLeft = buttons.get(0);
		// Pressing moves the block one column at once.
		touch(MotionEvent.ACTION_DOWN, moveLeft.getPosition().x + 10, moveLeft.getPosition().y + 10);
		assertEquals(x - 1, sink.currBlock.mX);
		// Held for 0.45 s: one move on press, one at 300 ms and one at 400 ms, so three columns in
		// all.
		idle(0.45);
		touch(MotionEvent.ACTION_UP, moveLeft.getPosition().x + 10, moveLeft.getPosition().y + 10);
		// repeats after 300 ms, then every 100 ms
		assertEquals(x - 3, sink.currBlock.mX);
	}
}
