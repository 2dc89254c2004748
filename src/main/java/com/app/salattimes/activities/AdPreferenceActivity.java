/*
 * Preference screens that show the shared interstitial ad and report screen views to analytics.
 * The ad is held in the static UtilAds.INTERSTITIAL_AD, so every screen built on these base
 * classes sees the same ad and loaded state. configureInterstitialAd must run before the load and
 * manage calls, because loading dereferences the shared ad. manageInterstitialAd counts each call
 * through UtilAds and shows the ad when due, connected and loaded, then re-initialises UtilAds and
 * requests another.
 */
package com.app.salattimes.activities;

import android.app.Activity;
import android.content.Context;

import com.app.salattimes.application.SalatTimesApp;
import com.app.salattimes.util.UtilAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class AdPreferenceActivity extends AppCompatPreferenceActivity
{
    public abstract Context getContext();
    public abstract String getScreenName();

    /**
     * The argument replaces the shared ad only when none exists or the current one is not loaded,
     * and is then loaded; a loaded ad is left in place.
     */
    private void setInterstitialAd(InterstitialAd interstitialAd)
    {
        if(UtilAds.INTERSTITIAL_AD == null || !UtilAds.INTERSTITIAL_AD.isLoaded())
        {
            UtilAds.INTERSTITIAL_AD = interstitialAd;
            loadInterstitialAd();
        }
    }

    private InterstitialAd getInterstitialAd()
    {
        return UtilAds.INTERSTITIAL_AD;
    }

    /**
     * Throws if the shared ad is still null, hence configureInterstitialAd first.
     */
    protected void loadInterstitialAd()
    {
        if(getContext() != null)
        {
            AdRequest adRequest = new AdRequest.Builder().build();
            getInterstitialAd().loadAd(adRequest);
        }
    }

    protected void configureInterstitialAd()
    {
        Context context = getContext();

        if(context != null)
        {
            UtilAds.init(getContext(), false);
            InterstitialAd interstitialAd = new InterstitialAd(context);
            interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            setInterstitialAd(interstitialAd);
        }
    }

    /**
     * The order matters: UtilAds is re-initialised with true for the ad just shown before the next
     * request begins.
     */
    protected void resetAndLoadInterstitialAd()
    {
        resetInterstitialAd();
        loadInterstitialAd();
    }

    protected void resetInterstitialAd()
    {
        UtilAds.init(getContext(), true);
    }

    /**
     * Counts this call and shows the interstitial ad when it is due.
     */
    protected void manageInterstitialAd()
    {
        manageInterstitialAd(true);
    }

    /**
     * Counts this call and shows the interstitial ad when it is due.
     * @param canDisplay  Pass false if user shall not see add at the time
     *                    (e.g. in modal dialog or progress dialog).
     */
    protected void manageInterstitialAd(boolean canDisplay)
    {
        Context context = getContext();

        if(context != null)
        {
            UtilAds.incCounter(context);

            // Reached after counting; with canDisplay false nothing is shown but a load may still
            // start below.
            InterstitialAd interstitialAd = getInterstitialAd();

            // Will sponsor be shown?
            if(UtilAds.mustBeDisplayed(context) && canDisplay && UtilAds.isConnected(context) && interstitialAd != null)
            {
                // Yes
                if(interstitialAd.isLoaded())
                {
                    interstitialAd.show();
                    resetAndLoadInterstitialAd();
                }
                else
                {
                    loadInterstitialAd();
                }
            }

            // An unloaded shared ad is always asked to load here, whatever happened above.
            if(interstitialAd != null && !interstitialAd.isLoaded())
                loadInterstitialAd();
        }
    }

    /**
     * The cast requires SalatTimesApp as the Application class.
     */
    protected void sendScreenView(Activity activity)
    {
        // Google Analytics Tracker
        Tracker tracker = ((SalatTimesApp)activity.getApplication()).getTracker(SalatTimesApp.TrackerName.APP_TRACKER);
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
