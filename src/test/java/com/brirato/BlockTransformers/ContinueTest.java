/*
 * Checks that a classic game left open survives a stopped and destroyed activity. A fresh launch
 * shows the menu's continue item, which brings back the same board, falling block, score and game
 * level. The continued game starts paused and falls again after resume and its countdown.
 */
package com.brirato.BlockTransformers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.cocos2d.nodes.CCSprite;
import org.junit.Test;

public class ContinueTest extends GameTestBase {

	@Test
	public void anOpenGameIsKeptAcrossLaunchesAndContinued() {
		// The seed fixes the blocks, so the saved state is the same on every run.
		BlockBOM.sRandom = new Random(5);
		ClassicScene game = startClassic("mMedium");
		flickDown();
		idle(0.5);
		flickDown();
		idle(0.5);
		// Takes a snapshot of the sink through saveState, to compare with the restored game.
		GameStateWrapper before = new GameStateWrapper();
		((Sink) get(game, "mSink")).saveState(before);
		int scores = get(game, "mScores");

		// Stopping the activity stores the open game. Mode "1" is the classic mode, the same value
		// restore uses for classic states.
		controller.pause().stop().destroy();
		assertEquals("1", setting("CurrGameMode"));

		launch();
		assertEquals(MenuScene.class, running().getClass());
		CCSprite continueItem = (CCSprite) menu("mContinue");
		// With a game stored, the continue item is expected to sit at x below 320.
		assertTrue(continueItem.getPosition().x < 320);
		tap(continueItem);
		idle(1.1);
		ClassicScene restored = (ClassicScene) running();
		assertNotSame(game, restored);
		assertTrue(restored.isGamePaused());
		GameStateWrapper after = new GameStateWrapper();
		Sink sink = get(restored, "mSink");
		sink.saveState(after);
		assertArrayEquals(before.sinkBits, after.sinkBits);
		assertEquals(before.currBlock, after.currBlock);
		assertEquals(scores, (int) get(restored, "mScores"));
		assertEquals(1, (int) get(restored, "mGameLevel"));

		tap((CCSprite) get(restored, "mPsResume"));
		// 3.5 s covers the countdown; a further 1.5 s gives the block time to fall.
		idle(3.5);
		assertFalse(restored.isGamePaused());
		int y = sink.currBlock.mY;
		idle(1.5);
		assertTrue(sink.currBlock.mY < y);
	}
}
