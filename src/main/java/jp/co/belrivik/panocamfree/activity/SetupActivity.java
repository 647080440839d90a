/*
 * Shows the app's settings screen, built from the pref XML resource.
 */
package jp.co.belrivik.panocamfree.activity;

import android.os.Bundle;
import android.preference.PreferenceActivity;

public class SetupActivity extends PreferenceActivity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	U.l("onCreate");
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.pref);
    }
}
