/*
 * Checks the raising mode on games restored from states built by raising(). A row rises under the
 * board when a block locks after the raising timer has run out. A shake explodes lines by spending
 * score at 500 points a line. row renders one board row as '#' and ' ', and BoardRulesTest uses it
 * too.
 */
package com.brirato.BlockTransformers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class RaisingTest extends GameTestBase {

	private static GameStateWrapper raising(int raisingCount, int scores, String... rows) {
		GameStateWrapper gsw = state(4, 1, 14, new int[] { 14, 14, 14 }, rows);
		gsw.speedLevel = 1;
		gsw.currRaisingSpeed = 1100;
		gsw.raisingCount = raisingCount;
		gsw.scores = scores;
		return gsw;
	}

	@Test
	public void aRowRisesWhenABlockLocksAfterTheBubbleTimerRanOut() {
		// A count of 120 is low, so the timer runs out during the 2.5 s wait and the second locked
		// block brings up a row.
		RaisingScene game = (RaisingScene) restore(2, raising(120, 0, "#         "));
		SinkR sink = get(game, "mSink");
		flickDown();
		idle(0.5);
		assertEquals("#  ####   ", row(sink, 0));

		idle(2.5);
		flickDown();
		idle(0.5);
		assertEquals("   ####   ", row(sink, 2));
		assertEquals("#  ####   ", row(sink, 1));
		assertEquals(9, row(sink, 0).replace(" ", "").length());
		assertTrue("the timer restarts", (int) get(game, "mRaisingCount") > 1000);
		// Two drops at 20 points each; rising rows add no score.
		assertEquals(40, (int) get(game, "mScores"));
	}

	@Test
	public void aShakeExplodesLinesAt500PointsALine() {
		RaisingScene game = (RaisingScene) restore(2, raising(1100, 1300, "# # # # # ", " # # # # #", "##   ##   "));
		SinkR sink = get(game, "mSink");
		// A y reading of 30 m/s^2 counts as a shake.
		accelerate(0, 30, 9.8f);
		idle(2);
		// 1300 − 300 = 1000 spent, so two lines explode at 500 each. One more line remains, but
		// the 300 left is too little for it.
		assertEquals(300, (int) get(game, "mScores"));
		assertEquals(1, sink.numberOfLinesToExplode(20));

		accelerate(0, 30, 9.8f);
		idle(2);
		assertEquals("not enough points for a line", 300, (int) get(game, "mScores"));
		assertEquals(1, sink.numberOfLinesToExplode(20));
	}

	static String row(Sink sink, int y) {
		StringBuilder sb = new StringBuilder();
		for (int x = 0; x < 10; x++) {
			sb.append(sink.allBits[x][y] == null ? ' ' : '#');
		}
		return sb.toString();
	}
}
