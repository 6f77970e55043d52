/*
 * Turns sensor readings into shake callbacks: onSensorChanged compares each reading's size with
 * gravity and calls the registered OnShakeListener, with mLastShakeTime spacing out repeated
 * reports.
 */
package com.brirato.BlockTransformers;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Reports a shake when the acceleration beyond gravity passes Conf.shakeSensitivity (m/s^2), at
 * most once within SHAKE_PAUSE_MS.
 */
public class ShakeEventListener implements SensorEventListener {
	private static final long SHAKE_PAUSE_MS = 1000;

	private OnShakeListener mShakeListener;
	/**
	 * Starting a full pause in the past lets the very first reading count, even at uptime 0.
	 */
	private long mLastShakeTime = -SHAKE_PAUSE_MS;

	public interface OnShakeListener {
		public void onShake();
	}

	public void setOnShakeListener(OnShakeListener listener) {
		mShakeListener = listener;
	}

	public void onSensorChanged(SensorEvent se) {
		float x = se.values[0], y = se.values[1], z = se.values[2];
		// Size of the reading minus 9.80665, so a device at rest reads about 0; (12, 0, 0) gives
		// about 2.19.
		float acceleration = (float) Math.sqrt(x * x + y * y + z * z) - SensorManager.GRAVITY_EARTH;
		long now = SystemClock.uptimeMillis();
		if (acceleration > Conf.shakeSensitivity && now - mLastShakeTime >= SHAKE_PAUSE_MS) {
			mLastShakeTime = now;
			if (mShakeListener != null) {
				mShakeListener.onShake();
			}
		}
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
