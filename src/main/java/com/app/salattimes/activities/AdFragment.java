/*
 * Fragment version of the shared interstitial ad logic, using the same static
 * UtilAds.INTERSTITIAL_AD as the activity base classes. getContext is redeclared abstract, so each
 * fragment must supply it; every ad method does nothing when it returns null.
 * configureInterstitialAd must run once before the other ad calls, because loading dereferences
 * the shared ad. manageInterstitialAd then counts each call and shows the ad only when UtilAds
 * reports it is due, the device is connected and the ad is loaded.
 */
package com.app.salattimes.activities;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.app.salattimes.application.SalatTimesApp;
import com.app.salattimes.util.UtilAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class AdFragment extends Fragment
{
    @Override
    public abstract Context getContext();
    public abstract String getScreenName();

    /**
     * Only an empty shared slot is filled, so the first ad created anywhere stays; it is loaded
     * here if it has not loaded yet.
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
     * Throws if no shared ad was set, which is why configureInterstitialAd comes first.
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
     * The reset runs before the load, so UtilAds state is re-initialised for the ad just shown and
     * a new one is requested.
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

            // Example: with canDisplay false the counter still rises by one, nothing is shown, and
            // the check below may still start a load.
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

            // An unloaded shared ad is always sent a new request, whether or not an ad was due.
            if(interstitialAd != null && !interstitialAd.isLoaded())
                loadInterstitialAd();
        }
    }

    /**
     * Requires the hosting activity's Application to be SalatTimesApp; otherwise the cast throws.
     */
    protected void sendScreenView(Activity activity)
    {
        // Google Analytics Tracker
        Tracker tracker = ((SalatTimesApp)activity.getApplication()).getTracker(SalatTimesApp.TrackerName.APP_TRACKER);
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
