package com.brirato.BlockTransformers;

import static org.robolectric.Shadows.shadowOf;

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
		idle(0.1);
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
