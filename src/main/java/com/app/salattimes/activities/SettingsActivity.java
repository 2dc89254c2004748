/*
 * Settings screen that shows five spinners (calculation method, juristic method, high adjustment,
 * time format and DST) and stores the user's choice for each. onCreate inflates the layout, sets
 * up the action bar with an Up arrow, wires the spinners and then adds a banner ad if the layout
 * has a visible container for it. Each spinner is filled from a string array resource, and every
 * selection passes the chosen text under its own key to Util.saveInPreferences. After wiring,
 * stored values are read from the default SharedPreferences to preselect each spinner. The banner,
 * when it exists, is paused, resumed and destroyed with the activity, and interstitial handling
 * and screen-view reporting are left to the AdActivity base class.
 */
package com.app.salattimes.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.app.salattimes.R;
import com.app.salattimes.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SettingsActivity extends AdActivity {

    /**
     * The spinners stay null until setupViews looks them up, so they can only be used after
     * setContentView has run in onCreate.
     */
    private Spinner calculation = null;
    private Spinner juristic = null;
    private Spinner high = null;
    private Spinner time = null;
    private Spinner dst = null;

    /**
     * Stays null when the layout has no visible ad container, which is why every lifecycle method
     * checks it before use.
     */
    private AdView adView;
    private RelativeLayout adLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings);

        configureInterstitialAd();

        // Shows the Up arrow; a tap on it reaches onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(R.string.settings);
        getSupportActionBar().setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.ic_action_navigation_arrow_back_white));

        // Must come after setContentView, because it looks up the spinners in the inflated layout.
        setupViews();

        adLayout = (RelativeLayout) findViewById(R.id.adView);
        // The banner is only built when the layout provides the container and it is not GONE;
        // otherwise adView stays null.
        if (adLayout != null && adLayout.getVisibility() != View.GONE){
            // Create an ad.
            adView = new AdView(this);
            adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
            adView.setAdSize(AdSize.SMART_BANNER);
            // Add the AdView to the view hierarchy. The view will have no size
            // until the ad is loaded.
            adLayout.addView(adView);

            // Create an ad request.
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            // Start loading the ad.
            adView.loadAd(adRequest);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(adView != null) {
            adView.resume();
        }
        manageInterstitialAd();
        sendScreenView(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onStop() { super.onStop(); }

    @Override
    public void onDestroy() {
        // Destroy the AdView.
        if(adView != null) {
            // The banner is released before the superclass tears the activity down, the reverse of
            // the order it was created in.
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.empty_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();


        if (id == android.R.id.home) {
            Intent upIntent = new Intent(this, MainActivity.class);
            // True when this activity runs in a task that is not the app's own, e.g. when another
            // app opened it. A fresh back stack rooted at MainActivity is then started and this
            // activity finishes.
            if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
                TaskStackBuilder.from(this)
                        .addNextIntent(upIntent)
                        .startActivities();
                finish();
            } else {
                // Otherwise Up goes back to MainActivity within the current task.
                NavUtils.navigateUpTo(this, upIntent);
            }
            // Up is consumed here; every other item goes to the superclass.
            return true;
        }


        return super.onOptionsItemSelected(item);
    }

    private void setupViews() {

        calculation = (Spinner) findViewById(R.id.calculationMethod);
        juristic = (Spinner) findViewById(R.id.juristicMethod);
        high = (Spinner) findViewById(R.id.highAdjustment);
        time = (Spinner) findViewById(R.id.timeFormat);
        dst = (Spinner) findViewById(R.id.dstValue);

        // Each list is built the same way: a string array resource feeds an ArrayAdapter that uses
        // a custom row layout for the closed spinner and the platform dropdown layout for the open
        // list.
        final ArrayAdapter calculationAdapter = new ArrayAdapter(this, R.layout.row_spinner, android.R.id.text1, getResources().getStringArray(R.array.calculation_method));
        calculationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        calculation.setAdapter(calculationAdapter);
        calculation.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener(){
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                        // The stored value is the displayed text, not its index, so renaming or
                        // translating an array entry changes what is saved and what
                        // initSettingsValues can match.
                        String selectedItem = (String) parent.getItemAtPosition(position);
                        Util.saveInPreferences(getApplicationContext(), "calculationMethod", selectedItem);
                    }
                    public void onNothingSelected(AdapterView<?> parent){
                        //Another interface callback
                    }
                });

        // Same pattern, with the juristic_method array and the key "juristicMethod".
        final ArrayAdapter juristicAdapter = new ArrayAdapter(this, R.layout.row_spinner, android.R.id.text1, getResources().getStringArray(R.array.juristic_method));
        juristicAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        juristic.setAdapter(juristicAdapter);
        juristic.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener(){
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                        String selectedItem = (String) parent.getItemAtPosition(position);
                        Util.saveInPreferences(getApplicationContext(), "juristicMethod", selectedItem);
                    }
                    public void onNothingSelected(AdapterView<?> parent){
                        //Another interface callback
                    }
                });

        // Same pattern, with the high_adjustment array and the key "highAdjustment".
        final ArrayAdapter highAdjustmentAdapter = new ArrayAdapter(this, R.layout.row_spinner, android.R.id.text1, getResources().getStringArray(R.array.high_adjustment));
        highAdjustmentAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        high.setAdapter(highAdjustmentAdapter);
        high.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener(){
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                        String selectedItem = (String) parent.getItemAtPosition(position);
                        Util.saveInPreferences(getApplicationContext(), "highAdjustment", selectedItem);
                    }
                    public void onNothingSelected(AdapterView<?> parent){
                        //Another interface callback
                    }
                });

        // Same pattern, with the time_format array and the key "timeFormat".
        final ArrayAdapter timeFormatAdapter = new ArrayAdapter(this, R.layout.row_spinner, android.R.id.text1, getResources().getStringArray(R.array.time_format));
        timeFormatAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        time.setAdapter(timeFormatAdapter);
        time.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener(){
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                        String selectedItem = (String) parent.getItemAtPosition(position);
                        Util.saveInPreferences(getApplicationContext(), "timeFormat", selectedItem);
                    }
                    public void onNothingSelected(AdapterView<?> parent){
                        //Another interface callback
                    }
                });

        // Same pattern, with the dst_values array and the key "dst".
        final ArrayAdapter dstValueAdapter = new ArrayAdapter(this, R.layout.row_spinner, android.R.id.text1, getResources().getStringArray(R.array.dst_values));
        dstValueAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dst.setAdapter(dstValueAdapter);
        dst.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener(){
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                        String selectedItem = (String) parent.getItemAtPosition(position);
                        Util.saveInPreferences(getApplicationContext(), "dst", selectedItem);
                    }
                    public void onNothingSelected(AdapterView<?> parent){
                        //Another interface callback
                    }
                });

        // Runs last, after every listener is attached. Preselecting the stored values can
        // therefore also reach the listeners, which then save the same text again.
        initSettingsValues();
    }

    private void initSettingsValues() {
        // The keys read here must match the keys the listeners pass to Util.saveInPreferences, or
        // a saved choice is never shown.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        String selectedCalculation = prefs.getString("calculationMethod", getString(R.string.default_calculation_method));
        // getPosition finds the stored text by equality. If the array is [A, B, C] and the stored
        // text is B, it returns 1 and the spinner shows B; text not in the array gives -1.
        int spinnerPosition = ((ArrayAdapter) calculation.getAdapter()).getPosition(selectedCalculation);
        calculation.setSelection(spinnerPosition);

        String selectedJuristic = prefs.getString("juristicMethod", getString(R.string.default_juristic_method));
        spinnerPosition = ((ArrayAdapter) juristic.getAdapter()).getPosition(selectedJuristic);
        juristic.setSelection(spinnerPosition);

        // These three defaults are literals rather than resources, so each must exactly match an
        // entry of its array to be found.
        String selectedHigh = prefs.getString("highAdjustment", "Angle Based");
        spinnerPosition = ((ArrayAdapter) high.getAdapter()).getPosition(selectedHigh);
        high.setSelection(spinnerPosition);

        String selectedTime = prefs.getString("timeFormat", "24-Hour format");
        spinnerPosition = ((ArrayAdapter) time.getAdapter()).getPosition(selectedTime);
        time.setSelection(spinnerPosition);

        String selectedDst = prefs.getString("dst", "auto");
        spinnerPosition = ((ArrayAdapter) dst.getAdapter()).getPosition(selectedDst);
        dst.setSelection(spinnerPosition);
    }

    @Override
    public Context getContext() {
        // Hook declared by AdActivity; it hands the base class this activity as the context.
        return this;
    }

    @Override
    public String getScreenName() {
        // Fixed screen label handed to the base class through this hook.
        return "Settings_2";
    }
}
