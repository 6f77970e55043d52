/*
 * Tests score submission in classic mode against the ScoreloopManagerSingleton stub, with
 * Robolectric shadows capturing each activity the game starts and feeding its result back. A
 * successful submit leads through the result overlay and the leaderboard back to the menu. A
 * failed one shows a network notice instead. The menu's scores icon opens the leaderboard for the
 * mode saved as LastGameLevel.
 */
package com.brirato.BlockTransformers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.scoreloop.client.android.ui.LeaderboardsScreenActivity;
import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;
import com.scoreloop.client.android.ui.ShowResultOverlayActivity;

import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

public class ScoresTest extends GameTestBase {

	@Test
	public void aSubmittedScoreShowsTheResultThenTheLeaderboardThenTheMenu() {
		ClassicScene game = startClassic("mMedium");
		playUntilGameOver();
		// The stub answers its next submission as submitted; without this call it answers with
		// failure.
		ScoreloopManagerSingleton.get().setSubmitStatus(1);
		tap((CCSprite) get(game, "mGoSubmit"));
		// The stub posts its answer to the main looper, so the test must idle before the observer
		// runs.
		idle(0.1);
		// Medium classic is saved as level 1, the same number later passed as the leaderboard's
		// "mode" extra.
		assertEquals("1", setting("LastGameLevel"));

		IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(ShowResultOverlayActivity.class.getName(), overlay.intent.getComponent().getClassName());
		// Returning RESULT_OK from the overlay is what makes the game start the leaderboard next.
		shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_OK, null);
		IntentForResult board = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(LeaderboardsScreenActivity.class.getName(), board.intent.getComponent().getClassName());
		assertEquals(1, board.intent.getIntExtra("mode", -1));
		shadowOf(activity).receiveResult(board.intent, Activity.RESULT_OK, null);
		// Closing the leaderboard sends the game back to MenuScene after a short transition.
		idle(1.1);
		assertEquals(MenuScene.class, running().getClass());
	}

	@Test
	public void aFailedSubmitShowsTheNetworkNotice() {
		// No submit status is set, so the stub answers with failure and an IOException.
		ClassicScene game = startClassic("mEasy");
		playUntilGameOver();
		tap((CCSprite) get(game, "mGoSubmit"));
		idle(0.1);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(notice.isShowing());
		assertEquals("Network unavailable", shadowOf(notice).getTitle());
		// The earliest dialog must already be closed, so another dialog was shown and dismissed
		// before the notice appeared.
		assertFalse(ShadowAlertDialog.getShownDialogs().get(0).isShowing());
	}

	@Test
	public void theScoresIconOpensTheLeaderboardOfTheLastSubmittedMode() {
		// The setting is written before launch so the menu reads it on start.
		setting("LastGameLevel", "6");
		launch();
		tap(menu("mScores"));
		// The icon uses a plain start, not one for a result, unlike the post-game flow.
		Intent board = shadowOf(activity).getNextStartedActivity();
		assertEquals(LeaderboardsScreenActivity.class.getName(), board.getComponent().getClassName());
		assertEquals(6, board.getIntExtra("mode", -1));
	}
}
