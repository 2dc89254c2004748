/*
 * Lets the user pick a city: first a list of countries, then the cities of the chosen country,
 * returned to the caller as a RawCity extra. The field mode selects which list is on screen, 0 for
 * countries and 1 for the cities of country, and the click listener, search watcher and up button
 * all branch on it. The filter box re-queries Locations on every edit and swaps in the results. If
 * Locations is still loading at creation, a progress dialog is shown and the screen registers as a
 * listener; onEnd then fills the country list. The screen also shows a banner ad and counts
 * interstitial ad opportunities on resume and on each country opened.
 */
package com.app.salattimes.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.salattimes.R;
import com.app.salattimes.locations.Locations;
import com.app.salattimes.locations.RawCity;
import com.app.salattimes.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;

public class ChooseCityActivity extends AdListActivity implements Locations.LoadingListener
{
    /**
     * Backing list for countriesAdapter; it is reassigned together with that adapter, so click
     * positions index the list on screen.
     */
    private ArrayList<String> listCountries = new ArrayList<String>();
    /**
     * Read directly by RawCityAdapter, so assigning a new list here changes what the adapter shows
     * once it is notified or set again.
     */
    private ArrayList<RawCity> listCities = new ArrayList<RawCity>();

    private RelativeLayout adLayout;
    private AdView adView;
    private InterstitialAd interstitialAd;
    private ProgressDialog progressDialog;
    private RawCityAdapter rawCityAdapter;
    private EditText filterTv;

