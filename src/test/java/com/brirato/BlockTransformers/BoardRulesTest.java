/*
 * Checks the classic board rules on games restored from a built state: several rows cleared in one
 * drop, turns that shift off a wall or fail in a narrow well, the once-per-block hold, and sound
 * and vibration that follow the options. Each test builds a board with state, and restore runs the
 * game past its countdown. The sink, score and line count are then read by reflection with get.
 * Actions call Sink and ClassicScene methods directly, and idle lets a drop settle before the
 * asserts.
 */
package com.brirato.BlockTransformers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.SoundPool;
import android.os.Vibrator;

import java.lang.reflect.Field;

import org.junit.Test;

public class BoardRulesTest extends GameTestBase {

	@Test
	public void rowsClearedApartAllGoAtOnceAndTheRestDrops() {
		ClassicScene game = restore(1, state(0, 2, 14, new int[] { 2, 2, 2 },
				"######### ", "######### ", "#####     ", "######### "));
		Sink sink = get(game, "mSink");
		assertTrue(sink.turnBlockRight());
		// Asks for nine steps, but the wall stops the block first and the call returns false. The
		// block still ends in column 9.
		assertFalse("stopped by the wall", sink.moveBlockHorizontal(9));
		game.dropBlockDown();
		idle(0.5);
		// Rows 0, 1 and 3 clear together, so row 2, now holding the I's cell in column 9, falls to
		// row 0.
		assertEquals("#####    #", RaisingTest.row(sink, 0));
		assertEquals("          ", RaisingTest.row(sink, 1));
		// The 20 is the drop's points, the same 20 a plain flick earns in ClassicGameTest, plus
		// 500 × level 2 for three lines.
		assertEquals(20 + 500 * 2, (int) get(game, "mScores"));
		assertEquals(3, (int) get(game, "mLines"));
	}

	@Test
	public void turnsAndTransformsKickOffWallsOrFailWhenBlocked() {
		// an upright I against the left wall turns flat by moving right
		ClassicScene game = restore(1, state(0, 1, 14, new int[] { 2, 2, 2 }));
		Sink sink = get(game, "mSink");
		sink.turnBlockRight();
		sink.moveBlockHorizontal(-9);
		int x = sink.currBlock.mX;
		assertTrue(sink.turnBlockRight());
		assertTrue(sink.currBlock.mX > x);

		// in a one-cell well nothing wider fits: turn and transform leave the block as it is
		sink.turnBlockRight();
		sink.moveBlockHorizontal(-9);
		game.dropBlockDown();
		idle(0.5);
		// Five rows with only column 0 empty form a one-cell well, five deep.
		game = restore(1, state(0, 1, 14, new int[] { 2, 2, 2 },
				" #########", " #########", " #########", " #########", " #########"));
		sink = get(game, "mSink");
		sink.turnBlockRight();
		sink.moveBlockHorizontal(-9);
		sink.moveBlockDown(20);
		int turns = sink.currBlock.mTurns;
		// The blocked turn returns false and leaves mTurns unchanged.
		assertFalse(sink.turnBlockRight());
		assertEquals(turns, sink.currBlock.mTurns);
		// Transforming fails as well, and the pattern stays 14.
		assertFalse(sink.transformBlock());
		assertEquals(14, sink.currBlock.getPatternIdx());
	}

	@Test
	public void holdWorksOncePerBlockAndSwapsTheHeldBlockBack() {
		// The falling block is 14 and the queue is 2, 4, 6.
		ClassicScene game = restore(1, state(0, 1, 14, new int[] { 2, 4, 6 }));
		Sink sink = get(game, "mSink");
		// With the hold slot empty, 14 goes into it and the next block, 2, comes in.
		game.holdBlock();
		assertEquals(2, sink.currBlock.getPatternIdx());
		game.holdBlock();
		assertEquals("only once a block", 2, sink.currBlock.getPatternIdx());

		game.dropBlockDown();
		idle(0.5);
		assertEquals(4, sink.currBlock.getPatternIdx());
		// This is a new block, so holding is allowed again: the held 14 comes back and 4 takes the
		// slot.
		game.holdBlock();
		assertEquals(14, sink.currBlock.getPatternIdx());
		assertEquals(4, ((Block) get(game, "mHoldBlock")).getPatternIdx());
	}

	@Test
	public void soundAndVibrationFollowTheOptions() {
		// These are stored before restore launches the game, so it starts with sound and vibration
		// off.
		setting("SoundOn", "false");
		setting("VibrationOn", "false");
		// Each row has a four-wide gap. The flat I, and the 14 that follows it, each fill one gap,
		// so each drop clears exactly one line.
		ClassicScene game = restore(1, state(0, 1, 14, new int[] { 14, 2, 2 }, "###    ###", "###    ###"));
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		game.dropBlockDown();
		idle(0.5);
		assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.snd_remove_line));
		assertFalse(shadowOf(vibrator).isVibrating());

		// Setting the Conf fields on the running game is enough: the next clear plays the sound
		// and vibrates without a relaunch.
		Conf.soundOn = true;
		Conf.vibrationOn = true;
		game.dropBlockDown();
		idle(0.5);
		assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.snd_remove_line));
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
	}

	/**
	 * Reads SoundHelper's static soundPool field by reflection, so its shadow can report which
	 * sounds were played.
	 */
	private static SoundPool soundPool() {
		try {
			Field field = SoundHelper.class.getDeclaredField("soundPool");
			field.setAccessible(true);
			return (SoundPool) field.get(null);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
