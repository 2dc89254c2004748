/*
 * Shows the day's six prayer times for one city and keeps them current. onResume takes the city
 * from this fragment or from the activity's intent. When the city is missing, out of date or a
 * refresh is forced, it starts a loader: CitiesLoader by name and country, CityLoader from the
 * stored last-known location, or device location through LocationManager. Device-location requests
 * are bounded by a 15-second Timer, and the first fix cancels that timer. The fix is matched to
 * cities with Locations.getCitiesFromGPS, and the user picks from a dialog when several match.
 * displayCity, reached directly and through the publish callback, is the single place where the
 * date, the times and the next-prayer highlight are written.
 */
package com.app.salattimes.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.util.TypedValue;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListAdapter;
import com.afollestad.materialdialogs.simplelist.MaterialSimpleListItem;
import com.app.salattimes.R;
import com.app.salattimes.arabicfont.ArabicUtilities;
import com.app.salattimes.loaders.CitiesLoader;
import com.app.salattimes.loaders.CityHomeLoader;
import com.app.salattimes.loaders.CityLoader;
import com.app.salattimes.locations.Locations;
import com.app.salattimes.locations.RawCity;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;
import com.app.salattimes.services.NotifPrayersReceiver;
import com.app.salattimes.util.Util;
import com.app.salattimes.util.WaitAsyncTask;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.location.LocationServices;

import fi.joensuu.joyds1.calendar.IslamicCalendar;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Also registers itself with Locations in onCreateView, so Locations can call onEnd, and
 * unregisters in onDestroy.
 */
public class TodayFragment extends AdFragment implements PublishActivity<City>, Locations.LoadingListener {


    /**
     * Static, so it is shared by every instance: at most one city-choice dialog is open at a time,
     * and the dialog's dismiss listener clears it.
     */
    private static boolean IS_GPS_DIALOG_SHOWN;
    /**
     * Milliseconds (15 seconds) before a pending location request is abandoned and a failure toast
     * is shown.
     */
    private static final long LOCATION_UPDATE_LIMIT = 15000L;
    public static final String RAW_CITY_KEY = "rawCity";
    public static final int DIALOG_DATE_ID = 474949;

    /**
     * Set only in onAttach, and only when the host is a MainActivity; almost every method
     * dereferences it.
     */
    private MainActivity parentActivity;
    private View rootView;
    private TimerTask timerTaskForLocation;
    private Timer timerForLocation;

    private View cityLayout;
    private ProgressDialog progressDialog;
    private Criteria providerCriteria;
    private CoordinatorLayout coordinatorLayout;

    private ProgressBar progressBar;

    // Date fields (current date)
    private int mYear;
    private int mMonth;
    private int mDay;

    private TextView cityTxt;
    private TextView date;

    /**
     * Index 0 is the date layout and index 1 the prayers layout; manageSmallScreens changes the
     * margins of index 1.
     */
    private View[] layouts = new View[2];

    private LocationManager locationManager;

    /**
     * Every per-prayer array in this class uses the same order: fajr, sunrise, dhuhr, asr,
     * maghrib, isha (indexes 0 to 5).
     */
    private TextView[] prayers = new TextView[6];
    private TextView[] prayersLbl = new TextView[6];

    private View[] prayersLayouts = new View[6];
    private int[] prayersLayoutsIds = new int[]{R.id.fajrLayout,
            R.id.sunriseLayout, R.id.dhuhrLayout, R.id.asrLayout,
            R.id.maghribLayout, R.id.ishaLayout};

    private int[] prayersSoundsIds = new int[]{R.id.fajrSound,
            R.id.sunriseSound, R.id.dhuhrSound, R.id.asrSound,
            R.id.maghribSound, R.id.ishaSound};
    private View[] prayersSounds = new View[6];

    /**
     * A single instance, so that removeUpdates unregisters the same object that
     * requestLocationUpdates registered.
     */
    private LocationListener prayTimesLocationListener = new PrayTimesLocationListener();

