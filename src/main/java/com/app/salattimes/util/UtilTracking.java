/*
 * Constants only; nothing here sends events, it just keeps callers on one spelling of each
 * tracking ID.
 */
package com.app.salattimes.util;

/**
 * Tracking screens and actions ids.
 *
 */
public class UtilTracking {
	/**
	 * Several values end in an underscore (ADD_CITY, CITY, MONTH, NOTIF, ADHAN, HELP_PAGE,
	 * CHOOSE_COUNTRY) and read as prefixes; spelling mixes snake and camel case, so match the
	 * values exactly.
	 */
	public static final String 
		CHOOSE_CITY = "choose_city",
		LIST_CITIES = "list_cities" ,
		ADD_CITY = "addCity_",
		MENU_CLICK = "menu_click",
		LAUNCH_99_NAMES = "launch_99_names",
		LAUNCH_HADITHS = "launch_hadiths",
		PREFS_CLICK = "prefs_click",
		SET_NOTIF = "set_notif_adhan",
		REFRESH_POSITION = "refresh_position", 
		REFRESH_CHOOSE = "refreshChoose",
		RESET_COLORS = "resetColors", 
		REFRESH_CITIES = "refreshCities",
		REFRESH_CITY = "refresh_city",
		CITY = "city_",
		SHARE = "share",
		CHECKBOX = "checkbox",
		BUTTON_CLICK = "button_click",
		UI_ACTION = "ui_action",
		UI_DISPLAY = "display",
		TODAY_VIEW = "today_view",
		MONTH = "month_",
		MONTH_VIEW = "month_view",
		DATE_VIEW = "date_view",
		PREFS = "prefs",
		NOTIF = "notif_",
		ADHAN = "adhan_",
		HELP_PAGE = "help_page_", 
		HELP = "help",
		CHOOSE_COUNTRY = "chooseCountry_",
		QIBLA = "qibla",
		GA_CLIENT_ID = "gaClientId",
		REMOVE_ADS = "remove_ads",
		SETTINGS = "settings"
		;
}
