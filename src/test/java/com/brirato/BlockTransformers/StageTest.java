/*
 * Tests stage mode: passing a stage, scoring from time left, keeping only the best score, failing,
 * retrying and restarting, and submitting to the stage leaderboard. The startStage helper turns
 * off the tutorial, opens the stage menu, taps one stage button, and waits through the transition
 * before returning the running StageScene. Scores and progress are read back from the
 * "StageScores" and "StageProgress" settings as comma-separated lists.
 */
package com.brirato.BlockTransformers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.scoreloop.client.android.ui.ScoreloopManagerSingleton;

import org.cocos2d.nodes.CCLabelAtlas;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class StageTest extends GameTestBase {

	private StageScene startStage(int slot) {
		// Without this the first game goes to the tutorial scene rather than the stage.
		setting("ShowTutorial", "false");
		launch();
		tap(menu("mStage"));
		idle(0.3);
		tap(((CCSprite[]) get(running(), "mStageBtns"))[slot]);
		// The same 1.2 + 3.5 second wait as elsewhere, after which the running scene is cast to
		// StageScene.
		idle(1.2 + 3.5);
		return (StageScene) running();
	}

	@Test
	public void clearingTheTargetCellsPassesTheStageAndOpensTheNext() {
		StageScene game = startStage(7);
		assertEquals(0, Stage.getStageNo());
		// stage 1: one I fills the gap of the bottom row, one cell right of where it starts
		drag(100, 300, 35, 0, 4, 0.05);
		flickDown();
		idle(4);
		assertNull(Conf.openGameMode);
		assertTrue(((CCSprite) get(game, "mStageClear")).getVisible());
		assertEquals("22222", ((CCLabelAtlas) get(game, "mYourScoreLabel")).getString());
		// The pass stores 10 as the first entry of the scores list, for stage 0; progress stays
		// "0".
		assertEquals("10", setting("StageScores"));
		assertEquals("0", setting("StageProgress"));

		// The next-stage button starts stageNo 1 in a new StageScene.
		tap((CCSprite) get(game, "mNextStage"));
		idle(1.2);
		assertEquals(StageScene.class, running().getClass());
		assertEquals(1, Stage.getStageNo());
	}

	@Test
	public void starsComeFromTheTimeLeftAndOnlyABetterScoreIsKept() {
		// A saved score of 7 for stage 0 sets up the case where the new result is worse.
		setting("StageScores", "7");
		GameStateWrapper gsw = state(8, 1, 14, new int[] { 14, 14, 14 }, "#T##    T#");
		gsw.stageNo = 0;
		gsw.remainSec = 30;
		// "1,3" is the state string a fresh stage 0 saves after its opening draws, as RulesTest
		// shows.
		gsw.stageStateStr = "1,3";
		gsw.currFallingSpeed = 60;
		// Mode 3 is the stage game mode saved as "CurrGameMode".
		StageScene game = (StageScene) restore(3, gsw);
		drag(100, 300, 35, 0, 4, 0.05);
		flickDown();
		idle(4);
		// 30 of 60 seconds left: 5 points
		assertEquals("22100", ((CCLabelAtlas) get(game, "mYourScoreLabel")).getString());
		// 5 is below the saved 7, so the best label shows the old score and the setting keeps "7".
		assertEquals("22210", ((CCLabelAtlas) get(game, "mBestScoreLabel")).getString());
		assertEquals("7", setting("StageScores"));
	}

	@Test
	public void aFailedStageCanBeRetriedAndRestartedFromThePause() {
		// Progress is preset so the test can check that a failure leaves it unchanged.
		setting("StageProgress", "0");
		StageScene game = startStage(6);
		playUntilGameOver();
		assertTrue(((CCSprite) get(game, "mStageFailed")).getVisible());
		// A failed stage writes no score at all.
		assertNull(setting("StageScores"));
		assertEquals("0", setting("StageProgress"));

		tap((CCSprite) get(game, "mGoRetry"));
		idle(1.2 + 3.5);
		StageScene retried = (StageScene) running();
		// Retry builds a new StageScene for stageNo 1, the stage that button 6 started.
		assertNotSame(game, retried);
		assertEquals(1, Stage.getStageNo());

		// The tap lands 20 points inside the pause area's bottom-left corner.
		tap(ViewHelper.layout.get("Pause").origin.x + 20, ViewHelper.layout.get("Pause").origin.y + 20);
		assertTrue(((CCSprite) get(retried, "mRestart")).getVisible());
		tap((CCSprite) get(retried, "mRestart"));
		idle(1.2);
		// Restart from the pause also replaces the scene with a new StageScene.
		assertNotSame(retried, running());
		assertEquals(StageScene.class, running().getClass());
	}

	@Test
	public void submitSendsTheSumOfTheStarsToTheStageLeaderboard() {
		// Stage 0 holds 6 and stage 1 holds -1 before the pass that earns 10.
		setting("StageScores", "6,-1,4");
		StageScene game = startStage(7);
		drag(100, 300, 35, 0, 4, 0.05);
		flickDown();
		idle(4);
		ScoreloopManagerSingleton.get().setSubmitStatus(1);
		tap((CCSprite) get(game, "mGoSubmit"));
		idle(0.1);
		IntentForResult overlay = shadowOf(activity).getNextStartedActivityForResult();
		shadowOf(activity).receiveResult(overlay.intent, Activity.RESULT_OK, null);
		Intent board = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Stage results go to the leaderboard mode 8, which is also saved as LastGameLevel.
		assertEquals(8, board.getIntExtra("mode", -1));
		// Only stage 0's entry changes, from 6 to the better 10; the other entries stay as they
		// were.
		assertEquals("10,-1,4", setting("StageScores"));
		assertEquals("8", setting("LastGameLevel"));
	}
}
