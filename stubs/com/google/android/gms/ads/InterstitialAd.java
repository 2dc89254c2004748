// Stand-in for com.google.android.gms.ads.InterstitialAd (Google Play services ads); only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;

/** A full-screen ad that never loads, so isLoaded() is always false and show() does nothing. */
public final class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
