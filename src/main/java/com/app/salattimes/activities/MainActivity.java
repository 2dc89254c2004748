/*
 * Start screen that pages between a TodayFragment at position 0 and a MonthFragment at position 1,
 * under tabs. It keeps the attached TodayFragment so that a city picked in ChooseCityActivity can
 * be handed to it. It keeps a location client connected from onStart to onStop, sends the options
 * items the fragments leave to it on to other screens, and builds the dialog that stops the adhan.
 */
package com.app.salattimes.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.Toast;

import com.app.salattimes.R;
import com.app.salattimes.locations.RawCity;
import com.app.salattimes.model.City;
import com.app.salattimes.services.NotifPrayersReceiver;
import com.app.salattimes.util.AppRater;
import com.app.salattimes.util.UtilIntents;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * The start screen: the Today and Month pages in a ViewPager with tabs. It holds the city that
 * TodayFragment shows, so that MonthFragment can read it.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Dialog offering to stop the adhan, shown by TodayFragment.manageAdhanDialog.
     */
    public static final int DIALOG_ADHAN_ID = 658457;
    /**
     * Request code sent with the city chooser and checked in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_CITY = 1;

    public GoogleApiClient mGoogleApiClient;

    /**
     * Null until setCity is called; getCity returns whatever was last set.
     */
    private City city;
    /**
     * Filled in onAttachFragment; onActivityResult calls through it, so the Today page must have
     * been attached by then.
     */
    private TodayFragment todayFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        ViewPager pager = (ViewPager) findViewById(R.id.pager);
        // FragmentPagerAdapter calls getItem only for positions that have no fragment yet. After
        // recreation, the fragment manager restores the fragments itself, which is why the
        // TodayFragment reference is taken in onAttachFragment and not here.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new TodayFragment() : new MonthFragment();
            }

            @Override
            public int getCount() {
                // Two pages, matching the two-way choice in getItem and getPageTitle.
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.today : R.string.month);
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);

        // Built with only the location API; its connection is tied to onStart and onStop.
        mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).build();

        // Counted once per launch, not again when the screen is recreated
        if (savedInstanceState == null) {
            AppRater.onStart(this);
            AppRater.showRateDialogIfNeeded(this);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof TodayFragment) {
            todayFragment = (TodayFragment) fragment;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        mGoogleApiClient.connect();
    }

    @Override
    protected void onStop() {
        // Disconnected before super.onStop, the reverse of connecting after super.onStart.
        mGoogleApiClient.disconnect();
        super.onStop();
    }

    public City getCity() {
        return city;
    }

    public void setCity(City city) {
        this.city = city;
    }

    public void chooseCity() {
        startActivityForResult(new Intent(this, ChooseCityActivity.class), REQUEST_CHOOSE_CITY);
    }

    /**
     * Shows the given string resource as a long toast, then opens the city chooser.
     */
    public void goToChooseCity(int strId) {
        Toast.makeText(this, strId, Toast.LENGTH_LONG).show();
        chooseCity();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled chooser, or one that returns no intent, is ignored; other request codes only
        // reach super.
        if (requestCode == REQUEST_CHOOSE_CITY && resultCode == RESULT_OK && data != null) {
            // The chosen city comes back as a serializable RawCity under
            // TodayFragment.RAW_CITY_KEY.
            todayFragment.displayRawCity((RawCity) data.getSerializableExtra(TodayFragment.RAW_CITY_KEY));
        }
    }

    /**
     * The items that the fragments leave to the activity.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(UtilIntents.createSettingsIntent(this));
                return true;
            case R.id.prefs:
                startActivity(UtilIntents.createPreferencesIntent(this));
                return true;
            case R.id.help:
                startActivity(UtilIntents.createHelpIntent(this));
                return true;
            case R.id.qibla:
                startActivity(UtilIntents.createQiblaIntent(this));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Reached through showDialog with DIALOG_ADHAN_ID; any other id falls back to super.
        if (id == DIALOG_ADHAN_ID) {
            return new AlertDialog.Builder(this)
                    .setMessage(R.string.adhan_in_progress)
                    .setPositiveButton(R.string.stop_adhan, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Stops and releases the shared adhan player; nothing happens if no
                            // player exists.
                            NotifPrayersReceiver.stopAdhan();
                        }
                    }).create();
        }
        return super.onCreateDialog(id);
    }
}
