package com.brirato.BlockTransformers;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program on the Android host (Robolectric): launches MainActivity, lets the main loop
 * run a few seconds and prints the running scene. Run with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	@Test
	public void launch() {
		Robolectric.buildActivity(MainActivity.class).setup().visible();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		System.out.println("Running scene: " + CCDirector.sharedDirector().getRunningScene().getClass().getName());
	}
}
