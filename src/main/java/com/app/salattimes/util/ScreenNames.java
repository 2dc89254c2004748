/*
 * Screen names as string constants; each value ends in "_2" and several differ from their field,
 * such as MONTH holding "MonthView_2", so compare against the values.
 */
package com.app.salattimes.util;

/**
 * Defines fields names for screens, to avoid inconsistences.
 *
 */
public class ScreenNames {

	public static final String HELP = "Help_2";
	public static final String QIBLA = "Qibla_2";
	public static final String MONTH = "MonthView_2";
	public static final String SETTINGS = "Settings_2";
	public static final String PREFERENCES = "Preferences_2";
	public static final String CHOOSE_CITY = "ChooseCity_2";
	public static final String NOTIFICATION = "NotificationSettings_2";
	public static final String HOME = "Home_2";

}
