/*
 * Help screen: it inflates the help layout before it configures the interstitial ad and the Up
 * arrow, and on every resume it manages the ad and reports a screen view under the
 * ScreenNames.HELP name from getScreenName.
 */
package com.app.salattimes.activities;

import android.content.Context;
import android.os.Bundle;

import com.app.salattimes.R;
import com.app.salattimes.util.ScreenNames;

/**
 * Shows the help text: what each screen and menu item does.
 */
public class HelpActivity extends AdActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);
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
    public Context getContext() {
        return this;
    }

    @Override
    public String getScreenName() {
        return ScreenNames.HELP;
    }
}
