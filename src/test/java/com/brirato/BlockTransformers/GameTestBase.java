package com.brirato.BlockTransformers;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.lang.reflect.Field;
import java.time.Duration;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCNode;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * Launches the program as the host does and plays it by touches (in the engine's GL coordinates)
 * and time.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;
	private long mDownTime;

	protected void launch() {
		controller = Robolectric.buildActivity(MainActivity.class).setup().visible();
		activity = controller.get();
		accelerometer();
		idle(0.1);
	}

	/** The device's accelerometer, for the shake listener. */
	protected Sensor accelerometer() {
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		if (manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null) {
			shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		}
		return manager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
	}

	/** One accelerometer reading of (x, y, z) m/s^2. */
	protected void accelerate(float x, float y, float z) {
		SensorManager manager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer())
				.setValues(new float[] { x, y, z }).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
	}

	/** Stores a setting before or after launch, as Conf does. */
	protected static void setting(String key, String value) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).edit().putString(key, value).commit();
	}

	protected static String setting(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0).getString(key, null);
	}

	protected static void idle(double seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	protected static CCScene running() {
		return CCDirector.sharedDirector().getRunningScene();
	}

	protected void touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		if (action == MotionEvent.ACTION_DOWN) {
			mDownTime = now;
		}
		float viewY = CCDirector.sharedDirector().displaySize().height - y;
		MotionEvent event = MotionEvent.obtain(mDownTime, now, action, x, viewY, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	protected void tap(float x, float y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		touch(MotionEvent.ACTION_UP, x, y);
	}

	/** Taps the middle of a node placed by its lower-left corner. */
	protected void tap(CCNode node) {
		tap(node.getPosition().x + node.getContentSize().width / 2, node.getPosition().y + node.getContentSize().height / 2);
	}

	/** Drags from (x, y) by (dx, dy) in steps moves, idling seconds between moves. */
	protected void drag(float x, float y, float dx, float dy, int steps, double seconds) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		for (int i = 1; i <= steps; i++) {
			idle(seconds);
			touch(MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps);
		}
		touch(MotionEvent.ACTION_UP, x + dx, y + dy);
	}

	/** From a fresh launch: Classic, then the difficulty, past the countdown. */
	protected ClassicScene startClassic(String difficulty) {
		setting("ShowTutorial", "false");
		launch();
		tap(menu("mClassic"));
		idle(0.3);
		tap(menu(difficulty));
		idle(1.2 + 3.5);
		return (ClassicScene) running();
	}

	/** From a fresh launch: Raising, Medium, speed 3, up to the game's start (before the countdown). */
	protected RaisingScene startRaisingMediumSpeed3() {
		setting("ShowTutorial", "false");
		launch();
		tap(menu("mRaising"));
		idle(0.3);
		tap(menu("mMedium"));
		idle(0.3);
		tap(menu("mSpeed3"));
		idle(1.2);
		return (RaisingScene) running();
	}

	/** Stores a game as onStop does, launches, continues it and resumes past the countdown. */
	protected ClassicScene restore(int mode, GameStateWrapper gsw) {
		setting("CurrGameMode", String.valueOf(mode));
		setting("GameState", SerializationHelper.serializeObjectToString(gsw));
		launch();
		tap(menu("mContinue"));
		idle(1.1);
		ClassicScene game = (ClassicScene) running();
		tap(get(game, "mPsResume"));
		idle(3.5);
		return game;
	}

	/** A new game's state: the level, the falling and next blocks, and board rows given as strings
	 * of ten cells from the bottom ('#' a bit_01 cell, 'T' a bit_25 cell). */
	protected static GameStateWrapper state(int gameLevel, int level, int currBlock, int[] nextBlocks, String... rows) {
		GameStateWrapper gsw = new GameStateWrapper();
		gsw.gameLevel = gameLevel;
		gsw.level = level;
		gsw.currFallingSpeed = 60;
		gsw.currBlock = currBlock;
		gsw.nextBlocks = nextBlocks;
		gsw.sinkBits = new String[200];
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < 10; x++) {
				char c = rows[y].charAt(x);
				gsw.sinkBits[y * 10 + x] = c == '#' ? "bit_01" : c == 'T' ? "bit_25" : null;
			}
		}
		return gsw;
	}

	/** A quick flick down on the board: drops the block. */
	protected void flickDown() {
		drag(100, 300, 0, -90, 2, 0.02);
	}

	protected void playUntilGameOver() {
		for (int i = 0; i < 60 && Conf.openGameMode != null; i++) {
			flickDown();
			idle(0.5);
		}
		idle(5);
	}

	@SuppressWarnings("unchecked")
	protected static <T> T get(Object object, String name) {
		try {
			for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.getName().equals(name)) {
						field.setAccessible(true);
						return (T) field.get(object);
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException(name);
	}

	protected static void set(Object object, String name, Object value) {
		try {
			for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					if (field.getName().equals(name)) {
						field.setAccessible(true);
						field.set(object, value);
						return;
					}
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException(name);
	}

	/** The menu's sprite of that field, e.g. "mClassic". */
	protected CCNode menu(String name) {
		return get(running(), name);
	}
}