    /**
     * The city last shown with storeCity true; while it stays current, onResume redraws it instead
     * of loading again.
     */
    private City city;

    private int[] prayersId = {R.id.fajr, R.id.sunrise, R.id.dhuhr, R.id.asr, R.id.maghrib, R.id.isha};
    private int[] prayersLblId = {R.id.fajrLbl, R.id.sunriseLbl, R.id.dhuhrLbl, R.id.asrLbl, R.id.maghribLbl, R.id.ishaLbl};
    /**
     * Index of the highlighted next prayer; -1 until displayCity finds a match, and left unchanged
     * when no prayer matches.
     */
    private int idNextPrayer = -1;

    /**
     * Read from the "adhanParam" intent extra and cleared once the adhan dialog has been shown.
     */
    private boolean adhanInProgress = false;

    private boolean hasBeenSelected;

    private InterstitialAd interstitialAd;

    private AdView adView;

    private RelativeLayout adLayout;

    /**
     * A prayer row opens NotificationActivity with the prayer's localized name as the "prayer"
     * extra; the city row opens the city chooser instead, and any other view leaves id at -1 and
     * does nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            int id = -1;
            switch (view.getId()) {
                case R.id.fajrLayout:
                    id = R.string.fajr;
                    break;
                case R.id.sunriseLayout:
                    id = R.string.sunrise;
                    break;
                case R.id.dhuhrLayout:
                    id = R.string.dhuhr;
                    break;
                case R.id.asrLayout:
                    id = R.string.asr;
                    break;
                case R.id.maghribLayout:
                    id = R.string.maghrib;
                    break;
                case R.id.ishaLayout:
                    id = R.string.isha;
                    break;
                case R.id.cityLayout:
                    parentActivity.chooseCity();
                    return;
            }
            // Launches the notification activity only if a prayer is clicked
            if (id != -1) {
                Intent intent = new Intent(parentActivity, NotificationActivity.class);
                intent.putExtra("prayer", getString(id));
                startActivity(intent);

            }
        }
    };

    public City getCity() {
        return city;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            parentActivity = (MainActivity) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_today, container, false);
        Locations.addListener(this);
        configureInterstitialAd();
        hasBeenSelected = false;
        setupViews();
        installLocationManager();
        // manage adhan dialog at activity creation
        Intent intent = parentActivity.getIntent();
        adhanInProgress = intent.getBooleanExtra("adhanParam", false);

        adLayout = (RelativeLayout) rootView.findViewById(R.id.adView);
        // The banner is created only when the layout contains an ad container that is not GONE.
        if (adLayout != null && adLayout.getVisibility() != View.GONE) {
            adView = new AdView(parentActivity);
            adView.setAdUnitId("YOUR_AD_UNIT_ID");
            adView.setAdSize(AdSize.SMART_BANNER);
            adLayout.addView(adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        configureInterstitialAd();

        return rootView;
    }

    @SuppressLint("NewApi")
    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }

        manageAdhanDialog();
        parentActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        initDisplay();
        manageSmallScreens();
        if (cityTxt != null) {
            cityTxt.setTextSize(TypedValue.COMPLEX_UNIT_DIP, Util.DEFAULT_CITY_SIZE_DPI);
        }
        manageSoundsImages();

        // displays the city
        if (city == null) {
            // Falls back to the city the activity was started with when this fragment holds none
            // yet.
            city = (City) parentActivity.getIntent().getSerializableExtra("city");
        }
        if (city == null || city.isOutOfDate() || Util.FORCE_REFRESH_CACHE) {
            // if the city is missing or out of date, or the cache is not usable, a city has to be found online
            if (city != null && (Util.FORCE_REFRESH_CACHE || city.isOutOfDate())) {
                // One reload takes a change of settings
                Util.FORCE_REFRESH_CACHE = false;
                // With a network, the city is looked up again by name; without one, the user is
                // sent to choose a city with a no-network message.
                if (Util.isConnected(parentActivity)) {
                    // The country comes from the city itself, then from its location's country
                    // code, and is null when neither is present.
                    RawCity rawCity = new RawCity();
                    rawCity.name = city.getName();
                    rawCity.country = city.getCountry() != null ? city.getCountry() :
                            city.getLocation() != null ? city.getLocation().getCountryCode() : null;
                    CitiesLoader citiesLoader = new CitiesLoader(this);
                    // On API 11 and later, executeOnExecutor with the thread pool lets the loader
                    // run alongside other AsyncTasks instead of waiting on the default serial
                    // executor.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        citiesLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                                rawCity);
                    } else {
                        citiesLoader.execute(rawCity);
                    }

                } else {
                    goToChooseCity(R.string.no_network);
                }
            } else {
                // Compute the city if it's not loaded yet
                GeoLocation lastKnownCity = Util.getLastKnownCity(parentActivity);
                // Stored coordinates are reloaded through CityLoader; otherwise the device's
                // last-known position is used.
                if (lastKnownCity != null && lastKnownCity.isLatAndLongPresent()) {
                    refreshCurrentCity();
                } else {
                    loadLocationFromLastKnown();
                }
            }
        } else {
            // The cached city is still valid, so it is shown without any loading.
            hideProgressBar();
            displayCity(city);
        }
        manageInterstitialAd();
        sendScreenView(parentActivity);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        Locations.removeListener(this);
        super.onDestroy();
    }

    @Override
    public Context getContext() {
        return parentActivity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.today, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The menu "city" item reloads the current city; it is the tapped city row that opens
            // the city chooser.
            case R.id.city:
                refreshCity();
                return true;
            case R.id.location:
                actionLocation();
                return true;
            case R.id.share:
                sharePrayers();
                return true;
            case R.id.help:
            case R.id.website:
            case R.id.settings:
            case R.id.names:
            case R.id.hadiths:
            case R.id.prefs:
            case R.id.qibla:
            case R.id.delete_ad:
                // Returning false leaves these items to the hosting activity.
                return false;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Only for displays under 640 pixels high: text becomes 16dp for the city and 12dp for the
     * date and each prayer row; the date gets a 30dp top margin, and the prayers block gets 30dp
     * side margins and a 150dp top margin.
     */
    private void manageSmallScreens() {
        Display display = parentActivity.getWindowManager().getDefaultDisplay();
        if (display.getHeight() < 640) {
            cityTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.dpiToPixels(parentActivity, 16.0F));
            date.setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.dpiToPixels(parentActivity, 12.0F));
            for (int i = 0; i < prayersId.length; i++) {
                prayers[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.dpiToPixels(parentActivity, 12.0F));
                prayersLbl[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, Util.dpiToPixels(parentActivity, 12.0F));
            }
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) date.getLayoutParams();
            layoutParams.setMargins(0, (int) Util.dpiToPixels(parentActivity, 30.0F),
                    0, 0);
            ViewGroup.MarginLayoutParams layoutParamsPrayers = (ViewGroup.MarginLayoutParams) layouts[1].getLayoutParams();
            layoutParamsPrayers.setMargins((int) Util.dpiToPixels(parentActivity, 30.0F),
                    (int) Util.dpiToPixels(parentActivity, 150.0F),
                    (int) Util.dpiToPixels(parentActivity, 30.0F),
                    0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
        // Undoes the keep-screen-on flag set in onResume and stops location updates so that none
        // arrive while the fragment is paused.
        parentActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        removeLocationManager();
    }

    /**
     * Fills the view arrays by index from the matching id arrays, so both must keep the same
     * prayer order; each prayer row and the city row share clickListener.
     */
    private void setupViews() {
        coordinatorLayout = (CoordinatorLayout) rootView.findViewById(R.id.snackbarPosition);
        cityLayout = rootView.findViewById(R.id.cityLayout);
        cityLayout.setOnClickListener(clickListener);
        cityTxt = (TextView) rootView.findViewById(R.id.city);
        date = (TextView) rootView.findViewById(R.id.date);
        for (int i = 0; i < prayersId.length; i++) {
            prayers[i] = (TextView) rootView.findViewById(prayersId[i]);
            prayersLbl[i] = (TextView) rootView.findViewById(prayersLblId[i]);
        }
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);

        layouts[0] = rootView.findViewById(R.id.dateLayout);
        layouts[1] = rootView.findViewById(R.id.prayersLayout);

        for (int i = 0; i < prayersLayoutsIds.length; i++) {
            prayersLayouts[i] = rootView.findViewById(prayersLayoutsIds[i]);
            prayersLayouts[i].setOnClickListener(clickListener);
            prayersSounds[i] = rootView.findViewById(prayersSoundsIds[i]);
        }
    }

    public void displayRawCity(RawCity rawCity) {
        displayRawCity(rawCity, true);
    }

    /**
     * The "dst" preference is "auto" by default; "auto" or "1" passes true to City.fromRawCity and
     * any other value passes false. The location is stored as last known before display, so later
     * refreshCurrentCity calls start from it.
     */
    public void displayRawCity(RawCity rawCity, boolean storeCity) {
        String dst = Util.getPreferenceValue("dst", "auto", parentActivity);
        City city = City.fromRawCity(rawCity, "auto".equals(dst) || "1".equals(dst));
        Util.storeLastKnownCity(parentActivity, city.getLocation());
        this.displayCity(city, storeCity);
    }

    public void displayCity(City city) {
        displayCity(city, true);
    }

    /**
     * Does nothing unless the city has coordinates. With storeCity false the city is shown but
     * this.city is not replaced. The activity always receives a copy.
     */
    public void displayCity(City city, boolean storeCity) {
        if (city != null && city.isLatAndLongPresent()) {
            if (storeCity) {
                this.city = city;
            }
            parentActivity.setCity(city.copy());
            for (View v : layouts) {
                v.setVisibility(View.VISIBLE);
            }
            String name = city.getName();

            cityTxt.setText(name);
            // Names longer than 10 characters are resized through Util.getTextSize with 27 as the
            // base size.
            if (name != null && name.length() > 10) {
                cityTxt.setTextSize(Util.getTextSize(name, 27.0F));
            }
            date.setText(Util.formatDate(city.getCurrentDate()) + " ");

            // hours holds one formatted time per prayer row, in the same order as prayers.
            ArrayList<String> hours = Util.getPrayerTimes(parentActivity, city);
            int i = Util.getIndexNextPrayer(city, hours);
            // manage lunar date
            if (Util.getPreferenceValue("date_format", false, parentActivity)) {
                IslamicCalendar islamicCalendar = new IslamicCalendar();
                // The Hijri day begins at Maghrib: the last argument is true when the next prayer is
                // Isha (index 5) or every prayer of the day has passed (-1).
                String lunarDate = Util.hijriDateToString(islamicCalendar, parentActivity, hours, i > 4 || i == -1);
                date.setText(ArabicUtilities.reshape(lunarDate));
            }
            // Only the next prayer gets the primary text color; every other time takes its label's
            // colors, which also clears an earlier highlight.
            for (int j = 0; j < prayers.length; j++) {
                prayers[j].setText(hours.get(j));
                if (j == i) {
                    idNextPrayer = j;
                    prayers[j].setTextColor(getResources().getColor(R.color.primary_text));
                } else {
                    prayers[j].setTextColor(prayersLbl[j].getTextColors());
                }
            }
        }
    }

    /**
     * The preference key is "adhanFor_" plus the localized prayer name. INVISIBLE rather than GONE
     * keeps each row's spacing when its sound icon is off.
     */
    private void manageSoundsImages() {
        for (int i = 0; i < Util.SALAT_IDS.length; i++) {
            String prayerName = getString(Util.SALAT_IDS[i]);
            prayersSounds[i].setVisibility(Boolean.TRUE.equals(Util.getPreferenceValue("adhanFor_" + prayerName, false, parentActivity)) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Creates the dialog only when none is showing. Cancelling it only closes it, and
     * hideProgressDialog nulls the field so the next call builds a new one.
     */
    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(parentActivity,
                    getString(R.string.city_detection),
                    getString(R.string.city_detection_msg), true, true,
                    new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {

                        }
                    });
        }
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            // Exceptions from dismiss are ignored, and finally always drops the reference so a
            // later showProgressDialog is not blocked.
            try {
                progressDialog.dismiss();
            } catch (Exception ex) {
            } finally {
                progressDialog = null;
            }
        }
    }

    @Override
    public void publish(City... cities) {
        displayCity(cities[0]);
    }

    @Override
    public Context getAppContext() {
        return parentActivity;
    }

    public void displayToastError(Exception ex) {
    }

    /**
     * With no enabled provider matching the fine-accuracy criteria, the user is sent to choose a
     * city. A null last-known location is passed on, and loadCityForLocation then falls back to
     * the stored coordinates.
     */
    private void loadLocationFromLastKnown() {
        String provider = Util.getBestProviderForLocation(locationManager, providerCriteria, true);
        if (provider == null) {
            goToChooseCity(R.string.no_gps);
            return;
        }
        Location location = provider != null ? locationManager.getLastKnownLocation(provider) : null;
        if (Util.isConnected(parentActivity)) {
            loadCityForLocation(location);
        } else {
            goToChooseCity(R.string.no_network);
        }
    }


    /**
     * Fine accuracy is the criterion used by both calls to getBestProviderForLocation.
     */
    private void installLocationManager() {
        locationManager = (LocationManager) parentActivity.getSystemService(Context.LOCATION_SERVICE);
        providerCriteria = new Criteria();
        providerCriteria.setAccuracy(Criteria.ACCURACY_FINE);
    }


    public void displayLocationFailed() {
        if (parentActivity != null) {
            Toast.makeText(parentActivity, getString(R.string.location_failed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds a new Timer on each call; the task fires once, after LOCATION_UPDATE_LIMIT.
     */
    private void scheduleTimerForLocation() {
        timerForLocation = new Timer();
        timerTaskForLocation = new TimerTaskForLocation(new TimerHandler(this));
        timerForLocation.schedule(timerTaskForLocation, LOCATION_UPDATE_LIMIT);
    }

    /**
     * Cancels only the Timer created by the most recent scheduleTimerForLocation, so it must
     * follow one.
     */
    private void cancelTimerForLocation() {
        timerForLocation.cancel();
    }


    private void removeLocationManager() {
        if (locationManager != null) {
            locationManager.removeUpdates(prayTimesLocationListener);
        }
    }


    @SuppressLint("NewApi")
    public void loadCityForLocation(Location location) {
        if (location != null) {
            // Shows the coordinates while the city name is not known yet
            displayLocation(location);
            ArrayList<RawCity> cities = Locations.getCitiesFromGPS(location);
            if (cities != null && !cities.isEmpty()) {
                boolean useFirstCity = Util.getPreferenceValue("first_city", false, parentActivity);
                if (cities.size() != 1 && !useFirstCity) {
                    // While a choice dialog is already open, a new result with several matches is
                    // dropped.
                    if (!IS_GPS_DIALOG_SHOWN) {
                        IS_GPS_DIALOG_SHOWN = true;
                        ArrayList<String> citiesStr = new ArrayList<>(cities.size());
                        for (RawCity city : cities) {
                            citiesStr.add(city.name + ", " + city.country);
                        }
                        final MaterialSimpleListAdapter adapter = new MaterialSimpleListAdapter(parentActivity);
                        for (String s : citiesStr) {
                            adapter.add(new MaterialSimpleListItem.Builder(parentActivity)
                                    .content(s)
                                    .build());
                        }
                        // The progress dialog is closed so that it does not sit over the list.
                        hideProgressDialog();
                        new MaterialDialog.Builder(parentActivity)
                                .title(R.string.cities_matching_gps)
                                .adapter(adapter, new MaterialDialog.ListCallback() {
                                    @Override
                                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                                        Snackbar.make(coordinatorLayout, R.string.location_refreshed, Snackbar.LENGTH_SHORT).show();
                                        // which indexes cities directly, because the adapter items
                                        // were added in the same order.
                                        displayRawCity(cities.get(which));
                                        try {
                                            dialog.dismiss();
                                        } catch (Exception ex) {
                                        }
                                    }
                                }).dismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialogInterface) {
                                // Cleared on any dismissal, including a choice, so the next fix
                                // can open a dialog again.
                                IS_GPS_DIALOG_SHOWN = false;
                            }
                        }).show();
                    }
                } else {
                    hideProgressDialog();
                    Snackbar.make(coordinatorLayout, R.string.location_refreshed, Snackbar.LENGTH_SHORT).show();
                    displayRawCity(cities.get(0));
                }
            } else {
                CityHomeLoader cityHomeLoader = new CityHomeLoader(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    cityHomeLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
                } else {
                    cityHomeLoader.execute(location);
                }
            }
        } else {
            refreshCurrentCity();
        }
    }


    @SuppressLint("NewApi")
    private void refreshCurrentCity() {
        GeoLocation location = Util.getLastKnownCity(parentActivity);
        CityLoader cityLoader = new CityLoader(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            cityLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
        } else {
            cityLoader.execute(location);
        }
    }

    public void refreshCity() {
        refreshCity(false);
    }


    @SuppressLint("NewApi")
    private void refreshCity(boolean force) {
        if (city != null) {
            if (city.isOutOfDate() || force) {
                CityLoader cityLoader = new CityLoader(this);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    cityLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                            city.getLocation());
                } else {
                    cityLoader.execute(city.getLocation());
                }
            } else {
                WaitAsyncTask waitAsyncTask = new WaitAsyncTask(progressBar, Util.SIMULATE_RELOAD_DELAY);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    waitAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    waitAsyncTask.execute();
                }
            }
        }
    }


    /**
     * A separate LocationManager is used only to check that GPS or network is enabled. The timer
     * is started before the provider lookup and cancelled if no provider is found. Updates are
     * requested with a zero interval and distance, and the listener unregisters after the first
     * fix.
     */
    public void refreshPosition() {
        LocationManager locMgr = (LocationManager) parentActivity
                .getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locMgr.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean netEnabled = locMgr.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        if (!gpsEnabled && !netEnabled) {
            Snackbar.make(rootView, R.string.enable_location_services, Snackbar.LENGTH_SHORT).show();
        } else {
            scheduleTimerForLocation();
            String provider = Util.getBestProviderForLocation(locationManager, providerCriteria, true);
            if (provider != null) {
                showProgressDialog();
                locationManager.requestLocationUpdates(provider, 0L, 0.0F, prayTimesLocationListener);
            } else {
                cancelTimerForLocation();
                displayLocationFailed();
            }
        }
    }

    /**
     * Renders the city to a bitmap and writes it to salattimes/share/city.png on external storage,
     * overwriting the previous file each time. PNG is lossless, so the quality value of 100 has no
     * effect. Any failure while generating or writing shows a toast instead of the chooser.
     */
    public void sharePrayers() {
        boolean shareFailed = false;
        File imagePath = null;

        Bitmap bitmap = Util.generateCityBitmap(parentActivity, city);
        if (bitmap != null) {
            File path = new File(Environment.getExternalStorageDirectory(),
                    "salattimes/share");
            path.mkdirs();
            imagePath = new File(path, "city.png");
            FileOutputStream fos = null;

            try {
                fos = new FileOutputStream(imagePath);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (Exception ex) {
                shareFailed = true;
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (Exception closeEx) {
                }
            }
        } else {
            shareFailed = true;
        }
        if (!shareFailed && imagePath != null) {
            String cityStr = city.getName();
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("image/png");
            // "#city#" in the subject and text resources is replaced with the city name.
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mail_subject).replace("#city#", cityStr));
            String txt = getString(R.string.mail_text).replace("#city#", cityStr);
            sendIntent.putExtra(Intent.EXTRA_TEXT, Util.formatContent(txt));
            Uri uri = Uri.fromFile(imagePath);
            sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(Intent.createChooser(sendIntent, "Share"));
        } else {
            Toast.makeText(parentActivity, R.string.share_error, Toast.LENGTH_SHORT).show();
        }
    }

    private void goToChooseCity(int strId) {
        parentActivity.goToChooseCity(strId);
    }

    private void initCurrentDate() {
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Acts only while the date layout is hidden: it shows the layout and fills empty fields with
     * today's date and an in-progress label.
     */
    private void initDisplay() {
        if (layouts[0] != null) {
            if (layouts[0].getVisibility() != View.VISIBLE) {
                layouts[0].setVisibility(View.VISIBLE);
                // shows the current date and a placeholder city name until a city is loaded
                if ("".equals(date.getText())) {
                    date.setText(Util.formatDate(new Date()) + " ");
                }
                if ("".equals(cityTxt.getText())) {
                    cityTxt.setText(R.string.in_progress);
                }
            }
        }
    }

    /**
     * Replaces the city text with coordinates only while it is empty or still shows the
     * in-progress label, so a real city name is never overwritten.
     */
    private void displayLocation(Location location) {
        if (location != null && ("".equals(cityTxt.getText()) || getString(R.string.in_progress).equals(cityTxt.getText()))) {
            cityTxt.setText(Util.formatCoord(location));
        }
    }

    /**
     * The dialog is shown only while adhan audio is still playing, and the flag is cleared then.
     * If nothing is playing, the flag stays set and later resumes check again.
     */
    private void manageAdhanDialog() {
        if (adhanInProgress) {
            if (NotifPrayersReceiver.isMediaPlaying()) {
                adhanInProgress = false;
                parentActivity.showDialog(MainActivity.DIALOG_ADHAN_ID);
            }
        }
    }

    @Override
    public void onEnd() {
        refreshCity(true);
    }

    /**
     * Prefers the fused provider's last location. It falls back to a LocationManager request when
     * the client is not connected or has no last location, and does nothing when the activity or
     * its client is null.
     */
    private void actionLocation() {
        if (parentActivity != null && parentActivity.mGoogleApiClient != null) {
            if (parentActivity.mGoogleApiClient.isConnected()) {
                Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(parentActivity.mGoogleApiClient);
                if (lastLocation != null) {
                    loadCityForLocation(lastLocation);
                } else {
                    refreshPosition();
                }
            } else {
                refreshPosition();
            }
        }
    }

    @Override
    public void error(Exception exception) {
    }

    @Override
    public String getScreenName() {
        return "Home_2";
    }

    /**
     * Runs once on the Timer's background thread: it stops location updates and posts to the
     * Handler so that the failure toast is shown on the handler's thread.
     */
    private class TimerTaskForLocation extends TimerTask {
        private TimerHandler timerHandler;

        public TimerTaskForLocation(TimerHandler timerHandler) {
            this.timerHandler = timerHandler;
        }

        public void run() {
            removeLocationManager();
            timerHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Built with the no-argument Handler constructor, so its messages run on the looper of the
     * thread that called scheduleTimerForLocation.
     */
    private class TimerHandler extends Handler {

        private TodayFragment todayFragment;

        public TimerHandler(TodayFragment todayFragment) {
            this.todayFragment = todayFragment;
        }

        public void handleMessage(Message msg) {
            todayFragment.displayLocationFailed();
        }
    }

    private class PrayTimesLocationListener implements LocationListener {

        /**
         * One-shot: the first fix cancels the timeout, resolves the city and unregisters this
         * listener.
         */
        public void onLocationChanged(Location location) {
            cancelTimerForLocation();
            loadCityForLocation(location);
            removeLocationManager();
        }

        public void onProviderDisabled(String provider) {
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }


}
