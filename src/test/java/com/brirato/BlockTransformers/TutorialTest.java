/*
 * Tests the tutorial, which runs before the first classic game and returns to the menu when
 * stepped back from its first step. The test taps to rotate a block, steps to the last step, and
 * shakes. A shake clears four rows, counted with nonEmptyRows over the tutorial's 10 x 20 sink.
 * The last step leads into a medium classic game and turns the tutorial off for later games.
 */
package com.brirato.BlockTransformers;

import static org.junit.Assert.assertEquals;

import org.cocos2d.types.CGRect;
import org.junit.Test;

public class TutorialTest extends GameTestBase {

	/**
	 * Taps the centre of a named layout rectangle.
	 */
	private void tapArea(String name) {
		CGRect area = ViewHelper.layout.get(name);
		tap(area.origin.x + area.size.width / 2, area.origin.y + area.size.height / 2);
	}

	/**
	 * Counts rows that hold at least one cell; the break stops a row from being counted more than
	 * once.
	 */
	private static int nonEmptyRows(Sink sink) {
		int rows = 0;
		for (int y = 0; y < 20; y++) {
			for (int x = 0; x < 10; x++) {
				if (sink.allBits[x][y] != null) {
					rows++;
					break;
				}
			}
		}
		return rows;
	}

	@Test
	public void theTutorialComesBeforeTheFirstGameAndLeadsIntoIt() {
		launch();
		tap(menu("mClassic"));
		idle(0.3);
		tap(menu("mMedium"));
		idle(1.2);
		TutorialScene tutorial = (TutorialScene) running();
		assertEquals(1, (int) get(tutorial, "mTutorialId"));
		BlockT block = tutorial.mSink.currBlock;
		int turns = block.mTurns;
		tap(100, 300);
		// A tap turns the falling block a quarter turn, wrapping mod 4: from 3 turns it goes to 0.
		assertEquals((turns + 1) % 4, block.mTurns);

		// Seven taps on the next area step the tutorial from 1 to 8.
		for (int step = 2; step <= 8; step++) {
			tapArea("GoNextArea");
		}
		assertEquals(8, (int) get(tutorial, "mTutorialId"));
		int rows = nonEmptyRows(tutorial.mSink);
		// A strong shake at step 8 clears exactly four rows, as the check after the wait shows.
		accelerate(0, 30, 9.8f);
		idle(2.5);
		assertEquals(rows - 4, nonEmptyRows(tutorial.mSink));

		tapArea("GoNextArea");
		idle(1.2);
		assertEquals(ClassicScene.class, running().getClass());
		// Medium maps to game level 1, the tutorial's onward game.
		assertEquals(1, (int) get(running(), "mGameLevel"));
		assertEquals("false", setting("ShowTutorial"));

		// back to the menu (during the countdown back goes to the menu), and the next game goes straight in
		activity.onBackPressed();
		idle(1.1);
		tap(menu("mClassic"));
		idle(0.3);
		tap(menu("mEasy"));
		idle(1.2);
		// With ShowTutorial now "false", this second game skips the tutorial.
		assertEquals(ClassicScene.class, running().getClass());
	}

	@Test
	public void goingBackFromTheFirstStepReturnsToTheMenu() {
		launch();
		tap(menu("mTutorial"));
		idle(1.2);
		// At the first step the previous area leaves the tutorial for the menu.
		tapArea("GoPrevArea");
		idle(1.2);
		assertEquals(MenuScene.class, running().getClass());
	}
}
