// Stand-in for com.google.android.gms.ads.AdView (Google Play services ads); only what the app calls.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/** A banner view that stays empty: it never loads or shows an ad. */
public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
