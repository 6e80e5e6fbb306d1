package org.example.pushupbuddy;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Shows the settings of res/xml/preferences.xml; a running MainService reloads them on change.
 */
public class PreferencesActivity extends PreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
	}
}
