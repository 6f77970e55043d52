/*
 * Tests the game's rules through the static Stage class, the saved game state, and the shake
 * listener. The first test selects stages and reads their cell bit indexes, time and speed. It
 * also draws blocks from each stage's block-set rules and round-trips the per-stage state string.
 * The second stops a raising game and a stage game and reads back the GameStateWrapper each writes
 * to the "GameState" setting. The third feeds accelerometer readings to a ShakeEventListener and
 * counts shakes.
 */
package com.brirato.BlockTransformers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;

import org.junit.Test;

public class RulesTest extends GameTestBase {

	@Test
	public void stagesParseTheirCellsBlockSetsAndSavedState() {
		launch();
		assertEquals(10, Stage.getTotalStage());
		// Stage holds the selected stage statically, so every later Stage call in this test reads
		// the stage chosen here.
		Stage.setStage(0);
		assertEquals(25, Stage.getBitIndex(1, 0));
		assertEquals(-1, Stage.getBitIndex(4, 0));
		assertEquals(60, Stage.getTotalSec());
		assertEquals(1, Stage.getSpeed());
		// "S3,14": three in order, then block 2 for ever
		assertEquals(14, Stage.getNextBlockIndex());
		// Serializing between draws does not move the sequence on: the next two draws still return
		// 14.
		assertEquals("0,1", Stage.serializeCurrState());
		assertEquals(14, Stage.getNextBlockIndex());
		assertEquals(14, Stage.getNextBlockIndex());
		assertEquals(2, Stage.getNextBlockIndex());

		// stage 8: "S1,15" then "R5,8,15", five drawn at random from 8 and 15
		Stage.setStage(7);
		assertEquals(15, Stage.getNextBlockIndex());
		// The R rule draws at random, so only membership in {8, 15} is checked, not order or count
		// of each.
		HashSet<Integer> drawn = new HashSet<Integer>();
		for (int i = 0; i < 5; i++) {
			drawn.add(Stage.getNextBlockIndex());
		}
		assertTrue(java.util.Arrays.asList(8, 15).containsAll(drawn));
		assertEquals(2, Stage.getNextBlockIndex());

		// A deserialized state string reads back unchanged, and setStage resets it to all zeros;
		// stage 8's state has three fields where stage 1's had two.
		Stage.deserializeCurrState("1,1,2");
		assertEquals("1,1,2", Stage.serializeCurrState());
		Stage.setStage(7);
		assertEquals("0,0,0", Stage.serializeCurrState());
	}

	@Test
	public void raisingAndStageGamesKeepTheirOwnStateOnStop() {
		startRaisingMediumSpeed3();
		idle(3.5 + 1);
		// The count is read before stopping, so the saved raisingCount must equal the live value
		// at the moment of stop.
		int count = get(running(), "mRaisingCount");
		// Pausing then stopping is what writes the serialized state and mode to settings, which
		// the next line decodes.
		controller.pause().stop();
		GameStateWrapper gsw = (GameStateWrapper) SerializationHelper.deserializeObjectFromString(setting("GameState"));
		assertEquals("2", setting("CurrGameMode"));
		assertEquals(3, gsw.speedLevel);
		assertEquals(count, gsw.raisingCount);
		assertEquals(950, gsw.currRaisingSpeed);
		// The first game's controller is destroyed before the second launch.
		controller.destroy();

		launch();
		tap(menu("mStage"));
		idle(0.3);
		// Stage button 7 starts the stage saved as stageNo 0, as asserted below.
		tap(((org.cocos2d.nodes.CCSprite[]) get(running(), "mStageBtns"))[7]);
		idle(1.2 + 3.5);
		controller.pause().stop();
		gsw = (GameStateWrapper) SerializationHelper.deserializeObjectFromString(setting("GameState"));
		assertEquals("3", setting("CurrGameMode"));
		assertEquals(0, gsw.stageNo);
		assertEquals(60, gsw.remainSec);
		// the falling block and three next ones used up the stage's set of three
		assertEquals("1,3", gsw.stageStateStr);
	}

	@Test
	public void aShakeCountsOncePastTheThresholdAndNotAgainAtOnce() {
		// A one-element array lets the anonymous listener increment a count that the final local
		// cannot hold directly.
		final int[] shakes = new int[1];
		ShakeEventListener listener = new ShakeEventListener();
		listener.setOnShakeListener(new ShakeEventListener.OnShakeListener() {
			public void onShake() {
				shakes[0]++;
			}
		});
		launch();
		// The threshold is set after launch and read by the listener for each reading.
		Conf.shakeSensitivity = 11;
		android.hardware.SensorManager manager = (android.hardware.SensorManager) activity.getSystemService(android.content.Context.SENSOR_SERVICE);
		manager.registerListener(listener, accelerometer(), 0);
		accelerate(0, 18, 9.8f);
		assertEquals("10.6 m/s^2 beyond gravity", 0, shakes[0]);
		// Two strong readings in a row count as one shake: the second falls inside the listener's
		// quiet period.
		accelerate(0, 22, 9.8f);
		accelerate(0, 22, 9.8f);
		assertEquals(1, shakes[0]);
		// After 1.1 seconds the quiet period has passed, so the next strong reading counts again.
		idle(1.1);
		accelerate(0, 22, 9.8f);
		assertEquals(2, shakes[0]);
	}
}
