/*
 * Drives the menu by taps and the back key and checks where each screen leads. It covers the game
 * view and banner at launch, the Classic and Raising start paths, and the stage list with locks,
 * stars and paging. It also covers back navigation between menu places and the help, share and
 * rate actions. Menu sprites are found with menu(), which reads a field of the running scene by
 * name, so the tests depend on those field names. Each idle waits out a scene or slide transition
 * before the next assert.
 */
package com.brirato.BlockTransformers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.RelativeLayout;

import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class MenuTest extends GameTestBase {

	@Test
	public void launchShowsTheMenuOverTheGameViewAndTheBanner() {
		launch();
		assertEquals(MenuScene.class, running().getClass());
		// The GL surface view is the layout's first child, with the banner view laid over it as
		// the second.
		RelativeLayout layout = activity.findViewById(R.id.myLayout);
		assertTrue(layout.getChildAt(0) instanceof CCGLSurfaceView);
		assertSame(Conf.adView, layout.getChildAt(1));
		// With no stored setting, sensitivity defaults to 30.
		assertEquals(30, Conf.sensitivityRatio);
	}

	@Test
	public void classicDifficultyStartsTheGameAtItsLevel() {
		setting("ShowTutorial", "false");
		launch();
		tap(menu("mClassic"));
		idle(0.3);
		// Advanced is expected to start game level 2 at falling level 7 and to register as the
		// open game.
		tap(menu("mAdvanced"));
		idle(1.2);
		assertEquals(ClassicScene.class, running().getClass());
		assertEquals(2, (int) get(running(), "mGameLevel"));
		assertEquals(7, (int) get(running(), "mLevel"));
		assertSame(running(), Conf.openGameMode);
	}

	@Test
	public void raisingGoesThroughTheSpeedScreen() {
		startRaisingMediumSpeed3();
		assertEquals(RaisingScene.class, running().getClass());
		assertEquals(5, (int) get(running(), "mGameLevel"));
		assertEquals(3, (int) get(running(), "mSpeedLevel"));
	}

	@Test
	public void stageListLocksStagesPastTheProgressAndTurnsPages() {
		setting("ShowTutorial", "false");
		// With this progress, stage 2 (slot 6) is unlocked and stage 3 (slot 5) is locked.
		setting("StageProgress", "0");
		setting("StageScores", "7");
		launch();
		tap(menu("mStage"));
		idle(0.3);
		CCSprite[] rows = get(running(), "mStageBtns");
		CCSprite[] locks = get(running(), "mStageLocks");
		CCLabelAtlas[] stars = get(running(), "mStageStars");
		CCLabelAtlas[] labels = get(running(), "mStageLbls");
		// the top row (slot 7) is stage 1
		assertEquals("01", labels[7].getString());
		assertEquals("22210", stars[7].getString());
		assertEquals("02  -----", labels[6].getString());
		assertFalse(locks[6].getVisible());
		assertTrue(locks[5].getVisible());

		// The list shows eight slots, so paging down moves the top slot from stage 1 to stage 9.
		tap(menu("mArrowDn"));
		idle(0.6);
		labels = get(running(), "mStageLbls");
		assertEquals("09", labels[7].getString());
		tap(menu("mArrowUp"));
		idle(0.6);

		rows = get(running(), "mStageBtns");
		// Tapping the locked row leaves the menu in place, while the unlocked stage 2 row opens
		// StageScene, where Stage.getStageNo() reports 1.
		tap(rows[5]);
		idle(1.2);
		assertEquals(MenuScene.class, running().getClass());
		tap(rows[6]);
		idle(1.2);
		assertEquals(StageScene.class, running().getClass());
		assertEquals(1, Stage.getStageNo());
	}

	@Test
	public void backKeyGoesBackOneScreenAtATime() {
		launch();
		float classicX = menu("mClassic").getPosition().x;
		tap(menu("mRaising"));
		idle(0.3);
		tap(menu("mEasy"));
		idle(0.3);
		// Leaving the speed screen slides the difficulty items 320 to the right of where they
		// were.
		float easyX = menu("mEasy").getPosition().x + 320;

		// Back from the speed screen returns to the difficulty place, with Classic still shifted
		// 320 to the left.
		activity.onBackPressed();
		idle(0.3);
		assertEquals(MenuScene.DIFFICULTY, ((MenuScene) running()).whichPlace);
		assertEquals(easyX, menu("mEasy").getPosition().x, 0.01);
		assertEquals(classicX - 320, menu("mClassic").getPosition().x, 0.01);

		activity.onBackPressed();
		idle(0.3);
		assertEquals(MenuScene.MAINMENU, ((MenuScene) running()).whichPlace);
		assertEquals(classicX, menu("mClassic").getPosition().x, 0.01);

		tap(menu("mStage"));
		idle(0.3);
		// From the stage list, back goes straight to the main menu.
		activity.onBackPressed();
		idle(0.3);
		assertEquals(MenuScene.MAINMENU, ((MenuScene) running()).whichPlace);
		assertEquals(classicX, menu("mClassic").getPosition().x, 0.01);
	}

	@Test
	public void helpShareAndRateFromTheMenu() {
		launch();
		tap(menu("mHelp"));
		idle(0.1);
		// Help opens an alert dialog that holds the layout_root view.
		AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(help.isShowing());
		assertTrue(help.findViewById(R.id.layout_root) != null);
		help.cancel();

		tap(menu("mShare"));
		// Share opens a chooser that wraps an ACTION_SEND intent.
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

		tap(menu("mStar"));
		// Rate opens the store page by a market URI.
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.brirato.BlockTransformers", rate.getDataString());
	}
}
