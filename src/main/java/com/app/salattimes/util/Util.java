package com.app.salattimes.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.format.DateFormat;

import com.app.salattimes.R;
import com.app.salattimes.model.City;
import com.app.salattimes.model.GeoLocation;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Util class
 */
public class Util {

    /** Cache file names */
    private static final String CITIES_COORDS_FILE_NAME = "citiesGps";
    /**
     * Holds the last city as one value per line, in the order storeLastKnownCity writes.
     */
    private static final String LAST_KNOWN_CITY_FILE_NAME = "lastKnownCity";

    public static final String APP_NAME = "Salat Times";
    public static final String CITY_PARAM =  "city";
    public static final String DATE_PATTERN =  "dd MMMM yyyy";
    public static final String CITY_VARIABLE = "#city#";
    public static final String PRAYER_PARAM =  "prayer";
    public static final String DST = "dst";
    public static final String DST_DEFAULT = "auto";
    public static final String INTENT_SHARE = "Share";
    public static final String SHARE_FILENAME = "city.png";
    public static final String ATTACH_TYPE = "image/png";
    public static final String SHARE_DIRECTORY = "salattimes/share";
    public static final String MARKET_URL = "https://play.google.com/store/apps/details?id=com.app.salattimes";

    /** Host[:port] of the geocoding service; a run can point it at the replacement server in stubs/, e.g. "127.0.0.1:8089". */
    public static String GEOCODE_HOST = System.getProperty("salattimes.geocodeHost", "maps.googleapis.com");

    /** Host[:port] of the time-zone service; a run can point it at the replacement server in stubs/, e.g. "127.0.0.1:8089". */
    public static String TIMEZONE_HOST = System.getProperty("salattimes.timezoneHost", "www.earthtools.org");

    public static final String UNKNOWN = "Unknown";

    /**
     * In minutes; isNextPrayerNow subtracts it from the prayer minute.
     */
    public static final int DELAY_BEFORE_NOTIF = 5;

    public static final int DELAY_MIN_BETWEEN_ADHAN = 3;

    // time in milli sec used to detect the next prayer
    public static final int DELTA_FOR_NEXT_PRAYER = 40 * 1000;

    // delay in milli sec
    public static final int SIMULATE_RELOAD_DELAY = 1500;

    public static final String CALCULATION_METHOD_DEFAULT = "UOIF (France)";
    public static final String JURISTIC_METHOD_DEFAULT = "Shafii";
    public static final String HIGH_ADJUSTMENT_DEFAULT = "Angle Based";
    public static final String TIME_FORMAT_DEFAULT = "24-Hour format";

    public static final String PRAYER_PATTERN = "#prayer#";
    private static final String DEFAULT_CITY_KEY = "default_city";

    public static final String ADHAN_KEY_PREFIX = "adhanFor_";
    public static final int ADHAN_NOTIF_DELAY = 5000;

    public static final String NOTIF_KEY = "notifications";
    public static final String ADHAN_KEY = "adhan";
    public static final String ADHAN_PARAM = "adhanParam";
    public static final String NEXT_TEXT_COLOR_KEY = "nextTextColor";
    public static final String SECOND_TEXT_COLOR_KEY = "secondTextColor";
    public static final String TEXT_COLOR_KEY = "textColor";

    public static final String DEFAULT_TEXT_COLOR = "#FFFFFF";
    public static final String DEFAULT_SECOND_TEXT_COLOR = "#C0C0C0";
    /**
     * Color.parseColor reads eight hex digits with alpha first, so this colour is partly
     * transparent.
     */
    public static final String BACKGROUND_COLOR = "#EC009300";
    public static final String DEFAULT_NEXT_TEXT_COLOR = "#3A3A3A";
    public static final float DEFAULT_CITY_SIZE_DPI = 23.0F;
    public static final String NOTIF_KEY_PREFIX = "notifFor_";
    public static final String FIRST_CITY_KEY = "first_city";
    public static final boolean FIRST_CITY_DEFAULT = false;
    public static final String DATE_FORMAT_KEY = "date_format";
    public static final boolean DATE_FORMAT_DEFAULT = false;
    public static final int NOTIF_DELAY = 30 * 1000; // delay in milli sec for notifications

    /** Map avoiding missing city in API */
    public static HashMap<String, String> citiesFixCountryCode = new HashMap<String, String>();

    /** Map fixing DST */
    public static HashMap<String, String[]> dstFixCountryCode = new HashMap<String, String[]>();

    /** Date formatter **/
    public static final SimpleDateFormat EARTHTOOLS_API_DATE_FORMATTER = new SimpleDateFormat("dd MMM yyyy HH:mm:ss", Locale.ENGLISH);

    /** Date formatter **/
    public static final SimpleDateFormat ISOTIME_DATE_FORMATTER = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

    /** Date formatter **/
    public static final SimpleDateFormat FIX_DST_DATE_FORMATTER = new SimpleDateFormat("dd-MM HH:mm", Locale.ENGLISH);

    /** Date formatter */
    public static SimpleDateFormat DST_DATE_FORMATTER = new SimpleDateFormat("ddMMyyyy");

    /** Date formatter based on locale */
    public static final SimpleDateFormat MONTH_FORMATTER = new SimpleDateFormat("MMMM yyyy", Locale.getDefault());

    /**
     * GMT constants (in hours)
     */
    public static final String GMT = "GMT";
    /**
     * Offsets under 0.25 hours (15 minutes) either way are treated as zero by calculateGMT and
     * fixGMT.
     */
    public static final double GMT_DELTA = 0.25;

    /**
     * Delay constants
     */
    public static final int OUT_OF_DATE = 15;
    /**
     * Compared with the cache file's modification time in getCityFromCache.
     */
    public static final long CITY_CACHE_REFRESH_DELAY = 3 * 60 * 1000;	// 3 min in milli sec
    /**
     * Same order as SALAT_IDS and the getPrayerTimes list; all three share indexes.
     */
    private static final String[] SALAT_NAMES = new String[]{ "Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha" };

    /**
     * Set by the String saveInPreferences and cleared by getCityFromCache when called with force.
     */
    public static boolean FORCE_REFRESH_CACHE = false;

    public static final String CALCULATION_METHOD = "calculationMethod";
    public static final String CALCULATION_METHOD_UOIF = "UOIF (France)";
    public static final String JURISTIC_METHOD = "juristicMethod";
    public static final String HIGH_ADJUSTMENT = "highAdjustment";
    public static final String TIME_FORMAT = "timeFormat";
    public static final String LIST_CITIES_PARAM = "listCitiesParam";
    public static final String NEW_LINE = "\n";
    public static final String COORD_SEP = "/";
    public static final String GPS_SEPARATOR = ";";
    public static DecimalFormat DECIMAL_FORMATTER = new DecimalFormat("####0.00");
    /**
     * Three decimals, with DecimalFormat's default half-even rounding. Cache lookups by
     * coordinates match at this precision, e.g. 48.8566 formats as "48.857".
     */
    public static DecimalFormat GPS_FORMATTER = new DecimalFormat("####0.000");
    public static DecimalFormat GPS_CACHE_FORMATTER = new DecimalFormat("####0.0");
    private static Paint whitePaint, prayerPaint, datePaint, backPaint;
    private static boolean isPaintersConfigured = false;

    /** Salat IDs */
    public static final int[] SALAT_IDS = new int[] { R.string.fajr, R.string.sunrise, R.string.dhuhr,
            R.string.asr, R.string.maghrib, R.string.isha };

