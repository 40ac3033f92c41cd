/*
 * Shows the checkbox settings stored in the "mainpreferences" shared preferences file and copies
 * every change to notification, sound or vibrate into CoreService.mainPreferences. The sound and
 * vibrate boxes are enabled only while notifications are checked. The three checkbox fields are
 * looked up once in onCreate and reused by the click handler.
 */
package com.dorvidex.idear.act.preference;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.dorvidex.idear.R;
import com.dorvidex.idear.service.CoreService;

public class MainPrefefencesActivity extends PreferenceActivity {

	private CheckBoxPreference prefNotification;
	private CheckBoxPreference prefSound;
	private CheckBoxPreference prefVibrate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// CoreService reads the flags from these preferences.
		getPreferenceManager().setSharedPreferencesName("mainpreferences");
		this.addPreferencesFromResource(R.layout.mainpreferences);

		prefNotification = (CheckBoxPreference) findPreference("pref_notification");
		prefSound = (CheckBoxPreference) findPreference("pref_sound");
		prefVibrate = (CheckBoxPreference) findPreference("pref_vibrate");

		// On first display the two dependent boxes follow the stored notification state; after
		// that the click handler keeps them in step.
		if (!prefNotification.isChecked()) {
			prefSound.setEnabled(false);
			prefVibrate.setEnabled(false);
		}

	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		if (preference.getKey().equals("pref_notification")) {
			// By the time this callback runs the box has already toggled, so isChecked() gives the
			// new value.
			CoreService.mainPreferences.setNotification(((CheckBoxPreference) preference).isChecked());

			if (((CheckBoxPreference) preference).isChecked()) {
				prefSound.setEnabled(true);
				prefVibrate.setEnabled(true);
			} else {
				prefSound.setEnabled(false);
				prefVibrate.setEnabled(false);
			}
		} else if (preference.getKey().equals("pref_sound")) {
			CoreService.mainPreferences.setSound(((CheckBoxPreference) preference).isChecked());
		} else if (preference.getKey().equals("pref_vibrate")) {
			CoreService.mainPreferences.setVibrate(((CheckBoxPreference) preference).isChecked());
		} 

		// Returning false leaves the click unconsumed, so the platform's default handling still
		// runs.
		return false;
	}

}
