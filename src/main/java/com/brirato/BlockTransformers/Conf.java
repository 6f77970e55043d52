package com.brirato.BlockTransformers;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.ads.AdView;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;

/**
 * Settings and state shared by the scenes and the options screens. Settings are strings kept in
 * one preferences file of the director's activity; the option fields are read back from it by
 * initPreferences.
 */
public class Conf {
	public static AdView adView;
	/** The open game scene, or null when no game is open. */
	public static CCScene openGameMode;
	/** Game mode of the last submitted score, for the leaderboard. */
	public static int gameLevel;

	public static boolean musicOn, soundOn, vibrationOn, shadowOn, turnAnimationOn;
	public static boolean blockTurnLeft, autoRotate, buttonModeEnabled;
	public static int sensitivityRatio, shakeSensitivity, buttonDelayTime, buttonRepeatTime;
	/** Set by the options screens when the touch layer must be rebuilt. */
	public static boolean isTouchPreferenceChanged;

	private static SharedPreferences getPreferences() {
		return CCDirector.sharedDirector().getActivity().getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}

	public static String loadSetting(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public static void saveSetting(String key, String value) {
		getPreferences().edit().putString(key, value).commit();
	}

	// Defaults are the middle entries of the options' value lists.
	public static void initPreferences() {
		musicOn = Boolean.parseBoolean(loadSetting("MusicOn", "true"));
		soundOn = Boolean.parseBoolean(loadSetting("SoundOn", "true"));
		vibrationOn = Boolean.parseBoolean(loadSetting("VibrationOn", "true"));
		shadowOn = Boolean.parseBoolean(loadSetting("ShadowOn", "true"));
		turnAnimationOn = Boolean.parseBoolean(loadSetting("TurnAnimationOn", "true"));
		blockTurnLeft = Boolean.parseBoolean(loadSetting("BlockTurnLeft", "false"));
		autoRotate = Boolean.parseBoolean(loadSetting("AutoRotate", "false"));
		sensitivityRatio = Integer.parseInt(loadSetting("SensitivityRatio", "30"));
		shakeSensitivity = Integer.parseInt(loadSetting("ShakeSensitivity", "11"));
		buttonModeEnabled = Boolean.parseBoolean(loadSetting("ButtonModeEnabled", "false"));
		buttonDelayTime = Integer.parseInt(loadSetting("ButtonDelayTime", "300"));
		buttonRepeatTime = Integer.parseInt(loadSetting("ButtonRepeatTime", "100"));
	}
}
