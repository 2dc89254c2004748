/*
 * List screens with a shared interstitial ad and analytics screen views, plus list helpers for a
 * layout that holds a ListView with id android.R.id.list. The ad is kept in the static
 * UtilAds.INTERSTITIAL_AD, so its loaded state is shared with every other screen built on these
 * base classes. configureInterstitialAd must be called first, since loading dereferences the
 * shared ad. manageInterstitialAd counts each call through UtilAds and shows the ad when it is
 * due, the device is connected and the ad is loaded, then starts loading the next one.
 */
package com.app.salattimes.activities;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.app.salattimes.application.SalatTimesApp;
import com.app.salattimes.util.UtilAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public abstract class AdListActivity extends AppCompatActivity
{
    /**
     * Cached on first use by getListView.
     */
    private ListView mListView;

    public abstract Context getContext();
    public abstract String getScreenName();

    /**
     * Looked up lazily, so it works only after setContentView has installed a layout with
     * android.R.id.list; before that it returns null and the cache stays empty.
     */
    protected ListView getListView()
    {
        if (mListView == null)
        {
            mListView = (ListView) findViewById(android.R.id.list);
        }

        return mListView;
    }

    protected void setListAdapter(ListAdapter adapter)
    {
        getListView().setAdapter(adapter);
    }

    /**
     * ListView wraps the adapter in a HeaderViewListAdapter when header or footer views are added;
     * this returns the adapter the caller originally set.
     */
    protected ListAdapter getListAdapter()
    {
        ListAdapter adapter = getListView().getAdapter();

        if (adapter instanceof HeaderViewListAdapter)
        {
            return ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        else
        {
            return adapter;
        }
    }

    /**
     * A loaded shared ad is kept and the argument dropped; if none exists or it is not loaded, the
     * new ad replaces it and starts loading.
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
     * Throws if the shared ad was never set, so configureInterstitialAd must precede this.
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
     * Used right after an ad is shown: UtilAds is re-initialised with true, then the next ad is
     * requested.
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
     * @param canDisplay  Pass false if user shall not see sponsor at the time
     *                    (e.g. in modal dialog or progress dialog).
     */
    protected void manageInterstitialAd(boolean canDisplay)
    {
        Context context = getContext();

        if(context != null)
        {
            UtilAds.incCounter(context);

            // Counting has already happened; with canDisplay false this call only raises the count
            // and possibly starts a load.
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

            // Any shared ad left unloaded gets a load request, so the next due call can show it
            // without waiting.
            if(interstitialAd != null && !interstitialAd.isLoaded())
                loadInterstitialAd();
        }
    }

    /**
     * Needs the Application to be SalatTimesApp or the cast throws; the hit carries getScreenName.
     */
    protected void sendScreenView(Activity activity)
    {
        // Google Analytics Tracker
        Tracker tracker = ((SalatTimesApp)activity.getApplication()).getTracker(SalatTimesApp.TrackerName.APP_TRACKER);
        tracker.setScreenName(getScreenName());
        tracker.send(new HitBuilders.AppViewBuilder().build());
    }
}
