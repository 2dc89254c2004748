/*
 * Settings screen built from the preferences XML. It configures an interstitial ad after loading
 * the preferences and checks it on each resume, reports a screen view as ScreenNames.PREFERENCES,
 * and has an Up arrow that leads home.
 */
package com.app.salattimes.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.view.MenuItem;

import com.app.salattimes.R;
import com.app.salattimes.util.ScreenNames;
import com.app.salattimes.util.UtilIntents;

/**
 * The preferences of res/xml/preferences: "first_city" and "date_format", read by TodayFragment.
 */
public class PreferencesActivity extends AdPreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        configureInterstitialAd();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        manageInterstitialAd();
        sendScreenView(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the Up arrow enabled in onCreate; navigateUpTo goes to the home
        // intent from UtilIntents, and other items go to super.
        if (item.getItemId() == android.R.id.home) {
            NavUtils.navigateUpTo(this, UtilIntents.createHomeIntent(this));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public String getScreenName() {
        return ScreenNames.PREFERENCES;
    }
}