    /**
     * Country whose cities are shown; null while mode is 0.
     */
    private String country;
    /**
     * 0 shows countries, 1 shows the cities of country.
     */
    private int mode = 0;
    private ArrayAdapter<String> countriesAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_city);
        // Must come before manageInterstitialAd in onResume, which loads through the shared ad
        // this creates.
        configureInterstitialAd();
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_action_navigation_arrow_back_white));

        manageTitle();
        configureFilterTv();

        // While loading, listCountries stays empty and the country list is built later in onEnd.
        if (Locations.isLoading())
            manageLocationsLoading();
        else
            listCountries = Locations.getCountries();

        countriesAdapter = new ArrayAdapter<String>(this, R.layout.row_choose, R.id.city, listCountries);
        rawCityAdapter = new RawCityAdapter();

        getListView().setAdapter(countriesAdapter);
        getListView().setOnItemClickListener(itemClickListener);

        adLayout = (RelativeLayout) findViewById(R.id.adView);

        // The banner is created only when the layout has an adView container that is not GONE;
        // otherwise adView stays null and the lifecycle methods skip it.
        if (adLayout != null && adLayout.getVisibility() != View.GONE)
        {
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/1111111111");
            adView.setAdSize(AdSize.SMART_BANNER);
            adLayout.addView(adView);

            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    private void configureFilterTv()
    {
        filterTv = (EditText) findViewById(R.id.filterTv);
        filterTv.setInputType(filterTv.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);
        filterTv.addTextChangedListener(searchTextWatcher);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if (adView != null)
            adView.resume();

        // Each resume counts as one interstitial opportunity.
        manageInterstitialAd();
        sendScreenView(this);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        if (adView != null)
            adView.pause();
    }

    @Override
    public void onDestroy()
    {
        // The banner is destroyed before super.onDestroy, while the activity still exists.
        if (adView != null)
            adView.destroy();

        // A screen left while the cities still load is no longer told when they end
        Locations.removeListener(this);
        super.onDestroy();
    }

    /* **************************************** MENU **************************************** */

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.choose_menu, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            // In mode 0 the full country list is read again and the filter is ignored; in mode 1
            // the current country's cities reload, which also clears the filter.
            case R.id.refresh:
                if (mode == 0)
                {
                    listCountries = Locations.getCountries();
                    countriesAdapter = new ArrayAdapter<String>(this, R.layout.row_choose, R.id.city, listCountries);
                    loadCountries();
                }
                else
                {
                    loadCitiesForCountry(country);
                }

                return true;

            case android.R.id.home:
                // Up leaves the screen only from the country list; from a city list it returns to
                // the countries instead.
                if (mode == 0)
                {
                    Intent upIntent = new Intent(this, MainActivity.class);

                    // If this screen was opened outside the app's own task, a new task with
                    // MainActivity is built; otherwise the existing MainActivity is brought back.
                    if (NavUtils.shouldUpRecreateTask(this, upIntent))
                    {
                        TaskStackBuilder.from(this).addNextIntent(upIntent).startActivities();
                        finish();
                    }
                    else
                    {
                        NavUtils.navigateUpTo(this, upIntent);
                    }
                }
                else
                {
                    loadCountries();
                }

                return true;
        }

        return true;
    }

    private void manageTitle()
    {
        String countriesTitle = getString(R.string.countries);
        // Example: mode 1 with country set shows that country's name; mode 0 shows the countries
        // string.
        String title = mode == 1 ? country : countriesTitle;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(title);
    }

    /**
     * A null country is ignored and the screen stays as it is.
     */
    private void loadCitiesForCountry(String country)
    {
        if (country != null)
        {
            this.country = country;
            listCities = Locations.getCities(country);
            // mode is set before the filter is cleared, because setText triggers the search
            // watcher, which then takes the city branch and reloads the full city list.
            mode = 1;
            manageTitle();
            getListView().setAdapter(rawCityAdapter);
            filterTv.setText("");
            // Opening a country counts as one interstitial opportunity.
            manageInterstitialAd();
        }
    }

    /**
     * The filter text is not cleared, and the country adapter last built, possibly filtered, is
     * shown again.
     */
    private void loadCountries()
    {
        country = null;
        mode = 0;
        manageTitle();
        getListView().setAdapter(countriesAdapter);
    }

    /**
     * The chosen city goes back to the caller under the "rawCity" extra with RESULT_OK, and this
     * screen closes.
     */
    private void goToCity(RawCity rawCity)
    {
        Intent intent = new Intent();
        intent.putExtra("rawCity", rawCity);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    /**
     * Non-empty text is passed through Util.capitalize and used as a filter; empty text restores
     * the full list for the current mode.
     */
    private void completeSearch(String search)
    {
        if (search != null)
        {
            if (mode == 0)
            {
                if (search.length() > 0)
                    listCountries = Locations.getCountries(Util.capitalize(search));
                else
                    listCountries = Locations.getCountries();

                // A new adapter is built for each query because ArrayAdapter keeps the list it was
                // given and listCountries now refers to a new one.
                countriesAdapter = new ArrayAdapter<String>(this, R.layout.row_choose, R.id.city, listCountries);
                getListView().setAdapter(countriesAdapter);
            }

            if (mode == 1)
            {
                if (search.length() > 0)
                {
                    String capitalizedSearch = Util.capitalize(search);
                    listCities = Locations.getCities(country, capitalizedSearch);
                }
                else
                {
                    listCities = Locations.getCities(country);
                }

                // RawCityAdapter reads listCities on each call, so notifying is enough and no new
                // adapter is needed.
                rawCityAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Runs after every edit, including the programmatic clear in loadCitiesForCountry.
     */
    private TextWatcher searchTextWatcher = new TextWatcher()
    {
        public void afterTextChanged(Editable s)
        {
            String search = s.toString();
            completeSearch(search);
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        // position indexes the list behind the adapter currently set, chosen by mode.
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (mode == 0)
            {
                String country = listCountries.get(position);
                loadCitiesForCountry(country);
            }
            else
            {
                RawCity rawCity = listCities.get(position);
                goToCity(rawCity);
            }
        }
    };

    /* ************************************ LOCATIONS LISTENER ************************************* */

    private void manageLocationsLoading()
    {
        showProgressDialog();
        Locations.addListener(this);
    }

    @Override
    public void onEnd()
    {
        hideProgressDialog();
        Locations.removeListener(this);
        listCountries = Locations.getCountries();
        countriesAdapter = new ArrayAdapter<String>(this, R.layout.row_choose, R.id.city, listCountries);
        loadCountries();
    }

    /* ***************************************** DIALOG ******************************************** */

    public void showProgressDialog()
    {
        if (progressDialog == null)
        {
            // The dialog is cancelable and the cancel listener does nothing, so cancelling only
            // hides it; loading continues and onEnd still runs.
            progressDialog = ProgressDialog.show(this, getString(R.string.locations_loading),
                    getString(R.string.locations_loading_msg), true, true,
                    new DialogInterface.OnCancelListener()
                    {
                        @Override
                        public void onCancel(DialogInterface dialog)
                        {
                        }
                    });
        }
    }

    /**
     * Any exception from dismiss is swallowed, and finally clears the field either way, so a later
     * showProgressDialog creates a new dialog.
     */
    public void hideProgressDialog()
    {
        if (progressDialog != null)
        {
            try
            {
                progressDialog.dismiss();
            }
            catch (Exception e)
            {
            }
            finally
            {
                progressDialog = null;
            }
        }
    }

    @Override
    public Context getContext()
    {
        return this;
    }

    @Override
    public String getScreenName()
    {
        // Screen name sent with every analytics hit from sendScreenView.
        return "ChooseCity_2";
    }

    /* ************************************* RAW CITY ADAPTER ********************************** */

    private class RawCityAdapter extends BaseAdapter
    {

        private LayoutInflater inflater;

        public RawCityAdapter()
        {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount()
        {
            // Size comes from the current listCities, so a reassigned list changes the count at
            // once.
            return listCities.size();
        }

        @Override
        public boolean areAllItemsEnabled()
        {
            return false;
        }

        @Override
        public RawCity getItem(int position)
        {
            // Positions past the end give null, and getView then leaves the row text as it was.
            if (position < listCities.size())
                return listCities.get(position);
            else
                return null;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent)
        {
            // Rows are reused when the list passes a recycled view; only the city name is set on
            // it.
            if (v == null)
                v = inflater.inflate(R.layout.row_choose, parent, false);

            RawCity rawCity = getItem(position);

            if (rawCity != null)
            {
                TextView cityTv = (TextView) v.findViewById(R.id.city);
                cityTv.setText(rawCity.name);
            }

            return v;
        }
    }
}