    /** Intialize */
    static {

        /** Decimal formatters */
        DecimalFormatSymbols decimalSymbols = new DecimalFormatSymbols();
        // The separator is forced to '.' so formatted coordinates stay readable by Double.valueOf
        // and cache keys are identical on every locale. The field initializers above use the
        // locale's separator and are replaced here.
        decimalSymbols.setDecimalSeparator('.');
        DECIMAL_FORMATTER = new DecimalFormat("####0.00", decimalSymbols);

        DecimalFormatSymbols gpsSymbols = new DecimalFormatSymbols();
        gpsSymbols.setDecimalSeparator('.');
        GPS_FORMATTER = new DecimalFormat("####0.000", gpsSymbols);

        DecimalFormatSymbols gpsCacheSymbols = new DecimalFormatSymbols();
        gpsCacheSymbols.setDecimalSeparator('.');
        GPS_CACHE_FORMATTER = new DecimalFormat("####0.0", gpsCacheSymbols);

        /** Init map */
        citiesFixCountryCode.put("Bagdad", "Irak");
        // fixCityParam appends "," plus the value to these exact city names, and fixCountryCode
        // returns the value instead. Lookup is exact, so spellings such as "Rome" and "Roma" need
        // separate keys.
        citiesFixCountryCode.put("New Delhi", "India");
        citiesFixCountryCode.put("Hobart", "Australia");
        citiesFixCountryCode.put("Kingston", "JM");
        citiesFixCountryCode.put("Montreal", "Canada");
        citiesFixCountryCode.put("Rome", "Italia");
        citiesFixCountryCode.put("Roma", "Italia");
        citiesFixCountryCode.put("Stockholm", "Sweden");
        citiesFixCountryCode.put("Koweit City", "Koweit");
        citiesFixCountryCode.put("Alexandria", "EG");
        citiesFixCountryCode.put("Manille", "Philippines");
        citiesFixCountryCode.put("Beyrouth", "Liban");
        citiesFixCountryCode.put("Benghazi", "Libya");
        citiesFixCountryCode.put("Berlin", "Germany");
        citiesFixCountryCode.put("Cardiff", "UK");
        citiesFixCountryCode.put("Dzaoudzi", "KM");
        citiesFixCountryCode.put("Edinburgh", "UK");
        citiesFixCountryCode.put("Glasgow", "UK");
        citiesFixCountryCode.put("Hong Kong", "CN");
        citiesFixCountryCode.put("Ottawa", "Canada");
        citiesFixCountryCode.put("Rabat", "Maroc");
        // With an empty value, fixCityParam returns "Singapour," with a trailing comma and
        // fixCountryCode returns an empty string.
        citiesFixCountryCode.put("Singapour", "");
        citiesFixCountryCode.put("Vitoria", "Spain");
        citiesFixCountryCode.put("Hamburg", "Deutschland");
        citiesFixCountryCode.put("London", "UK");
        citiesFixCountryCode.put("New York", "NY");

        /** Date of DST for countries */
        dstFixCountryCode.put("AL", new String[] { "2903", "2510" });
        // Each value is {start, end} as day then month ("ddMM"). fixDst appends the year of the
        // checked date and parses the result with DST_DATE_FORMATTER, so the same days apply every
        // year. Countries appear both by name and by two-letter code because lookup uses whatever
        // string the caller holds. A new country needs both keys.
        dstFixCountryCode.put("Albania", new String[] { "2903", "2510" });
        dstFixCountryCode.put("AD", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Andorra", new String[] { "2903", "2510" });
        dstFixCountryCode.put("AU", new String[] { "0410", "0504" });
        dstFixCountryCode.put("Australia", new String[] { "0410", "0504" });
        dstFixCountryCode.put("Austria", new String[] { "2903", "2510" });
        dstFixCountryCode.put("AT", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Azerbaijan", new String[] { "2903", "2510" });
        dstFixCountryCode.put("AZ", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Bahamas", new String[] { "0803", "0111" });
        dstFixCountryCode.put("BS", new String[] { "0803", "0111" });
        dstFixCountryCode.put("Belgium", new String[] { "2903", "2510" });
        dstFixCountryCode.put("BE", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Bermuda", new String[] { "0803", "0111" });
        dstFixCountryCode.put("BM", new String[] { "0803", "0111" });
        dstFixCountryCode.put("Bosnia Herzegovina", new String[] { "2903", "2510" });
        dstFixCountryCode.put("BA", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Bulgaria", new String[] { "2903", "2510" });
        dstFixCountryCode.put("BG", new String[] { "2903", "2510" });
        // A start month later than the end month marks a window that runs across the new year.
        dstFixCountryCode.put("Brazil", new String[] { "1810", "2202" });
        dstFixCountryCode.put("BR", new String[] { "1810", "2202" });
        dstFixCountryCode.put("CA", new String[] { "0803", "0111" });
        dstFixCountryCode.put("Canada", new String[] { "0803", "0111" });
        dstFixCountryCode.put("Chile", new String[] { "0609", "2604" });
        dstFixCountryCode.put("CL", new String[] { "0609", "2604" });
        dstFixCountryCode.put("Croatia", new String[] { "2903", "2510" });
        dstFixCountryCode.put("HR", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Cuba", new String[] { "0803", "0111" });
        dstFixCountryCode.put("CU", new String[] { "0803", "0111" });
        dstFixCountryCode.put("Cyprus", new String[] { "2903", "2510" });
        dstFixCountryCode.put("CY", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Czech Republic", new String[] { "2903", "2510" });
        dstFixCountryCode.put("CZ", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Denmark", new String[] { "2903", "2510" });
        dstFixCountryCode.put("DK", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Estonia", new String[] { "2903", "2510" });
        dstFixCountryCode.put("EE", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Faroe Islands", new String[] { "2903", "2510" });
        dstFixCountryCode.put("FO", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Fiji", new String[] { "0111", "1801" });
        dstFixCountryCode.put("FJ", new String[] { "0111", "1801" });
        dstFixCountryCode.put("Finland", new String[] { "2903", "2510" });
        dstFixCountryCode.put("FI", new String[] { "2903", "2510" });
        dstFixCountryCode.put("France", new String[] { "2903", "2510" });
        dstFixCountryCode.put("FR", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Germany", new String[] { "2903", "2510" });
        dstFixCountryCode.put("DE", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Greece", new String[] { "2903", "2510" });
        dstFixCountryCode.put("GR", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Greenland", new String[] { "2903", "2510" });
        dstFixCountryCode.put("GL", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Guernsey", new String[] { "2903", "2510" });
        dstFixCountryCode.put("GG", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Haiti", new String[] { "0803", "0111" });
        dstFixCountryCode.put("HT", new String[] { "0803", "0111" });
        dstFixCountryCode.put("Hungary", new String[] { "2903", "2510" });
        dstFixCountryCode.put("HU", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Iran", new String[] { "2203", "2209" });
        dstFixCountryCode.put("IR", new String[] { "2203", "2209" });
        dstFixCountryCode.put("Ireland", new String[] { "2903", "2510" });
        dstFixCountryCode.put("IE", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Isle Of Man", new String[] { "2903", "2510" });
        dstFixCountryCode.put("IM", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Israel", new String[] { "2703", "2510" });
        dstFixCountryCode.put("IL", new String[] { "2703", "2510" });
        dstFixCountryCode.put("Italy", new String[] { "2903", "2510" });
        dstFixCountryCode.put("IT", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Jersey", new String[] { "2903", "2510" });
        dstFixCountryCode.put("JE", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Kosovo", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Latvia", new String[] { "2903", "2510" });
        dstFixCountryCode.put("LV", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Lebanon", new String[] { "2903", "2510" });
        dstFixCountryCode.put("LB", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Liechtenstein", new String[] { "2903", "2510" });
        dstFixCountryCode.put("LI", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Lithuania", new String[] { "2903", "2510" });
        dstFixCountryCode.put("LT", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Luxembourg", new String[] { "2903", "2510" });
        dstFixCountryCode.put("LU", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Macedonia", new String[] { "2903", "2510" });
        dstFixCountryCode.put("MK", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Malta", new String[] { "2903", "2510" });
        dstFixCountryCode.put("MT", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Mexico", new String[] { "0504", "2510" });
        dstFixCountryCode.put("MX", new String[] { "0504", "2510" });
        dstFixCountryCode.put("Moldova", new String[] { "2903", "2510" });
        dstFixCountryCode.put("MD", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Monaco", new String[] { "2903", "2510" });
        dstFixCountryCode.put("MC", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Montenegro", new String[] { "2903", "2510" });
        dstFixCountryCode.put("ME", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Morocco", new String[] { "2903", "2510" });
        dstFixCountryCode.put("MA", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Namibia", new String[] { "0609", "0504" });
        dstFixCountryCode.put("NA", new String[] { "0609", "0504" });
        dstFixCountryCode.put("Netherlands", new String[] { "2903", "2510" });
        dstFixCountryCode.put("NL", new String[] { "2903", "2510" });
        dstFixCountryCode.put("New Zealand", new String[] { "2709", "0504" });
        dstFixCountryCode.put("NZ", new String[] { "2709", "0504" });
        dstFixCountryCode.put("Norway", new String[] { "2903", "2510" });
        dstFixCountryCode.put("NO", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Palestine", new String[] { "2703", "2310" });
        dstFixCountryCode.put("PS", new String[] { "2703", "2310" });
        dstFixCountryCode.put("Paraguay", new String[] { "0410", "2203" });
        dstFixCountryCode.put("PY", new String[] { "0410", "2203" });
        dstFixCountryCode.put("Poland", new String[] { "2903", "2510" });
        dstFixCountryCode.put("PL", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Portugal", new String[] { "2903", "2510" });
        dstFixCountryCode.put("PT", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Romania", new String[] { "2903", "2510" });
        dstFixCountryCode.put("RO", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Samoa", new String[] { "2709", "0504" });
        dstFixCountryCode.put("WS", new String[] { "2709", "0504" });
        dstFixCountryCode.put("Saint Pierre Miquelon", new String[] { "0803", "0111" });
        dstFixCountryCode.put("PM", new String[] { "0803", "0111" });
        dstFixCountryCode.put("San Marino", new String[] { "2903", "2510" });
        dstFixCountryCode.put("SM", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Serbia", new String[] { "2903", "2510" });
        dstFixCountryCode.put("RS", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Slovakia", new String[] { "2903", "2510" });
        dstFixCountryCode.put("SK", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Slovenia", new String[] { "2903", "2510" });
        dstFixCountryCode.put("SI", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Spain", new String[] { "2903", "2510" });
        dstFixCountryCode.put("ES", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Sweden", new String[] { "2903", "2510" });
        dstFixCountryCode.put("SE", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Switzerland", new String[] { "2903", "2510" });
        dstFixCountryCode.put("CH", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Syria", new String[] { "2703", "3010" });
        dstFixCountryCode.put("SY", new String[] { "2703", "3010" });
        dstFixCountryCode.put("Turkey", new String[] { "2903", "2510" });
        dstFixCountryCode.put("TR", new String[] { "2903", "2510" });
        dstFixCountryCode.put("Ukraine", new String[] { "2903", "2510" });
        dstFixCountryCode.put("UA", new String[] { "2903", "2510" });
        dstFixCountryCode.put("United Kingdom", new String[] { "2903", "2510" });
        dstFixCountryCode.put("GB", new String[] { "2903", "2510" });
        dstFixCountryCode.put("UK", new String[] { "2903", "2510" });
        dstFixCountryCode.put("United States Of America", new String[] { "0803", "0111" });
        dstFixCountryCode.put("US", new String[] { "0803", "0111" });
        dstFixCountryCode.put("Uruguay", new String[] { "0410", "0803" });
        dstFixCountryCode.put("UY", new String[] { "0410", "0803" });
        dstFixCountryCode.put("Western Sahara", new String[] { "2903", "2510" });
        dstFixCountryCode.put("EH", new String[] { "2903", "2510" });
    }

    /**
     * Get cities coords from cache
     *
     * @param context the context
     * @return the list cities coords from cache
     */
    public static ArrayList<String> getCitiesCoordsFromCache(Context context) {

        // Each line is one entry "name;lat;lng[;code][;realCode]" as written by
        // addCityCoordInCache. A missing file or null context gives an empty list, never null.
        ArrayList<String> citiesCoordsFromCache = new ArrayList<String>();
        // Read lat and lng from a file
        if (context != null) {
            File fileCity = new File(context.getCacheDir(), CITIES_COORDS_FILE_NAME);
            if (fileCity.exists()) {
                citiesCoordsFromCache = getContentFile(fileCity);
            }
        }
        return citiesCoordsFromCache;
    }

    /**
     * Add into cache
     *
     * @param context the context
     * @param location the location
     */
    @SuppressWarnings("deprecation")
    public static void addCityCoordInCache(final Context context,
            final GeoLocation location) {

        // Store lat and lng in a file
        if (context != null && location != null) {

            String cityName = location.getLocationName();
            ArrayList<String> citiesCoordsFromCache = Util
                    .getCitiesCoordsFromCache(context);
            String keyCoord = keyForCityCoord(cityName, location);
            // Store in cache lat and lng of city
            if (keyCoord != null) {
                // Duplicates are detected by the full key string. The same city with other
                // coordinates or codes is appended as another line, and lookups by name return the
                // first one.
                if (!citiesCoordsFromCache.contains(keyCoord)) {
                    File fileCity = new File(context.getCacheDir(), CITIES_COORDS_FILE_NAME);
                    FileOutputStream fos = null;
                    try {
                        // Append mode keeps earlier entries. A failed write is ignored, and the
                        // entry is simply absent.
                        fos = new FileOutputStream(fileCity, true);
                        fos.write((keyCoord + NEW_LINE).getBytes());
                        fos.close();
                    } catch (final Exception e) {
                        // Do nothing
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (final Exception e) {
                                // Do nothing
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Get city coord from cache
     *
     * @param context the context
     * @param cityName the city name
     * @return the GeoLocation
     */
    public static GeoLocation getCityCoordFromCache(Context context, String cityName) {

        GeoLocation location = null;
        if (context != null && cityName != null) {
            ArrayList<String> citiesCoordsFromCache = getCitiesCoordsFromCache(context);
            // Find coords values in cache
            int indexCoords = 0;
            // Stops at the first line whose name matches exactly and skips lines with fewer than
            // three fields. A malformed coordinate makes Double.valueOf throw out of this method.
            while (indexCoords < citiesCoordsFromCache.size() && location == null) {
                String[] keyCoordSplit = citiesCoordsFromCache.get(indexCoords)
                        .split(GPS_SEPARATOR);
                // Create GeoLocation
                if (keyCoordSplit.length >= 3) {
                    if (cityName.equals(keyCoordSplit[0])) {
                        location = new GeoLocation(cityName, Double.valueOf(keyCoordSplit[1]),
                                Double.valueOf(keyCoordSplit[2]));
                        if (keyCoordSplit.length >= 4 && !keyCoordSplit[3].isEmpty()) {
                            location.setCountryCode(keyCoordSplit[3]);
                        }
                        if (keyCoordSplit.length == 5) {
                            location.setRealCountryCode(keyCoordSplit[4]);
                        }
                    }
                }
                indexCoords++;
            }
        }
        return location;
    }

    /**
     * Get city coord from cache
     *
     * @param context the context
     * @param lat the lat
     * @param lng the lng
     * @return the GeoLocation
     */
    public static GeoLocation getCityCoordFromCache(Context context, double lat, double lng) {

        GeoLocation location = null;
        if (context != null) {
            ArrayList<String> citiesCoordsFromCache = getCitiesCoordsFromCache(context);
            // Find coords values in cache
            int indexCoords = 0;
            while (indexCoords < citiesCoordsFromCache.size() && location == null) {
                String[] keyCoordSplit = citiesCoordsFromCache.get(indexCoords)
                        .split(GPS_SEPARATOR);
                // Matching is on the three-decimal strings, so any lat/lng that rounds to the
                // cached values hits. For example, 48.8566 and 48.8574 both give "48.857".
                String latFormatted = GPS_FORMATTER.format(lat);
                String lngFormatted = GPS_FORMATTER.format(lng);
                // Create GeoLocation
                if (keyCoordSplit.length >= 3) {
                    if (keyCoordSplit[1].equals(latFormatted)
                            && keyCoordSplit[2].equals(lngFormatted)) {
                        // The returned location carries the caller's exact coordinates, not the
                        // rounded ones from the file, together with the name from the file.
                        location = new GeoLocation(keyCoordSplit[0], lat, lng);

                        if (keyCoordSplit.length >= 4 && !keyCoordSplit[3].isEmpty()) {
                            location.setCountryCode(keyCoordSplit[3]);
                        }
                        if (keyCoordSplit.length == 5) {
                            location.setRealCountryCode(keyCoordSplit[4]);
                        }
                    }
                }
                indexCoords++;
            }
        }
        return location;
    }

    /**
     * Format key like cityName;gpsLat;gpsLng;countryCode;realCountryCode
     *
     * @param cityName the city name
     * @param location the GeoLocation
     * @return the formatted key
     */
    private static String keyForCityCoord(final String cityName, final GeoLocation location) {

        String key = null;
        // Returns null without coordinates. Callers then skip the coordinate cache or use the
        // plain name as file key. Example key: "Paris;48.857;2.352;FR".
        if (cityName != null && location != null && location.isLatAndLongPresent()) {
            StringBuilder keyBuilder = new StringBuilder(cityName);
            keyBuilder.append(GPS_SEPARATOR);

            keyBuilder.append(GPS_FORMATTER.format(location.getLatitude()));
            keyBuilder.append(GPS_SEPARATOR);
            keyBuilder.append(GPS_FORMATTER.format(location.getLongitude()));

            // The country code field is written, empty when unknown, whenever either code is
            // known, so readers find each code at its own position.
            if (location.getCountryCode() != null || location.getRealCountryCode() != null) {
                keyBuilder.append(GPS_SEPARATOR);
                keyBuilder.append(location.getCountryCode() != null ? location.getCountryCode() : "");
            }

            if (location.getRealCountryCode() != null) {
                keyBuilder.append(GPS_SEPARATOR);
                keyBuilder.append(location.getRealCountryCode());
            }
            key = keyBuilder.toString();
        }
        return key;
    }

    /**
     * Get content from file and return arraylist of string
     *
     * @param file the file
     * @return the content file
     */
    private static ArrayList<String> getContentFile(File file) {

        // Lines are decoded with the platform default charset, as the writers' getBytes() calls
        // use. A read error returns the lines read so far.
        ArrayList<String> lines = new ArrayList<String>();
        if (file != null && file.exists()) {
            try {
                FileInputStream fstream = new FileInputStream(file);
                DataInputStream in = new DataInputStream(fstream);
                BufferedReader br = new BufferedReader(new InputStreamReader(in));
                String strLine;
                while ((strLine = br.readLine()) != null) {
                    lines.add(strLine);
                }
                in.close();
            } catch (final Exception e) {
                // Do nothing
            }
        }
        return lines;
    }

    /**
     * Get city from cache
     *
     * @param context the context
     * @param cityName the city name
     * @param location the location
     * @return the city
     */
    public static City getCityFromCache(final Context context, final String cityName,
            final GeoLocation location) {
        return getCityFromCache(context, cityName, location, false);
    }

    /**
     * Get city from cache
     *
     * @param context the context
     * @param cityName the city name
     * @param location the location
     * @param force true to skip the cache and reset the refresh flag
     * @return the city
     */
    public static City getCityFromCache(final Context context, final String cityName,
            final GeoLocation location, final boolean force) {

        // The cache file is named by the plain city name, or by the full coordinate key when
        // coordinates are present. The same name with different coordinates therefore uses
        // separate files, and saveCityInCache must derive the same key for a read to hit.
        City city = null;
        if (context != null && cityName != null) {
            String keyCity = cityName;
            if (location != null && location.isLatAndLongPresent()) {
                keyCity = keyForCityCoord(cityName, location);
            }
            File fileCity = new File(context.getCacheDir(), keyCity);
            // With force the file is never read and null comes back. The global refresh flag is
            // cleared below only in that case.
            if (fileCity.exists() && !force) {
                // Read cache only if younger than CITY_CACHE_REFRESH_DELAY
                if (System.currentTimeMillis() - fileCity.lastModified() < CITY_CACHE_REFRESH_DELAY) {
                    // A file older than CITY_CACHE_REFRESH_DELAY (180000 ms) is left in place and
                    // ignored. A failed deserialization, including a truncated file, also yields
                    // null.
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(fileCity);
                        ObjectInputStream is = new ObjectInputStream(fis);
                        city = (City) is.readObject();
                        city.putIdToNext();
                    } catch (Exception e) {
                        // Do nothing
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (final Exception e) {
                                // Do nothing
                            }
                        }
                    }
                }
            }
            // This ties FORCE_REFRESH_CACHE to one forced read. Saving a String preference sets it
            // again.
            if (force) {
                FORCE_REFRESH_CACHE = false;
            }
        }
        return city;
    }

    /**
     * Save city in cache
     *
     * @param context the context
     * @param city the city
     * @param location the location
     */
    @SuppressWarnings("deprecation")
    public static void saveCityInCache(final Context context, final City city,
            final GeoLocation location) {

        if (context != null && city != null) {
            String cityName = city.getName();
            String keyCity = cityName;
            if (location != null && location.isLatAndLongPresent()) {
                keyCity = keyForCityCoord(cityName, location);
            }
            // The key uses city.getName(), while getCityFromCache keys on its cityName argument,
            // so readers must pass that same name.
            File fileCity = new File(context.getCacheDir(), keyCity);
            FileOutputStream fos = null;
            try {
                // Overwrites the previous copy. The file's modification time is what
                // getCityFromCache checks for freshness.
                fos = new FileOutputStream(fileCity, false);
                ObjectOutputStream os = new ObjectOutputStream(fos);
                os.writeObject(city);
            } catch (final Exception e) {
                // Do nothing
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (final Exception e) {
                        // Do nothing
                    }
                }
            }
        }
    }

    /**
     * Calculate GMT
     *
     * @param dateToGetTimeZone the date
     * @param now the date now
     * @param sCountry the country
     * @param sRealCountryCode the real country code
     * @return the GMT in String
     */
    public static String calculateGMT(final Calendar dateToGetTimeZone, final Calendar now,
            final String sCountry, final String sRealCountryCode) {

        // Reads the difference between the two instants as a zone offset and returns "GMT",
        // "GMT+H" or "GMT±H:30". If either calendar is null, the result is the bare "GMT".
        String sGMT = GMT;
        if (dateToGetTimeZone != null && now != null) {
            double diff = (dateToGetTimeZone.getTimeInMillis() - now.getTimeInMillis())
                    / (3600 * 1000.0); // Get Hours

            // Differences under a quarter hour either way count as zero, so a few minutes between
            // the two calendars gives "GMT+0".
            if (Math.abs(diff) < GMT_DELTA) {
                diff = 0;
            }
            // Snapping small values to 0 also keeps String.valueOf in plain decimal form, so the
            // split always gives an integer part and a fraction part. For example, 5.5 gives "5"
            // and "5", and 0 gives "0" and "0".
            String[] gmtPart = String.valueOf(diff).split("[.]");
            int gmtHours = Integer.valueOf(gmtPart[0]);

            int pointPart = 0;
            // Convert into int if needed
            float fPointGmt = Float.valueOf("." + gmtPart[1]);
            // The fraction is rounded to the nearest half hour. Between .25 and .75 it becomes
            // ":30", and above .75 it moves the integer part one hour away from zero. Exactly .25
            // or .75 passes neither test and is dropped. For diff = -4.5 the result is "GMT-4:30";
            // for 5.8 it is "GMT+6", for -4.9 "GMT-5".
            if (fPointGmt < 0.75 && fPointGmt > 0.25) {
                pointPart = 30;
            } else if (fPointGmt > 0.75) {
                gmtHours += diff >= 0 ? 1 : -1;
            }
            // A country recorded as UNKNOWN gets one extra hour when the real country code is in
            // dstFixCountryCode and the date falls inside its window.
            if (UNKNOWN.equals(sCountry) && fixDst(dateToGetTimeZone, sRealCountryCode)) {
                gmtHours++;
            }
            // The sign comes from diff and is stripped from the integer part. This way an offset
            // between -1 and 0 still prints its minus, e.g. -0.5 gives "GMT-0:30".
            sGMT = GMT + (diff >= 0 ? "+" : "-") + String.valueOf(gmtHours).replace("-", "")
                    + (pointPart != 0 ? ":" + pointPart : "");
        }
        return sGMT;
    }

    /**
     * Format GMT (+0X:00 or -0X:XX with X>0)
     *
     * @param sGMT the sGMT
     * @return the string
     */
    public static String formatGMT(final String sGMT) {

        String resultGMT = null;
        if (sGMT != null) {
            resultGMT = sGMT.replace(".", ":");
            String[] timeSplit = resultGMT.split(":");
            resultGMT = timeSplit[0] + ":"
                    + (timeSplit[1].length() > 1 ? timeSplit[1] : "0" + timeSplit[1]);
            if (!resultGMT.startsWith("-")) {
                resultGMT = "+" + resultGMT;
            }
        }
        return resultGMT;
    }

    /**
     * Increase hour according to GMT selected
     *
     * @param time the time
     * @param gmt the gmt
     * @return a string representing the new time
     */
    public static String incHour(final String time, final int gmt) {
        String result = null;

        if (time != null) {
            String[] timeSplit = time.split(":");
            String hour = timeSplit[0];
            if (hour.startsWith("-")) {
                hour = hour.substring(1);
            }
            Integer newHour = null;
            try {
                newHour = Integer.parseInt(timeSplit[0].replaceAll("\\+", ""));
                newHour = newHour + gmt;
            } catch (final Exception e) {
                // Do nothing
            }
            if (newHour != null) {
                hour = newHour > 0 ? "+" : "";
                hour = hour + newHour;
            }
            result = hour + ":" + timeSplit[1];
        }
        return result;
    }

    /**
     * Fix GMT according to timezone
     *
     * @return the GMT as String
     */
    public static String fixGMT() {

        // Uses the device zone's offset at this instant, so any DST currently in force is
        // included. Rounding matches calculateGMT, e.g. 19800000 ms is 5.5 hours and gives
        // "GMT+5:30".
        double diff = TimeZone.getDefault().getOffset(new Date().getTime()) / (3600 * 1000.0); // Get Hours
        if (Math.abs(diff) < GMT_DELTA) {
            diff = 0;
        }
        String[] gmtPart = String.valueOf(diff).split("[.]");
        int gmtHours = Integer.valueOf(gmtPart[0]);

        int pointPart = 0;

        // Convert into int if needed
        float fPointGmt = Float.valueOf("." + gmtPart[1]);
        if (fPointGmt < 0.75 && fPointGmt > 0.25) {
            pointPart = 30;
        } else if (fPointGmt > 0.75) {
            gmtHours++;
        }

        return GMT + (diff >= 0 ? "+" : "-")
                + String.valueOf(gmtHours).replace("-", "")
                + (pointPart != 0 ? ":" + pointPart : "");
    }

    /**
     * Fix DST according to country and date
     *
     * @param timeWithoutDst the time
     * @param realCountryCode the real country code
     * @return true, if successful
     */
    public static boolean fixDst(final Calendar timeWithoutDst, final String realCountryCode) {

        // True only when realCountryCode is a key of dstFixCountryCode and the date lies inside
        // that entry's window. Null input, unknown countries and any parse failure all give false.
        boolean isDst = false;
        String[] datesDst;
        // Check if current date in between
        if (timeWithoutDst != null && realCountryCode != null) {
            datesDst = dstFixCountryCode.get(realCountryCode);
            if (datesDst != null) {
                try {

                    Date dateCurrent = timeWithoutDst.getTime();

                    // Entries are "ddMM", so substring(2) is the month. Start and end months are
                    // compared only to decide whether the window crosses the new year.
                    int startMonth = Integer.parseInt(datesDst[0].substring(2));
                    int endMonth = Integer.parseInt(datesDst[1].substring(2));
                    // Check if in the same year
                    if (startMonth < endMonth) {

                        // If current date is between
                        int yearCurrentDate = timeWithoutDst.get(Calendar.YEAR);
                        // Same-year window: Iran {"2203", "2209"} runs from 22 March to 22
                        // September of the checked year. Both bounds parse to midnight at the
                        // start of the day in the default time zone, so the end day itself counts
                        // only at 00:00.
                        Date dstStart = DST_DATE_FORMATTER.parse(datesDst[0] + yearCurrentDate);
                        Date dstEnd = DST_DATE_FORMATTER.parse(datesDst[1] + yearCurrentDate);
                        if ((dstStart.before(dateCurrent) || dstStart.equals(dateCurrent))
                                && (dstEnd.after(dateCurrent) || dstEnd.equals(dateCurrent))) {
                            isDst = true;
                        }
                    } else {
                        // Get current month
                        int currentMonth = timeWithoutDst.get(Calendar.MONTH) + 1;

                        // Window across the new year, e.g. Brazil {"1810", "2202"}. A January date
                        // has month 1 < 10, so the window runs from 18 October of the previous
                        // year to 22 February of this year. A November date has month 11 >= 10, so
                        // it runs to 22 February of the next year. Equal start and end months also
                        // land in this branch.
                        int yearCurrentDate = timeWithoutDst.get(Calendar.YEAR);
                        int yearEnd = yearCurrentDate;

                        // Check if inside previous year or next year
                        if (currentMonth < startMonth) {
                            yearCurrentDate--;
                        }
                        if (currentMonth >= startMonth) {
                            yearEnd++;
                        }
                        // If current date is between
                        Date dstStart = DST_DATE_FORMATTER.parse(datesDst[0] + yearCurrentDate);
                        Date dstEnd = DST_DATE_FORMATTER.parse(datesDst[1] + yearEnd);
                        if ((dstStart.before(dateCurrent) || dstStart.equals(dateCurrent))
                                && (dstEnd.after(dateCurrent) || dstEnd.equals(dateCurrent))) {
                            isDst = true;
                        }
                    }
                } catch (final Exception e) {
                    // Do nothing
                }
            }
        }
        return isDst;
    }

    /**
     * Is last update out of date
     *
     * @param lastUpdate the date
     * @return true if the last update is more than OUT_OF_DATE time, false otherwise
     */
    public static boolean isLastUpdateOutOfDate(final Date lastUpdate) {
        return isLastUpdateOutOfDate(lastUpdate, OUT_OF_DATE);
    }

    /**
     * Is last update out of date
     *
     * @param lastUpdate the date
     * @param outOfDateValue the value for out of date
     * @return true if the last update is more than outOfDateValue time, false otherwise
     */
    public static boolean isLastUpdateOutOfDate(final Date lastUpdate, final int outOfDateValue) {

        // Null counts as out of date. Age is in minutes and the test is strict: with the default
        // 15, an update at 10:00 is out of date only after 10:15.
        boolean isOutOfDate = true;

        if (lastUpdate != null) {

            // Check if lastUpdate has expired
            Calendar cal = Calendar.getInstance(TimeZone.getDefault());
            cal.setTime(lastUpdate);
            cal.add(Calendar.MINUTE, outOfDateValue);

            Calendar calNow = Calendar.getInstance(TimeZone.getDefault());
            calNow.setTime(new Date());

            isOutOfDate = calNow.after(cal);
        }
        return isOutOfDate;
    }

    /**
     * Capitalize all words of a string
     *
     * @param str the str
     * @return the string
     */
    public static String capitalize(final String str) {

        // Null is returned as is, and a blank string is returned untrimmed. Otherwise words split
        // on single whitespace, empty tokens from runs of spaces are dropped, and only each first
        // letter changes. For example, "  new  york " gives "New York" and "mcDONALD" gives
        // "McDONALD".
        String result = str;
        if (result != null && !"".equals(result.trim())) {
            result = result.trim();
            String[] wordTokens = result.split("\\s");
            result = "";

            // Loop through the array of words
            for (int i = 0; i < wordTokens.length; i++) {
                if (!"".equals(wordTokens[i])) {
                    char capLetter = Character.toUpperCase(wordTokens[i].charAt(0));
                    // Don't place a space on the front of the first word
                    if (i != 0) {
                        result += " ";
                    }
                    result += capLetter + wordTokens[i].substring(1, wordTokens[i].length());
                }
            }
        }
        return result;
    }

    /**
     * Fix country code for specific case (ex: Montreal->Canada)
     *
     * @param cityParam the city param
     * @return the string
     */
    public static String fixCityParam(final String cityParam) {

        String cityParamTmp = cityParam;
        if (citiesFixCountryCode.containsKey(cityParamTmp)) {
            cityParamTmp = cityParamTmp + ","
                    + citiesFixCountryCode.get(cityParamTmp);
        }
        return cityParamTmp;
    }

    /**
     * Fix country code for specific case (ex: Montreal->Canada)
     *
     * @param city the city
     * @param countryCode the country code
     * @return the string
     */
    public static String fixCountryCode(final String city, final String countryCode) {

        String countryCodeTmp = countryCode;
        if (citiesFixCountryCode.containsKey(city)) {
            countryCodeTmp = citiesFixCountryCode.get(city);
        }
        return countryCodeTmp;
    }

    /**
     * Format date like dd MMMM yyyy
     *
     * @param date the date
     * @return the formatted date
     */
    public static String formatDate(Date date) {

        // Create current date
        Date now = date;
        if (now == null) {
            now = new Date();
        }
        // Month names follow the device locale through Android's DateFormat. A null date means
        // now.
        return DateFormat.format(DATE_PATTERN, now).toString();
    }

    /**
     * Retrieve best provider
     *
     * @param locationManager the local manager
     * @param criteria the criteria
     * @param enabledOnly the flag
     * @return the provider
     */
    public static String getBestProviderForLocation(LocationManager locationManager,
            Criteria criteria, boolean enabledOnly) {

        String provider = null;
        if (locationManager != null && criteria != null) {
            provider = locationManager.getBestProvider(criteria, enabledOnly);
        }
        return provider;
    }

    /**
     * Store the last known city in cache
     *
     * @param context the context
     * @param location the location
     */
    @SuppressWarnings("deprecation")
    public static void storeLastKnownCity(final Context context, final GeoLocation location) {

        // Store lat and lng in a file
        if (context != null && location != null) {
            // File layout, one value per line: the name, then latitude, longitude, time zone ID
            // and country code. The last four are written only when coordinates exist, and the
            // country code only when non-null. getLastKnownCity reads by position, so the order
            // must not change.
            File fileCity = new File(context.getCacheDir(), LAST_KNOWN_CITY_FILE_NAME);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(fileCity, false);
                fos.write((location.getLocationName() + NEW_LINE).getBytes());

                if (location.isLatAndLongPresent()) {
                    fos.write((location.getLatitude() + NEW_LINE).getBytes());
                    fos.write((location.getLongitude() + NEW_LINE).getBytes());

                    // A null time zone throws here. The exception is swallowed, and the lines
                    // already written stay in the file, which is closed either way.
                    TimeZone timeZone = location.getTimeZone();
                    fos.write((timeZone.getID() + NEW_LINE).getBytes());

                    String countryCode = location.getCountryCode();
                    if (countryCode != null) {
                        fos.write((countryCode + NEW_LINE).getBytes());
                    }
                }
                fos.close();
            } catch (final Exception e) {
                // Do nothing
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (final Exception e) {
                        // Do nothing
                    }
                }
            }
        }
    }

    /**
     * Get the last known city (default city if nothing found)
     *
     * @param context the context
     *
     * @return the last known city
     */
    public static GeoLocation getLastKnownCity(final Context context) {

        // Defaults are the saved default city name and the resource coordinates. They come back
        // unchanged when the cache file is missing or empty.
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
        String valueCity = shared.getString(DEFAULT_CITY_KEY, context
                .getString(R.string.default_city_value));
        final double lat = Double.valueOf(context.getString(R.string.default_city_latitude));
        final double lng = Double.valueOf(context.getString(R.string.default_city_longitude));
        GeoLocation location = new GeoLocation(valueCity, lat, lng);

        if (context != null) {
            File fileCity = new File(context.getCacheDir(), LAST_KNOWN_CITY_FILE_NAME);
            try {

                ArrayList<String> content = getContentFile(fileCity);
                int size = content.size();
                // Init location city
                if (size > 0) {
                    location.setLocationName(content.get(0));
                    // Missing lines become NaN coordinates, the default time zone and a null
                    // country code.
                    location.setLatitude(size > 1 ? Double.valueOf(content.get(1))
                            : Double.NaN);
                    location.setLongitude(size > 2 ? Double.valueOf(content.get(2))
                            : Double.NaN);
                    // TimeZone.getTimeZone returns GMT for an unrecognised ID instead of failing.
                    location.setTimeZone(size > 3 ? TimeZone.getTimeZone(content.get(3))
                            : TimeZone.getDefault());
                    location.setCountryCode(size > 4 ? content.get(4) : null);
                }

            } catch (final Exception e) {
                // A malformed coordinate line lands here. The file is deleted, but fields set
                // before the failing line keep their file values.
                if (fileCity != null) {
                    try {
                        // Delete cached city
                        fileCity.delete();
                    } catch (final Exception e1) {
                        // Do nothing
                    }
                }
            }
        }
        return location;
    }

    /**
     * Convert dip to pixels
     *
     * @param context the context
     * @param value the value to convert
     * @return the value in pixels
     */
    public static float dpiToPixels(Context context, float value) {

        float pixels = value;
        if (context != null) {
            float scale = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 makes a later (int) cast round to nearest, e.g. 20 dp at density 1.33
            // gives 26.6 + 0.5 = 27.1, cast to 27. With a null context the value comes back
            // unscaled and without the 0.5.
            pixels = value * scale + 0.5f;
        }
        return pixels;
    }

    /**
     * Calculate text size according to number of letters
     *
     * @param city the city
     * @param value the value
     * @return the text size
     */
    public static float getTextSize(final String city, final float value) {

        float textSize = value;
        if (city != null) {
            // Loses 0.4 per character, e.g. a 10-letter name with 23 gives 19. There is no lower
            // bound; with 23, a 58-character name gives -0.2.
            textSize = textSize - city.length() / 2.5f;
        }
        return textSize;
    }

    /**
     * Get prayer times with help of PrayTime
     *
     * @param context the context
     * @param city the city
     *
     * @return the list of String
     */
    public static ArrayList<String> getPrayerTimes(final Context context, City city) {

        PrayTime prayTime = null;
        ArrayList<String> prayerTime = null;
        // Returns null when context or city is null or the city lacks coordinates. Otherwise the
        // list is aligned with SALAT_NAMES.
        if (context != null && city != null && city.isLatAndLongPresent()) {
            prayTime = new PrayTime();
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            String calculationMethodSelected;

            // Set timeFormat
            String timeFormatSelected = shared.getString(TIME_FORMAT, TIME_FORMAT_DEFAULT);
            // Settings are stored as display strings and passed to PrayTime as their position in
            // the resource array. A stored value absent from the array gives -1, and reordering an
            // array changes what saved settings select.
            int indexTimeFormat = getIndexForSettingValue(context, context.getResources()
                    .getStringArray(R.array.time_format), timeFormatSelected);
            prayTime.setTimeFormat(indexTimeFormat);

            // Set calculation method
            calculationMethodSelected = shared.getString(CALCULATION_METHOD, context
                    .getResources().getString(R.string.default_calculation_method));
            int calcMethod = getIndexForSettingValue(context, context.getResources()
                    .getStringArray(R.array.calculation_method), calculationMethodSelected);

            prayTime.setCalcMethod(calcMethod);

            // Set asr method according to settings
            String asrJuristicSelected = shared.getString(JURISTIC_METHOD, context.getResources()
                    .getString(R.string.default_juristic_method));
            int asrJuristic = getIndexForSettingValue(context, context.getResources()
                    .getStringArray(R.array.juristic_method), asrJuristicSelected);
            prayTime.setAsrJuristic(asrJuristic);

            // Set adjusting method with high latitudes
            String adjustingMethod = shared.getString(HIGH_ADJUSTMENT, "Angle Based");
            int adjustHighLatsInt = getIndexForSettingValue(context, context.getResources()
                    .getStringArray(R.array.high_adjustment), adjustingMethod);
            prayTime.setAdjustHighLats(adjustHighLatsInt);
            // Seven offsets, one per entry before the removal below.
            int[] offsets = { 0, 0, 0, 0, 0, 0, 0 };
            // Set offsets for UOIF
            if (CALCULATION_METHOD_UOIF.equals(calculationMethodSelected)) {
                // Applied only when the stored string equals CALCULATION_METHOD_UOIF exactly.
                // Renaming that array entry changes both the method index and this test.
                offsets = new int[] { -5, 0, 5, 0, 0, 5, 5 };
            }
            prayTime.tune(offsets);

            // Fill dates to get times prayer
            GeoLocation location = city.getLocation();

            Calendar date = Calendar.getInstance();
            date.setTime(city.getCurrentDate());
            // Times are for the city's current date, not the device date, with the zone offset
            // taken from the location in hours.
            prayerTime = prayTime.getPrayerTimes(date, location.getLatitude(),
                    location.getLongitude(), location.getTimeZoneInHours());
            // Remove the entry between Asr and Maghrib to match SALAT_NAMES
            prayerTime.remove(4);
        }
        return prayerTime;
    }

    /**
     * Save integer in DefaultSharedPreferences
     *
     * @param context the Context
     * @param key the key
     * @param value the value
     */
    public static void saveInPreferences(final Context context, final String key, final int value) {

        if (context != null && key != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putInt(key, value);
            // commit writes synchronously, so a read right after sees the value.
            editor.commit();
        }
    }

    /**
     * Save String in DefaultSharedPreferences
     *
     * @param context the Context
     * @param key the key
     * @param value the value
     */
    public static void saveInPreferences(final Context context, final String key,
            final String value) {

        // Only this overload sets FORCE_REFRESH_CACHE, so int and boolean settings do not mark the
        // cache for refresh. A null value saves nothing and leaves the flag alone.
        if (context != null && key != null && value != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putString(key, value);
            editor.commit();
            // Force reload
            FORCE_REFRESH_CACHE = true;
        }
    }

    /**
     * Save boolean in DefaultSharedPreferences
     *
     * @param context the Context
     * @param key the key
     * @param value the value
     */
    public static void saveInPreferences(final Context context, final String key,
            final boolean value) {

        if (context != null && key != null) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    /**
     * Returns index value for a picked setting value
     *
     * @param context the context
     * @param arrayPreferences the array of entries
     * @param value the value selected
     * @return the int
     */
    public static int getIndexForSettingValue(final Context context, final String[] arrayPreferences,
            final String value) {

        // The first exact, case-sensitive match wins. -1 means not found or a null argument;
        // context is only null-checked.
        int index = -1;
        if (context != null && value != null && arrayPreferences != null) {

            // Search the value in the entries
            int indexEntry = 0;
            while (indexEntry < arrayPreferences.length && index == -1) {
                if (value.equals(arrayPreferences[indexEntry])) {
                    index = indexEntry;
                }
                indexEntry++;
            }
        }
        return index;
    }

    /**
     * Returns next prayer index
     *
     * @param city the city
     * @param times the times
     *
     * @return the index next prayer
     */
    public static int getIndexNextPrayer(final City city, final ArrayList<String> times) {

        int indexPrayerNext = -1;
        String timeIter = null;
        String hourStr = null;
        String minuteStr = null;

        // Returns the index of the first time at or after the current minute. It returns -1 when
        // every time has passed (e.g. after the last one of the day), when none parse, or when the
        // list is null or empty.
        if (city != null && times != null && !times.isEmpty()) {
            Calendar nowCal = Calendar.getInstance();
            nowCal.setTime(new Date());
            // Set in date
            Calendar cal = Calendar.getInstance();
            cal.setTime(new Date());
            // Check if iter is greater
            Calendar calIter;
            int indexIter = 0;

            // Until time is found
            while (indexIter < times.size() && indexPrayerNext == -1) {
                // calIter is the same object as cal. Each pass overwrites hour and minute on one
                // calendar that keeps today's date and the current seconds.
                calIter = cal;

                timeIter = times.get(indexIter);
                if (!PrayTime.InvalidTime.equals(timeIter)) {
                    // Times must start with a two-digit hour and have minutes at positions 3 and
                    // 4, e.g. "05:12" or "01:30 pm". "5:12" fails isInteger and is skipped.
                    hourStr = timeIter.substring(0, 2);
                    if (isInteger(hourStr)) {
                        int hour = Integer.valueOf(hourStr);
                        // "pm" adds 12 except for 12 pm, which is already noon, so "01:30 pm"
                        // becomes 13:30; "12:15 am" is 00:15.
                        if (timeIter.contains("pm") && hour != 12) {
                            hour += 12;
                        } else if (timeIter.contains("am") && hour == 12) {
                            hour = 0;
                        }
                        minuteStr = timeIter.substring(3, 5);
                        if (isInteger(minuteStr)) {
                            int minute = Integer.valueOf(minuteStr);

                            // Set minute and second from next prayer to the iter date
                            calIter.set(Calendar.HOUR_OF_DAY, hour);
                            calIter.set(Calendar.MINUTE, minute);

                            // The hour-and-minute equality also accepts a time in the current
                            // minute, whatever the seconds and milliseconds of the two calendars.
                            int nowHour = nowCal.get(Calendar.HOUR_OF_DAY);
                            int nowMinute = nowCal.get(Calendar.MINUTE);
                            int iterHour = calIter.get(Calendar.HOUR_OF_DAY);
                            int iterMinute = calIter.get(Calendar.MINUTE);

                            // Keep next prayer if not in past
                            if (nowCal.before(calIter)
                                    || (nowHour == iterHour && iterMinute == nowMinute)) {
                                // Found next prayer keep it
                                indexPrayerNext = indexIter;
                            }
                        }
                    }
                }
                indexIter++;
            }
        }

        return indexPrayerNext;
    }

    /**
     * Is graphic next prayer must be changed
     *
     * @param nextPrayer the next prayer
     * @param isEarlyNotif the boolean for early notification (5 min shift)
     *
     * @return true, if the prayer must be now, false otherwise
     */
    public static boolean isNextPrayerNow(final String nextPrayer, final boolean isEarlyNotif) {

        boolean isNow = false;

        if (nextPrayer != null) {
            Calendar now = Calendar.getInstance();
            now.setTime(new Date());

            // Set in date
            Calendar calIter = Calendar.getInstance();
            calIter.setTime(new Date());

            // nextPrayer must be "HH:MM" with an optional "pm". Anything else throws
            // NumberFormatException or StringIndexOutOfBoundsException out of this method.
            int hour = Integer.valueOf(nextPrayer.substring(0, 2));
            if (nextPrayer.contains("pm") && hour != 12) {
                hour += 12;
            } else if (nextPrayer.contains("am") && hour == 12) {
                hour = 0;
            }
            int minute = Integer.valueOf(nextPrayer.substring(3, 5));

            // Set minute and second from next prayer to the iter date
            calIter.set(Calendar.HOUR_OF_DAY, hour);
            // Check if early notification is activated
            calIter.set(Calendar.MINUTE, minute - (isEarlyNotif ? DELAY_BEFORE_NOTIF : 0));

            // With isEarlyNotif true, the target is DELAY_BEFORE_NOTIF minutes before the given
            // time; with false it is the time itself. A negative minute rolls the hour back, e.g.
            // "06:02" targets 05:57.
            long delta = calIter.getTimeInMillis() - now.getTimeInMillis();

            // calIter keeps the current seconds, so delta is whole minutes plus the few
            // milliseconds between the two new Date() calls. It falls in the 0 to 40000 ms window
            // essentially only during the target minute.
            if (delta >= 0 && delta <= DELTA_FOR_NEXT_PRAYER) {
                isNow = true;
            }
        }
        return isNow;
    }

    /**
     * Is graphic next prayer must be changed
     *
     * @param nextPrayer the next prayer
     *
     * @return true, if the prayer must be now, false otherwise
     */
    public static boolean isNextPrayerNow(final String nextPrayer) {
        return isNextPrayerNow(nextPrayer, false);
    }

    /**
     * Gets salat name from salat id
     *
     * @param salatId the salat id
     *
     * @return the salat names
     */
    public static String getSalatNamesFromId(final int salatId) {
        String salatNames = null;
        // Valid ids are 0 to 5, the same positions as SALAT_IDS and the getPrayerTimes list; other
        // ids give null.
        if (salatId >= 0 && salatId < SALAT_NAMES.length) {
            salatNames = SALAT_NAMES[salatId];
        }
        return salatNames;
    }

    /**
     * Generate the city bitmap
     *
     * @param context the context
     * @param city the city
     *
     * @return the bitmap
     */
    public static Bitmap generateCityBitmap(Context context, City city) {
        Bitmap bitmap = null;

        if (context != null && city != null) {
            // Build painters
            configurePainters(context);

            // The image is 250 × 240 dp. Every coordinate below is in dp and converted with
            // dpiToPixels.
            int widthBitmap = (int) dpiToPixels(context, 250);

            int heightBitmap = (int) dpiToPixels(context, 240);

            bitmap = Bitmap.createBitmap(widthBitmap, heightBitmap, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            BitmapDrawable d = new BitmapDrawable(BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.blue_background));
            d.setBounds(0, 0, widthBitmap, heightBitmap);
            d.draw(canvas);

            canvas.drawRoundRect(new RectF(dpiToPixels(context, 20),
                    dpiToPixels(context, 20), dpiToPixels(context, 230),
                    dpiToPixels(context, 70)), dpiToPixels(context, 4),
                    (dpiToPixels(context, 4)), backPaint);

            // Draw city
            String cityName = city.getName();
            float leng = whitePaint.measureText(cityName);
            // Integer half width. Text is centred by starting half its measured length to the left
            // of it.
            float start = widthBitmap / 2;
            canvas.drawText(cityName, (start - (leng / 2)), (dpiToPixels(context, 40)),
                    whitePaint);

            // Draw date
            String date = formatDate(city.getCurrentDate()) + " ";
            if (date != null && !"".equals(date)) {
                leng = datePaint.measureText(date);
                start = widthBitmap / 2;
                canvas.drawText(date, (start - (leng / 2)), (dpiToPixels(context, 60)),
                        datePaint);
            }

            // Draw rect
            canvas.drawRoundRect(new RectF(dpiToPixels(context, 20),
                    dpiToPixels(context, 90), dpiToPixels(context, 230),
                    dpiToPixels(context, 220)), dpiToPixels(context, 4),
                    (dpiToPixels(context, 4)), backPaint);

            // Draw prayer times
            int decBottom = 110;
            // Rows start at 110 dp and step 20 dp, so six rows sit at 110 to 210 dp, inside the
            // box drawn from 90 to 220 dp. A seventh would land at 230 dp, outside it.
            int decMid = 5;
            ArrayList<String> prayerTime = getPrayerTimes(context, city);
            // Names use the same index, so the time list must not be longer than SALAT_NAMES.
            for (int i = 0; i < prayerTime.size(); i++) {
                canvas.drawText(SALAT_NAMES[i], dpiToPixels(context, 60),
                        (dpiToPixels(context, decBottom)), prayerPaint);
                canvas.drawText(prayerTime.get(i), dpiToPixels(context, 160),
                        (dpiToPixels(context, decBottom)), prayerPaint);
                decBottom += decMid * 4;
            }
        }
        return bitmap;
    }

    /**
     * Configure painters
     *
     * @param context the context
     */
    private static void configurePainters(Context context) {
        // Runs once. Text sizes use the density of the first context, and later calls reuse those
        // painters.
        if (!isPaintersConfigured && context != null) {

            isPaintersConfigured = true;

            // Paint painters here
            whitePaint = new Paint();
            whitePaint.setAntiAlias(true);
            whitePaint.setStrokeWidth(1);
            whitePaint.setTextSize(dpiToPixels(context, 20));
            whitePaint.setColor(Color.WHITE);
            whitePaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            prayerPaint = new Paint();
            prayerPaint.setAntiAlias(true);
            prayerPaint.setStrokeWidth(1);
            prayerPaint.setTextSize(dpiToPixels(context, 13));
            prayerPaint.setColor(Color.WHITE);
            prayerPaint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            datePaint = new Paint();
            datePaint.setAntiAlias(true);
            datePaint.setStrokeWidth(1);
            datePaint.setTextSize(dpiToPixels(context, 12));
            datePaint.setColor(Color.parseColor(DEFAULT_SECOND_TEXT_COLOR));

            backPaint = new Paint();
            backPaint.setAntiAlias(true);
            backPaint.setStrokeWidth(1);
            backPaint.setTextSize(dpiToPixels(context, 12));
            backPaint.setColor(Color.parseColor(BACKGROUND_COLOR));
        }
    }

    /**
     * Format the content (replace \n with <br> and #link# with the market link or the app name)
     *
     * @param content the content
     *
     * @return the content formatted
     */
    public static Spanned formatContent(final String content) {
        Spanned spanned = new SpannedString(content);

        if (content != null) {
            // Newlines become <br /> before the HTML parse, which would otherwise collapse them
            // into spaces.
            String html = content.replace(NEW_LINE, "<br />");

            // "#link#" becomes a clickable store link when InfosWrapper.isGoogle() returns true,
            // and the plain app name otherwise.
            if (InfosWrapper.isGoogle()) {
                html = html.replace("#link#",
                        "<a href=\"" + Util.MARKET_URL + "\">" + Util.MARKET_URL + "</a>");

            } else {
                html = html.replace("#link#", Util.APP_NAME);
            }
            spanned = Html.fromHtml(html);
        }
        return spanned;
    }

    /**
     * Retrieve current location of device
     *
     * @param sContext the Android Context
     *
     * @return the current position
     */
    public static Location getCurrentLocation(Context sContext) {
        Location location = null;
        // Search location
        // Fine location
        Criteria gpsCriteria = new Criteria();
        gpsCriteria.setAccuracy(Criteria.ACCURACY_FINE);
        gpsCriteria.setCostAllowed(true);

        LocationManager locationManager = (LocationManager) sContext.getSystemService(
                Context.LOCATION_SERVICE);
        String provider = null;
        // Any exception in the fine attempt, such as a missing location permission, returns null
        // at once without trying the coarse criteria.
        try {
            provider = locationManager.getBestProvider(gpsCriteria, true);
            location = locationManager.getLastKnownLocation(provider);
        } catch (final Exception e) {
            return location;
        }

        // Try another provider
        if (location == null) {
            try {
                // Reached only when the fine provider had no cached fix. This also reads a last
                // known fix and does not request a new one.
                gpsCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
                provider = locationManager.getBestProvider(gpsCriteria, true);
                location = locationManager.getLastKnownLocation(provider);
            } catch (final Exception e) {
                // Keep location as it is
            }
        }
        return location;

    }

    /**
     * Generate time zone offset
     *
     * @return the time zone offeset
     */
    public static double getGMTOffset() {
        Calendar calendar = new GregorianCalendar();
        int tzOffset =
                calendar.getTimeZone().getOffset(calendar.getTimeInMillis());

        return tzOffset / 3600000.0;
    }

    /**
     * Open the market page of a package
     *
     * @param context the context
     * @param packageText the package name
     */
    public static void launchMarketLink(Context context, String packageText) {

        if (context != null && packageText != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                        + packageText));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (final Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/"
                        + "store/apps/details?id="
                        + packageText));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

            }
        }
    }

    /**
     * Open the market search for this publisher's apps
     *
     * @param context the context
     */
    public static void searchMarketLink(Context context) {

        if (context != null) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:"
                        + APP_NAME));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (final Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/"
                        + "store/search?q=pub:" + APP_NAME));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    /**
     * Is an integer.
     *
     * @param input String.
     * @return true if the is an integer
     */
    public static boolean isInteger(String input) {
        try {
            // Accepts a leading sign but no spaces, so "+5" passes while " 5" and "5:" do not.
            Integer.parseInt(input);
            return true;
        } catch (final NumberFormatException e) {
            return false;
        }
    }

    /**
     * Get preference value
     *
     * @param key the key
     * @param defaultValue the default value
     * @param context the context
     * @return the value
     */
    public static int getPreferenceValue(final String key, final int defaultValue,
            final Context context) {

        int value = defaultValue;
        if (key != null && context != null) {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            value = shared.getInt(key, defaultValue);
        }
        return value;
    }

    /**
     * Get preference value
     *
     * @param key the key
     * @param defaultValue the default value
     * @param context the context
     * @return true, if successful
     */
    public static Boolean getPreferenceValue(final String key, final Boolean defaultValue,
            final Context context) {

        // Returns null, not defaultValue, when key or context is null. Unboxing that null in a
        // condition throws NullPointerException.
        Boolean value = null;
        if (key != null && context != null) {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            value = shared.getBoolean(key, defaultValue);
        }
        return value;
    }

    /**
     * Method converting a fi.joensuu.joyds1.calendar.Calendar into a displayable date
     *
     * @param date the date
     * @param context the context
     * @param list the list
     * @param nextDay true to display the following day
     * @return the String
     */
    public static String hijriDateToString(final fi.joensuu.joyds1.calendar.Calendar date,
            final Context context, ArrayList<String> list, boolean nextDay) {

        // Shift one day forward if requested
        boolean added = false;
        // The passed calendar is shifted in place and shifted back after formatting. The caller
        // sees it unchanged unless the formatting throws in between.
        if (nextDay) {
            added = true;
            date.addDays(1);
        }
        // getMonth is taken as 1-based, hence the -1 into hijri_months.
        String dateStr =
            date.getDay() + " "
                    + context.getResources().getStringArray(R.array.hijri_months)[date.getMonth()
                            - 1] + ", " + date.getYear();
		// if we added a day, restore the original value back
        if (added) {
            date.addDays(-1);
        }
        return dateStr + " " + context.getResources().getString(R.string.anno_hegirae);
    }

    /**
     * Get preference value
     *
     * @param key the key
     * @param defaultValue the default value
     * @param context the context
     * @return the value
     */
    public static String getPreferenceValue(final String key, final String defaultValue,
            final Context context) {

        String value = null;
        if (key != null && context != null) {
            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(context);
            value = shared.getString(key, defaultValue);
        }
        return value;
    }

    /**
     * Check if device is connected
     *
     * @param sContext the Android Context
     *
     * @return true if device is connected
     */
    public static boolean isConnected(Context sContext) {
        ConnectivityManager cm = (ConnectivityManager) sContext.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return (ni != null && ni.isConnectedOrConnecting());
    }

    /**
     * Format coordinates
     *
     * @param loc the location
     *
     * @return the formatted coordinates
     */
    public static String formatCoord(Location loc) {
        String result = "";
        if (loc != null) {
            String lat = DECIMAL_FORMATTER.format(loc.getLatitude());
            String lng = DECIMAL_FORMATTER.format(loc.getLongitude());
            result = lat + " " + Util.COORD_SEP + " " + lng;
        }
        return result;
    }

    /**
     * Return number of salat activated
     *
     * @param context the Android Context
     * @param prefix the prefix prayer
     *
     * @return the number of enabled salat
     */
    public static int nbEnabled(Context context, String prefix) {

        int nbEnabledSalat = 0;
        // Browse salat
        for (final int salatId : SALAT_IDS) {

            // Find string
            String salatName = context.getString(salatId);
            // Keys are the prefix plus each prayer's resource string, so a different translation
            // of that string yields a different key. The count ranges from 0 to 6.
            if (getPreferenceValue(prefix + salatName, false, context)) {
                nbEnabledSalat++;
            }
        }
        return nbEnabledSalat;
    }

    /**
     * Return true if service is running
     *
     * @param sContext the Android Context
     * @param sClassObject the service
     *
     * @return true if service is running
     */
    public static boolean isServiceRunning(Context sContext, Class<?> sClassObject) {
        ActivityManager manager = (ActivityManager) sContext.getSystemService(
                Context.ACTIVITY_SERVICE);
        boolean foundIt = false;
        // Matches by fully qualified class name against every running service the system reports.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(
                Integer.MAX_VALUE)) {
            if (sClassObject.getName().equals(service.service.getClassName())) {
                foundIt = true;
            }
        }
        return foundIt;
    }

    /**
     * Shift the city time zone by one hour when DST applies
     *
     * @param context the Android Context
     * @param city the city
     * @param date the date
     */
    public static void fixDstForCity(Context context, City city, Calendar date) {
        // Check if dst should be fixed
        boolean shouldFixDst = true;
        String dstPref = Util.getPreferenceValue(Util.DST, Util.DST_DEFAULT, context);
        // Only "auto" (the default) and "1" enable the correction; any other stored value turns it
        // off.
        if (! (Util.DST_DEFAULT.equals(dstPref) || "1".equals(dstPref))) {
            shouldFixDst = false;
        }

        GeoLocation location = city.getLocation();
        if (location != null && shouldFixDst) {
            // The city's country string is tried before the location's code. dstFixCountryCode
            // holds both names and codes.
            String valueCountryCode = city.getCountry() != null ? city.getCountry()
                    : city.getLocation() != null ? city.getLocation().getCountryCode() : null;
            if (fixDst(date, valueCountryCode)) {
                TimeZone tz = location.getTimeZone();
                if (tz != null) {
                    // Adds one hour to the raw offset of the TimeZone that getTimeZone returns. If
                    // that object is the one the location keeps, each further call adds another
                    // hour. date is used only to test the window.
                    tz.setRawOffset(tz.getRawOffset() + 3600 * 1000);
                }
            }

        }
    }
}
