/*
 * Preference screen built from the user_settings XML resource. The values it saves go to the
 * default shared preferences, which is where the Language key is read.
 */
package com.solrarel.eanfind;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Page de configuration : la langue ("Language", de la forme fr_FR) que lisent tous les écrans.
 */
public class UserSetting extends PreferenceActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.user_settings);
	}
}
