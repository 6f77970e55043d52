/*
 * Plays the classic game by touches and time: falling speed and controls, line scores with combos
 * and level rise, pause and resume, and game over with retry. Games come either from startClassic,
 * which walks the menu, or from restore with a built state. Setting BlockBOM.sRandom to a seeded
 * Random gives the same block sequence on every run. Touches use GL coordinates, and idle advances
 * the main looper so that scheduled game steps run before each assert.
 */
package com.brirato.BlockTransformers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Random;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCSprite;
import org.junit.Test;

public class ClassicGameTest extends GameTestBase {

	@Test
	public void blocksFallAndObeyTheControls() {
		// The fixed seed gives the same falling block on every run.
		BlockBOM.sRandom = new Random(3);
		ClassicScene game = startClassic("mEasy");
		Sink sink = get(game, "mSink");
		BlockT block = sink.currBlock;
		int y = block.mY;
		// 1.05 s is just over one fall step at level 1, so the block drops exactly one row.
		idle(1.05);
		assertEquals("one row a second at level 1", y - 1, block.mY);

		int x = block.mX;
		// A 35-unit drag to the right, made in four moves, is expected to shift the block one
		// column.
		drag(100, 300, 35, 0, 4, 0.05);
		assertEquals(x + 1, block.mX);

		int turns = block.mTurns;
		// A tap on the board turns the block right, and mTurns wraps around after 3.
		tap(100, 300);
		assertEquals((turns + 1) % 4, block.mTurns);

		int pattern = block.getPatternIdx();
		// An upward drag transforms the block into BlockBOM.getPatternIdx2 of its pattern. The
		// idle gives the change time to finish.
		drag(100, 200, 0, 90, 2, 0.02);
		idle(0.3);
		assertEquals(BlockBOM.getPatternIdx2(pattern), block.getPatternIdx());

		// Taps inside the HoldBlock area, offset from its origin in ViewHelper.layout.
		tap(ViewHelper.layout.get("HoldBlock").origin.x + 50, ViewHelper.layout.get("HoldBlock").origin.y + 30);
		assertSame(block, get(game, "mHoldBlock"));
		assertNotSame(block, sink.currBlock);

		BlockT falling = sink.currBlock;
		// The flick drops and locks the block: a new block comes in, the bottom row gets cells,
		// and the score becomes 20.
		flickDown();
		assertNotSame(falling, sink.currBlock);
		int cells = 0;
		for (int i = 0; i < 10; i++) {
			cells += sink.allBits[i][0] != null ? 1 : 0;
		}
		assertTrue(cells > 0);
		assertEquals(20, (int) get(game, "mScores"));
	}

	@Test
	public void clearedLinesScoreByLevelWithCombosAndRaiseTheLevel() {
		GameStateWrapper gsw = state(0, 1, 14, new int[] { 14, 2, 2 }, "###    ###", "###    ###", "#         ");
		gsw.lines = 9;
		ClassicScene game = restore(1, gsw);
		Sink sink = get(game, "mSink");

		flickDown();
		idle(0.5);
		// 20 for the drop plus 100 × level 1 for one line.
		assertEquals(20 + 100, (int) get(game, "mScores"));
		assertEquals(2, (int) get(game, "mLevel"));
		// The falling speed changes from 60, the value state stores, to 50 at level 2.
		assertEquals(50, (int) get(game, "mCurrFallingSpeed"));
		assertEquals("#         ", row(sink, 1));

		flickDown();
		idle(0.5);
		// second clear in a row: 100 x level 2, combo 2 x 50 x 1 line x level 2
		assertEquals(120 + 20 + 200 + 200, (int) get(game, "mScores"));
		// The glance label shows only the line points (200 + 200), not the 20 for the drop.
		assertEquals("+400", sink.glanceScore.getString());
		assertEquals(11, (int) get(game, "mLines"));
		assertEquals("#         ", row(sink, 0));
	}

	@Test
	public void pauseStopsTheGameAndResumeCountsDown() {
		ClassicScene game = startClassic("mEasy");
		Sink sink = get(game, "mSink");
		// Taps inside the Pause button's area from the layout table.
		tap(ViewHelper.layout.get("Pause").origin.x + 20, ViewHelper.layout.get("Pause").origin.y + 20);
		assertTrue(game.isGamePaused());
		int y = sink.currBlock.mY;
		idle(2);
		assertEquals(y, sink.currBlock.mY);

		// Resume starts a countdown: after 2 s the block has not moved, and after 4.5 s the game
		// runs and the block has fallen.
		tap(get(game, "mPsResume"));
		idle(2);
		assertEquals(y, sink.currBlock.mY);
		idle(2.5);
		assertFalse(game.isGamePaused());
		assertTrue(sink.currBlock.mY < y);

		// The first back press pauses the game. The second leaves to the menu but keeps the game
		// in Conf.openGameMode, so it can be continued.
		activity.onBackPressed();
		assertTrue(game.isGamePaused());
		activity.onBackPressed();
		idle(1.1);
		assertEquals(MenuScene.class, running().getClass());
		assertSame(game, Conf.openGameMode);
	}

	@Test
	public void gameOverShowsTheOverlayKeepsTheBestScoreAndRetries() {
		// A stored best of 5 for game level 3 is low enough that any played game beats it.
		setting("BestScore3", "5");
		ClassicScene game = startClassic("mDifficult");
		playUntilGameOver();
		// Game over clears the open game, so the menu has nothing to continue.
		assertNull(Conf.openGameMode);
		int scores = get(game, "mScores");
		assertTrue(scores > 5);
		assertEquals(String.valueOf(scores), setting("BestScore3"));
		assertTrue(((CCLayer) get(game, "mGoLayer")).isTouchEnabled());
		assertEquals("- Classic : DIFFICULT -", ((org.cocos2d.nodes.CCLabelAtlas) get(game, "mGoDifficulty")).getString());

		// Retry builds a new ClassicScene at the same game level, 3.
		tap((CCSprite) get(game, "mGoRetry"));
		idle(1.2);
		assertEquals(ClassicScene.class, running().getClass());
		assertNotSame(game, running());
		assertEquals(3, (int) get(running(), "mGameLevel"));
	}

	private static String row(Sink sink, int y) {
		StringBuilder sb = new StringBuilder();
		for (int x = 0; x < 10; x++) {
			sb.append(sink.allBits[x][y] == null ? ' ' : '#');
		}
		return sb.toString();
	}
}
