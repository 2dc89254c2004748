package com.app.salattimes.activities;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.app.salattimes.R;
import com.app.salattimes.services.NotifPrayersReceiver;
import com.app.salattimes.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Calendar;

/**
 * The NotificationActivity class handle the different settings for the prayer notifications
 */
public class NotificationActivity extends AdActivity {

    /**
     * This name comes from the "prayer" extra and is the suffix of the preference keys "notifFor_"
     * and "adhanFor_".
     */
    private String prayerName;
    private CheckBox stateNotif, stateAdhan;
    private View notifLayout, adhanLayout;

    private AdView adView;
    private RelativeLayout adLayout;

    private InterstitialAd interstitialAd;

    // OnCheckListener for checkboxes
    private CompoundButton.OnCheckedChangeListener stateListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(final CompoundButton buttonView, boolean isChecked) {
            String action = "com.app.salattimes.services.NotifPrayersReceiver.NOTIF_UPDATE";
            // This is 30 000 ms between alarm broadcasts.
            int interval = Util.NOTIF_DELAY; // 30 seconds
            Class<?> service = NotifPrayersReceiver.UpdateService.class;
            String prefix = "notifFor_";

            if(buttonView.getId() == R.id.stateAdhan) {
                action = "com.app.salattimes.services.NotifPrayersReceiver.ADHAN_NOTIF_UPDATE";
                // This is 5 000 ms between alarm broadcasts.
                interval = Util.ADHAN_NOTIF_DELAY; // 5 seconds
                service = NotifPrayersReceiver.AdhanUpdateService.class;
                prefix = "adhanFor_";
            }

            // Save the state of the notification for this prayer in the shared preferences
            Util.saveInPreferences(getApplicationContext(), prefix + prayerName, isChecked);

            // Count the number of enabled notifications for the prayers
            int nbEnabled = Util.nbEnabled(getApplicationContext(), prefix);

            final Context context = getApplicationContext();
            final Intent intent = new Intent(action);
            // The same action and request code 0 give the same PendingIntent each time.
            // setRepeating therefore replaces the earlier alarm, and cancel matches it.
            final PendingIntent pIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            final AlarmManager alarmMgr = (AlarmManager)context.getSystemService(ALARM_SERVICE);

            // If it is activated and it's the first or the worker isn't already started
            if(isChecked && (nbEnabled == 1 || !Util.isServiceRunning(getApplicationContext(), service))) {
                // set alarm to repeat at the chosen interval
                final Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                // The first broadcast comes one second from now. RTC alarms do not wake a sleeping
                // device.
                calendar.add(Calendar.SECOND, 1);
                alarmMgr.setRepeating(AlarmManager.RTC, calendar.getTimeInMillis(), interval, pIntent);
            }

            // If it is deactivated and all the notifications are disabled
            if (!isChecked) {
                // The alarm and worker stop only when no prayer remains enabled for this prefix.
                // Others may still depend on them.
                if (nbEnabled == 0) {
                    // cancel the alarm and stop the worker
                    alarmMgr.cancel(pIntent);
                    context.stopService(new Intent(context, service));
                }
            }

            // Display interstitial Ad
            manageInterstitialAd();
        }
    };

    // OnClickListener for the parent ViewLayout of the checkboxes
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            int viewId = view.getId();

            CheckBox cb = null;

            switch (viewId) {
                case R.id.adhanLayout:
                    cb = stateAdhan;
                    break;

                case R.id.notifLayout:
                    cb = stateNotif;
                    break;
            }

            // If the view is not null
            if (cb != null) {
                // Click on the checkbox
                cb.setChecked(!cb.isChecked());
            }
        }

    };


    /** {@inheritDoc} */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notif_settings);

        configureInterstitialAd();

        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_action_navigation_arrow_back_white));

        setupViews();

        prayerName = getIntent().getStringExtra("prayer");
        // A blank or missing name leaves the default title.
        if (prayerName != null && !"".equals(prayerName.trim())) {
            getSupportActionBar().setTitle(getString(R.string.notification_title).replaceAll("#prayer#", prayerName));
        }

        // This must run after setupViews. setChecked(true) then fires the listener, which re-saves
        // the value and may reschedule the alarm.
        initStates();

        adLayout = (RelativeLayout) findViewById(R.id.adView);
        if(adLayout != null && adLayout.getVisibility() != View.GONE) {
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);
            adLayout.addView(adView);

            // Initiate a generic request to load it with an ad
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }
    }

    /**
     * Setup the views
     */
    private void setupViews() {
        adhanLayout = findViewById(R.id.adhanLayout);
        adhanLayout.setOnClickListener(clickListener);

        notifLayout = findViewById(R.id.notifLayout);
        notifLayout.setOnClickListener(clickListener);

        stateNotif = (CheckBox) findViewById(R.id.stateNotif);
        stateNotif.setOnCheckedChangeListener(stateListener);

        stateAdhan = (CheckBox) findViewById(R.id.stateAdhan);
        stateAdhan.setOnCheckedChangeListener(stateListener);
    }

    /** {@inheritDoc} */
    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
        manageInterstitialAd();
        sendScreenView(this);
    }

    /** {@inheritDoc} */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /** {@inheritDoc} */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /** {@inheritDoc} */
    @Override
    public void onPause() {
        super.onPause();
        if (adView != null) {
            adView.pause();
        }
    }

    /** {@inheritDoc} */
    @Override
    public void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /** {@inheritDoc} */
    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /** {@inheritDoc} */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                final Intent parentActivityIntent = new Intent(this, MainActivity.class);
                if (NavUtils.shouldUpRecreateTask(this, parentActivityIntent)) {
                    // This activity is NOT part of this app's task, so create a new task
                    // when navigating up, with a synthesized back stack.
                    TaskStackBuilder.from(this)
                            // Add all of this activity's parents to the back stack
                            .addNextIntent(parentActivityIntent)
                            // Navigate up to the closest parent
                            .startActivities();
                    this.finish();
                } else {
                    // This activity IS part of this app's task, so simply
                    // navigate up to the logical parent activity.
                    NavUtils.navigateUpTo(this, parentActivityIntent);
                }
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Initialise the state of the checkbox for notification and adhan
     */
    private void initStates() {
        Object enabled = Util.getPreferenceValue("adhanFor_" + prayerName, false, getApplicationContext());
        // Boolean.TRUE.equals is false for null or for a non-Boolean value, so the box stays
        // unchecked.
        if(Boolean.TRUE.equals(enabled)) {
            if(stateAdhan != null) {
                stateAdhan.setChecked(true);
            }
        }

        enabled = Util.getPreferenceValue("notifFor_" + prayerName, false, getApplicationContext());
        if(Boolean.TRUE.equals(enabled)) {
            if(stateNotif != null) {
                stateNotif.setChecked(true);
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    public Context getContext() {
        return this;
    }

    /** {@inheritDoc} */
    @Override
    public String getScreenName() {
        return "NotificationSettings_2";
    }
}
