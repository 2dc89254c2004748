/*
 * Base for activities that show a shared full-screen interstitial ad and report screen views to
 * analytics. The ad object lives in the static UtilAds.INTERSTITIAL_AD, so every screen built on
 * these base classes uses one ad and its loaded state. A subclass calls configureInterstitialAd
 * first, which creates the ad and starts loading it. It then calls manageInterstitialAd wherever
 * an ad may appear; that counts the call through UtilAds and shows the ad only when UtilAds
 * reports it due and connected.
 */
package com.app.salattimes.activities;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import com.app.salattimes.application.SalatTimesApp;
import com.app.salattimes.util.UtilAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class AdActivity extends AppCompatActivity
{
    public abstract Context getContext();
    public abstract String getScreenName();

    /**
     * The first ad ever shared is kept and later ones are dropped; whichever ad is shared is then
     * loaded if it is not loaded yet.
     */
    private void setInterstitialAd(InterstitialAd interstitialAd)
    {
        if(UtilAds.INTERSTITIAL_AD == null)
            UtilAds.INTERSTITIAL_AD = interstitialAd;

        if(!UtilAds.INTERSTITIAL_AD.isLoaded())
            loadInterstitialAd();
    }

    private InterstitialAd getInterstitialAd()
    {
        return UtilAds.INTERSTITIAL_AD;
    }

    /**
     * The shared ad must already exist, so configureInterstitialAd has to run before this; a null
     * context skips the request.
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
     * Called right after an ad is shown: UtilAds is re-initialised with true and a new ad request
     * starts at once.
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

            // By this point the counter has been incremented even if nothing will show; with
            // canDisplay false the call only counts and may start a load.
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

            // Whatever the branch above did, an unloaded shared ad gets a load request here, so a
            // later due call can show it at once.
            if(interstitialAd != null && !interstitialAd.isLoaded())
                loadInterstitialAd();
        }
    }

    /**
     * The activity's Application must be SalatTimesApp or the cast throws; the hit is sent under
     * the subclass's screen name.
     */
    protected void sendScreenView(Activity activity)
    {
        // Google Analytics Tracker
        Tracker tracker = ((SalatTimesApp)activity.getApplication()).getTracker(SalatTimesApp.TrackerName.APP_TRACKER);
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
