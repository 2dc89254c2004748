package com.app.salattimes.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.app.salattimes.R;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;
import com.app.salattimes.util.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * The MonthFragment class handles the month view of the prayer calendar
 */
public class MonthFragment extends AdFragment {

	/**
	 * The number of prayers (Fajr, Sunrise, Dhuhr, Asr, Maghrib and Isha)
	 */
	public static final int NB_PRAYERS = 6;

	private Date currentDate;
	private TextView month;
	private City city;
	private ScrollView scrollView;
	private int currentDay, currentMonth, currentYear;
	private ProgressBar progressBar;
	private MainActivity parentActivity;
	private View rootView;

	private static final int SWIPE_MIN_DISTANCE = 60;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 100;
	
	private AdView adView;
	private RelativeLayout adLayout;

	private InterstitialAd interstitialAd;

	/** {@inheritDoc} */
	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);
		// parentActivity is set only when the host is a MainActivity. Otherwise it stays null, and
		// every later use here depends on it.
		if (context instanceof MainActivity) {
			this.parentActivity = (MainActivity) context;
		}
	}

	/** {@inheritDoc} */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}
	 
	  
	  
	/** {@inheritDoc} */
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_month, container, false);
		
		 
		configureInterstitialAd();
		
		setupViews();
		
		adLayout = (RelativeLayout) rootView.findViewById(R.id.adView);
		 
		// The banner is built only when the layout has a visible ad container. Otherwise adView
		// stays null, which is why onResume, onPause and onDestroy check it first.
		if(adLayout != null && adLayout.getVisibility() != View.GONE) {
			adView = new AdView(parentActivity);
		    adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		    adView.setAdSize(AdSize.SMART_BANNER);
		    adLayout.addView(adView);
		    
		    // Initiate a generic request to load it with an ad
	        AdRequest adRequest = new AdRequest.Builder().build();
	        adView.loadAd(adRequest);
		}
		
		configureInterstitialAd();
		
		return rootView;
	}

	/** {@inheritDoc} */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
            adView.resume();
        }
		manageInterstitialAd();
		sendScreenView(parentActivity);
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
	public void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The table is rebuilt each time the tab becomes visible, so it follows any change of city
		// made elsewhere.
		if (isVisibleToUser) {
			onDisplay();
		}
	}

	/**
	 * When this tab is displayed
	 */
	public void onDisplay() {
		initCity();

		// With no city yet, nothing is drawn and the progress bar stays shown.
		if (city != null) {
			createMonthView(false);
		}
	}

	/**
	 * Get the context
	 * 
	 * @return the parent activity
	 */
	public Context getContext() {
		// This returns the host only when it is a MainActivity, and null otherwise or before
		// onAttach.
		return this.parentActivity;
	}

	/** {@inheritDoc} */
	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.month, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	/** {@inheritDoc} */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Only the three month navigation items are consumed here. The listed items fall through
		// with false.
		boolean retour = false;

		// Handle item selection
		switch (item.getItemId()) {
		case R.id.next:
			nextMonth();
			retour = true;
			break;

		case R.id.current_month:
			currentMonth();
			retour = true;
			break;

		case R.id.prev:
			prevMonth();
			retour = true;
			break;

		// Ces cas ne sont pas traités ici
		case R.id.website:
			break;
			
		case R.id.names:
			break;

		case R.id.qibla:
			break;

		case R.id.hadiths:
			break;

		case R.id.help:
			break;
			
		case R.id.delete_ad:
			break;

		case R.id.prefs:
			break;

		case R.id.settings:
			break;

		default:
			retour = super.onOptionsItemSelected(item);
		}

		return retour;
	}

	/**
	 * Setup the Views
	 */
    private void setupViews() {
		progressBar = (ProgressBar) rootView.findViewById(R.id.progressBar);
		month = (TextView) rootView.findViewById(R.id.month);
		scrollView = (ScrollView) rootView.findViewById(R.id.content);
		ViewTreeObserver viewTreeObserver = scrollView.getViewTreeObserver();
		// The listener stays registered, so every layout pass, including each rebuilt month,
		// scrolls back to the top.
		viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}
	
	/**
	 * Initialise the city variable
	 */
	private void initCity() {
		city = parentActivity.getCity();
		if (city != null) {
			// The navigation base comes from the city, but "today" (day, month, year) always comes
			// from the system clock. It drives the highlighted row. The date that "current month"
			// returns to is taken once, before any navigation moves the city's date.
			if (currentDate == null) {
				currentDate = city.getCurrentDate();
			}
			final Calendar cal = Calendar.getInstance();
			currentMonth = cal.get(Calendar.MONTH);
			currentDay = cal.get(Calendar.DAY_OF_MONTH);
			currentYear = cal.get(Calendar.YEAR);

			parentActivity.getSupportActionBar().setTitle(city.getName());
		}
	}

	/**
	 * Create the month View
	 */
	private void createMonthView() {
		this.createMonthView(true);
	}

	/**
	 * Create the month View
	 */
	@SuppressLint("NewApi")
	private void createMonthView(final boolean load) {
		// On récupère le nom du mois
		final String monthName = Util.capitalize(Util.MONTH_FORMATTER.format(city.getCurrentDate()));
		month.setText(monthName); // On affiche le mois

		// On affiche le tableau des heures
		final TableLayout dataTable = new TableLayout(parentActivity);
		dataTable.setStretchAllColumns(true);
		dataTable.setShrinkAllColumns(true);

		final TextView emptyTv = new TextView(parentActivity); // Première case vide
		final TableRow header = new TableRow(parentActivity);
		// This order must match the order of the values returned by Util.getPrayerTimes, since
		// column i shows values.get(i) for i < NB_PRAYERS.
		final int[] order = new int[]{R.string.fajr,
                R.string.sunrise,
                R.string.dhuhr,
                R.string.asr,
                R.string.maghrib,
                R.string.isha};
		header.addView(emptyTv);
		for (final int prayerNameId : order) {
			final TextView headerTv = new TextView(parentActivity);
			headerTv.setText(prayerNameId);
			headerTv.setGravity(Gravity.CENTER_HORIZONTAL); // On centre l'affichage
			headerTv.setTextColor(Color.WHITE); // On met la couleur en blanc
			headerTv.setTypeface(Typeface.DEFAULT_BOLD); // On le met en gras
			// On récupère la dimension du texte dans les ressources
			headerTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.header_txt_size));
			header.addView(headerTv); // On ajoute le textView headerTv dans le layout header
		}

		TableLayout.LayoutParams params = new TableLayout.LayoutParams();
		params.bottomMargin = getResources().getInteger(R.integer.row_margin); // Marge après la ligne

		// View.setBackground exists only from API 16, so older devices use the deprecated setter.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // Si notre version d'android est >= 4.1 on utilise la méthode setBackground
			header.setBackground(getResources().getDrawable(R.drawable.header_row)); // Le fond de notre ligne d'entête
		} else { // Si notre version d'android est < 4.1 on utilise la méthode setBackgroundDrawable
			header.setBackgroundDrawable(getResources().getDrawable(R.drawable.header_row)); // Le fond de notre ligne d'entête
		}
		dataTable.addView(header, params); // On ajoute l'entête dans le dataTable

		final Date now = city.getCurrentDate();

		final Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// This is the real length of the displayed month, for example 29 for February 2024 and 31
		// for March.
		final int maxDays = cal.getActualMaximum(Calendar.DAY_OF_MONTH); // Le nombre de jours dans le mois affiché
		final int selectedDay = currentDay; // Le jour actuel
		final int month = cal.get(Calendar.MONTH); // Le mois affiché
		final int year = cal.get(Calendar.YEAR); // L'année affichée

		// Pour chaque jour du mois affiché
		for (int day = 1; day <= maxDays; day++) {
			TableRow tr = new TableRow(parentActivity);

			final TextView dateTv = new TextView(parentActivity); // La case du jour
			dateTv.setText(day + ""); // On mets le numéro du jour dans la case
			dateTv.setGravity(Gravity.LEFT); // On l'aligne à gauche de sa cellule
			dateTv.setTextColor(Color.WHITE); // On met la couleur en blanc
			float hoursText = getResources().getInteger(R.integer.hours_txt_size); // On récupère la dimension du texte dans les ressources
			dateTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, hoursText);
			tr.addView(dateTv); // On ajoute le numéro du jour dans notre ligne du jour
			
			// The city's date is moved to each day in turn, because getPrayerTimes computes for
			// city.getCurrentDate().
			cal.set(Calendar.DAY_OF_MONTH, day);
			city.setCurrentDate(cal.getTime()); 
			
			// Je crée une position temporaire basée sur le fuseau horaire réel afin de calculer les heures
			GeoLocation forcedLocation = null;
			// The city's location is swapped for a copy with the real time zone only while
			// computing, then restored. The city keeps its own location afterwards.
			GeoLocation currentLocation = city.getLocation();
			if(currentLocation != null) {
				forcedLocation = currentLocation.copyWithRealTz();
			}
			
			if (forcedLocation != null){
				// Je corrige l'heure d'été en fonction du fuseau horaire réel
				city.setLocation(forcedLocation);
				Util.fixDstForCity(parentActivity, city, cal);
			}
			
			// Récupération des heures par jour
			final ArrayList<String> values = Util.getPrayerTimes(parentActivity, city);
			
			//Je remets toute mes coordonnées
			if (currentLocation != null){
				city.setLocation(currentLocation);
			}
			
			// L'index de la prochaine salat
			final int pos = Util.getIndexNextPrayer(city, values);

			for (int index = 0; index < MonthFragment.NB_PRAYERS; index++) {
				final TextView hourTv = new TextView(parentActivity);
				// values must hold at least NB_PRAYERS entries, or get(index) throws.
				hourTv.setText(values.get(index) + "");
				hourTv.setGravity(Gravity.CENTER_HORIZONTAL);
	        	 

				// Today's next prayer is drawn in black, and every other cell in white.
				final int color = ((year == currentYear)
						&& (month == currentMonth)
						&& (day == currentDay)
						&& (index == pos) ? Color.BLACK : Color.WHITE
						);
				hourTv.setTextColor(color);

				hourTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, hoursText);
				tr.addView(hourTv);
			}

			if ((day == selectedDay) && (month == currentMonth) && (year == currentYear)) {
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) { // Si notre version d'android est >= 4.1 on utilise la méthode setBackground
					tr.setBackground(getResources().getDrawable(R.drawable.selected_row)); // On colore la ligne actuelle
				} else { // Si notre version d'android est < 4.1 on utilise la méthode setBackgroundDrawable
					tr.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_row));// On colore la ligne actuelle
				}
			}

			params = new TableLayout.LayoutParams();
			// Day rows use a fixed margin of 5 px, while the header takes its margin from
			// R.integer.row_margin.
			params.bottomMargin = 5;
			dataTable.addView(tr, params); // On ajoute notre ligne au tableau
		}
		
		// The date is left on the 1st so that prevMonth and nextMonth cannot overflow. From the
		// 31st of January, setting February would normalise to early March.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		city.setCurrentDate(cal.getTime());

		// A ScrollView holds a single child, so the old table must be removed before the new one
		// is added.
		scrollView.removeAllViews();
		scrollView.addView(dataTable);

		this.month.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.VISIBLE);
		progressBar.setVisibility(View.GONE);
		
		manageInterstitialAd();		
	}

	/**
	 * Return to the current month
	 */
	public void currentMonth() {
		// Before any city date has been captured, "current" falls back to now.
		if (currentDate == null){
			currentDate = new Date();
		}

		city.setCurrentDate(currentDate);
		createMonthView();

	}

	/**
	 * Previous month
	 */
	public void prevMonth() {
		final Date now = city.getCurrentDate();
		final Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// Calendar is lenient: January (0) minus 1 gives -1, which normalises to December of the
		// previous year.
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) - 1);
		city.setCurrentDate(cal.getTime());
		createMonthView();

	}

	/**
	 * Next Month
	 */
	public void nextMonth() {
		final Date now = city.getCurrentDate();
		final Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		// December (11) plus 1 gives 12, which normalises to January of the next year.
		cal.set(Calendar.MONTH, cal.get(Calendar.MONTH) + 1);
		city.setCurrentDate(cal.getTime());
		createMonthView();

	}
   
	/** {@inheritDoc} */
	@Override
	public String getScreenName() {
		return "MonthView_2";
	}

}
