/*
 * Builds the settings screen in code and keeps each option in step with a static field in Conf.
 * Every preference takes its initial value from Conf, and its change listener writes the new value
 * back into Conf, persists it with Conf.saveSetting under a fixed key and returns true so the
 * widget accepts the change. List options map five localized labels to numeric strings and show
 * the chosen label as their summary. Changes to sensitivity, shake sensitivity and button mode
 * also set Conf.isTouchPreferenceChanged, and button mode enables or disables the button timing
 * and layout options.
 */
package com.brirato.BlockTransformers;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

public class OptionsActivity extends PreferenceActivity {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// The fullscreen and keep-screen-on flags apply per window, so this activity sets them on
    	// its own window.
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);			
    	getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	
    	// The hierarchy is built anew on each create, so it shows the Conf values current at that
    	// moment.
    	setPreferenceScreen(createPreferenceHierarchy());
    }
	
	private PreferenceScreen createPreferenceHierarchy() {
        // Root
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
      
        // None of these preferences is given a key, so Android does not persist them itself;
        // setDefaultValue seeds the shown state from Conf, and Conf.saveSetting is what stores
        // changes.
        CheckBoxPreference prefMusic = new CheckBoxPreference(this);
        prefMusic.setTitle(getString(R.string.music));
        prefMusic.setDefaultValue(Conf.musicOn);
        prefMusic.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// For a checkbox newValue is a Boolean, so toString gives "true" or "false", which
				// Boolean.valueOf parses back and saveSetting stores as text.
				Conf.musicOn = Boolean.valueOf(newValue.toString());
				Conf.saveSetting("MusicOn", newValue.toString());
				return true;
			}
		});
        root.addPreference(prefMusic);
        
        CheckBoxPreference prefSound = new CheckBoxPreference(this);
        prefSound.setTitle(getString(R.string.sound_effect));
        prefSound.setDefaultValue(Conf.soundOn);
        prefSound.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Conf.soundOn = Boolean.valueOf(newValue.toString());
				Conf.saveSetting("SoundOn", newValue.toString());
				return true;
			}
		});
        root.addPreference(prefSound);

        CheckBoxPreference prefRemoveLineVibration = new CheckBoxPreference(this);
        prefRemoveLineVibration.setTitle(getString(R.string.vibration));
        prefRemoveLineVibration.setDefaultValue(Conf.vibrationOn);
        prefRemoveLineVibration.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Conf.vibrationOn = Boolean.valueOf(newValue.toString());
				Conf.saveSetting("VibrationOn", newValue.toString());
				return true;
			}
		});
        root.addPreference(prefRemoveLineVibration);
        
        CheckBoxPreference prefShadow = new CheckBoxPreference(this);
        prefShadow.setTitle(getString(R.string.block_shadow));
        prefShadow.setDefaultValue(Conf.shadowOn);
        prefShadow.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Conf.shadowOn = Boolean.valueOf(newValue.toString());
				Conf.saveSetting("ShadowOn", newValue.toString());
				return true;
			}
		});
        root.addPreference(prefShadow);
        
        CheckBoxPreference prefTurnAnimation = new CheckBoxPreference(this);
        prefTurnAnimation.setTitle(getString(R.string.block_rotation_effect));
        prefTurnAnimation.setDefaultValue(Conf.turnAnimationOn);
        prefTurnAnimation.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Conf.turnAnimationOn = Boolean.valueOf(newValue.toString());
				Conf.saveSetting("TurnAnimationOn", newValue.toString());
				return true;
			}
		});
        root.addPreference(prefTurnAnimation);
        
        CheckBoxPreference prefTurnLeft = new CheckBoxPreference(this);
        prefTurnLeft.setTitle(getString(R.string.block_rotate_left));
        prefTurnLeft.setDefaultValue(Conf.blockTurnLeft);
        prefTurnLeft.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Conf.blockTurnLeft = Boolean.valueOf(newValue.toString());
				Conf.saveSetting("BlockTurnLeft", newValue.toString());
				return true;
			}
		});
        root.addPreference(prefTurnLeft);
                
        CheckBoxPreference prefAutoRotate = new CheckBoxPreference(this);
        prefAutoRotate.setTitle(getString(R.string.auto_rotate));
        prefAutoRotate.setDefaultValue(Conf.autoRotate);
        prefAutoRotate.setSummary(R.string.auto_rotate_summary);
        prefAutoRotate.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Conf.autoRotate = Boolean.valueOf(newValue.toString());
				Conf.saveSetting("AutoRotate", newValue.toString());
				return true;
			}
		});
        root.addPreference(prefAutoRotate);
        
        // Declared final so the anonymous listener below can refresh its summary.
        final ListPreference prefSensitivity = new ListPreference(this);
		String sensitivityEntries[] = new String[] {getString(R.string.lowest), getString(R.string.lower),
										getString(R.string.middle), getString(R.string.higher),
										getString(R.string.highest)};
		// Entries and values pair by index and the values rise by 4, so "middle" stores 30.
		String sensitivityValues[] = new String[] {"22", "26", "30", "34", "38"};
		prefSensitivity.setEntries(sensitivityEntries);
		prefSensitivity.setEntryValues(sensitivityValues);
		prefSensitivity.setDefaultValue(String.valueOf(Conf.sensitivityRatio));
		prefSensitivity.setDialogTitle(getString(R.string.block_moving_sensitivity));
		prefSensitivity.setTitle(getString(R.string.block_moving_sensitivity));
		// findIndexOfValue turns Conf.sensitivityRatio into a label index, e.g. 34 gives 3 and the
		// summary shows the "higher" label; the value must be one of the five strings.
		prefSensitivity.setSummary(prefSensitivity.getEntries()[prefSensitivity.findIndexOfValue(String.valueOf(Conf.sensitivityRatio))]);
		prefSensitivity.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the chosen entry value string, so it always parses as one of the
				// five numbers; the summary is set again because nothing else here updates it.
				Conf.sensitivityRatio = Integer.valueOf(newValue.toString());
				Conf.saveSetting("SensitivityRatio", newValue.toString());
				Conf.isTouchPreferenceChanged = true;
				prefSensitivity.setSummary(prefSensitivity.getEntries()[prefSensitivity.findIndexOfValue(newValue.toString())]);
				return true;
			}
		});
		root.addPreference(prefSensitivity);
		
		final ListPreference prefShakeSensitivity = new ListPreference(this);
		String shakeEntries[] = new String[] {getString(R.string.lowest), getString(R.string.lower),
										getString(R.string.middle), getString(R.string.higher),
										getString(R.string.highest)};
		// Shake values fall as the labels rise: "lowest" stores 17 and "highest" 5, in steps of 3.
		String shakeValues[] = new String[] {"17", "14", "11", "8", "5"};
		prefShakeSensitivity.setEntries(shakeEntries);
		prefShakeSensitivity.setEntryValues(shakeValues);
		prefShakeSensitivity.setDefaultValue(String.valueOf(Conf.shakeSensitivity));
		prefShakeSensitivity.setDialogTitle(getString(R.string.shake_sensitivity));
		prefShakeSensitivity.setTitle(getString(R.string.shake_sensitivity));
		// As with sensitivity, Conf.shakeSensitivity must be one of shakeValues, or the summary lookup
		// throws.
		prefShakeSensitivity.setSummary(prefShakeSensitivity.getEntries()[prefShakeSensitivity.findIndexOfValue(String.valueOf(Conf.shakeSensitivity))]);
		prefShakeSensitivity.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Conf.shakeSensitivity = Integer.valueOf(newValue.toString());
				Conf.saveSetting("ShakeSensitivity", newValue.toString());
				Conf.isTouchPreferenceChanged = true;
				prefShakeSensitivity.setSummary(prefShakeSensitivity.getEntries()[prefShakeSensitivity.findIndexOfValue(newValue.toString())]);
				return true;
			}
		});
		root.addPreference(prefShakeSensitivity);

		// Its listener is attached further down, after prefArrangeButton exists, because that
		// listener must reach all three dependent options.
		final CheckBoxPreference prefButtonMode = new CheckBoxPreference(this);
        prefButtonMode.setTitle(getString(R.string.button_enabled));
        prefButtonMode.setDefaultValue(Conf.buttonModeEnabled);
        root.addPreference(prefButtonMode);
		
		final ListPreference prefButtonDelay = new ListPreference(this);
		String delayEntries[] = new String[] {getString(R.string.shortest), getString(R.string.shorter),
				  						getString(R.string.middle), getString(R.string.longer),
				  						getString(R.string.longest)};
		// Delay values step by 125, from 50 for "shortest" to 550 for "longest".
		String delayValues[] = new String[] {"50", "175", "300", "425", "550"};
		prefButtonDelay.setEntries(delayEntries);
		prefButtonDelay.setEntryValues(delayValues);
		prefButtonDelay.setDefaultValue(String.valueOf(Conf.buttonDelayTime));
		prefButtonDelay.setDialogTitle(getString(R.string.button_delay_speed));
		prefButtonDelay.setTitle(getString(R.string.button_delay_speed));
		prefButtonDelay.setSummary(prefButtonDelay.getEntries()[prefButtonDelay.findIndexOfValue(String.valueOf(Conf.buttonDelayTime))]);
		prefButtonDelay.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// Delay and repeat changes leave Conf.isTouchPreferenceChanged as it was.
				Conf.buttonDelayTime = Integer.valueOf(newValue.toString());
				Conf.saveSetting("ButtonDelayTime", newValue.toString());
				prefButtonDelay.setSummary(prefButtonDelay.getEntries()[prefButtonDelay.findIndexOfValue(newValue.toString())]);
				return true;
			}
		});
		root.addPreference(prefButtonDelay);
		
		final ListPreference prefButtonRepeat = new ListPreference(this);
		String repeatEntries[] = new String[] {getString(R.string.slowest), getString(R.string.slower),
				  						getString(R.string.middle), getString(R.string.faster),
				  						getString(R.string.fastest)};
		// Repeat values fall as the labels speed up: 200, 150, 100, 50, then 10 for "fastest".
		String repeatValues[] = new String[] {"200", "150", "100", "50", "10"};
		prefButtonRepeat.setEntries(repeatEntries);
		prefButtonRepeat.setEntryValues(repeatValues);
		prefButtonRepeat.setDefaultValue(String.valueOf(Conf.buttonRepeatTime));
		prefButtonRepeat.setDialogTitle(getString(R.string.button_repeat_speed));
		prefButtonRepeat.setTitle(getString(R.string.button_repeat_speed));
		prefButtonRepeat.setSummary(prefButtonRepeat.getEntries()[prefButtonRepeat.findIndexOfValue(String.valueOf(Conf.buttonRepeatTime))]);
		prefButtonRepeat.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				Conf.buttonRepeatTime = Integer.valueOf(newValue.toString());
				Conf.saveSetting("ButtonRepeatTime", newValue.toString());
				prefButtonRepeat.setSummary(prefButtonRepeat.getEntries()[prefButtonRepeat.findIndexOfValue(newValue.toString())]);
				return true;
			}
		});
		root.addPreference(prefButtonRepeat);
		
		// A nested screen carrying an Intent opens OptionsButtonActivity when tapped instead of
		// showing a sub-list.
		final PreferenceScreen prefArrangeButton = getPreferenceManager().createPreferenceScreen(this);
		prefArrangeButton.setIntent(new Intent().setClass(this, OptionsButtonActivity.class));
		prefArrangeButton.setTitle(getString(R.string.set_button_layout) + " ...");
		root.addPreference(prefArrangeButton);
		
		// Button-related options are only usable while button mode is on
		prefButtonMode.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
			
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// newValue is the new checked state, so unchecking disables the delay, repeat and
				// layout entries in one step.
				boolean isEnabled = Boolean.valueOf(newValue.toString());
				
				prefButtonDelay.setEnabled(isEnabled);
				prefButtonRepeat.setEnabled(isEnabled);
				prefArrangeButton.setEnabled(isEnabled);
				Conf.buttonModeEnabled = isEnabled;
				Conf.saveSetting("ButtonModeEnabled", newValue.toString());
				Conf.isTouchPreferenceChanged = true;
				return true;
			}
		});
		// The listener fires only on changes, so the initial enabled state comes from
		// Conf.buttonModeEnabled here; false greys out all three entries when the screen opens.
		prefButtonDelay.setEnabled(Conf.buttonModeEnabled);
		prefButtonRepeat.setEnabled(Conf.buttonModeEnabled);
		prefArrangeButton.setEnabled(Conf.buttonModeEnabled);
        
        return root;
    }
}
