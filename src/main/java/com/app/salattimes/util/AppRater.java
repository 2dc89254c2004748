/*
 * Decides when to ask the user to rate the app and shows that prompt. onStart must run first on
 * each launch: it stamps the install time once, bumps a launch counter in private preferences and
 * copies both, plus an opt-out flag, into static fields. showRateDialogIfNeeded reads only those
 * statics, so calling it before onStart compares against defaults. The dialog's buttons write back
 * to the same preferences: rating or refusing sets opt-out, while later clears the counters so
 * counting starts over.
 */
package com.app.salattimes.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.app.salattimes.R;

import java.util.Date;

public class AppRater {
	public static class Config {
		private int mCriteriaInstallDays;
		private int mCriteriaLaunchTimes;

		// provide default values for constructor
		public Config() {
			this(7, 10);
		}

		public Config(int installDays, int launchTimes) {
			this.mCriteriaInstallDays = installDays;
			this.mCriteriaLaunchTimes = launchTimes;
		}

	}

	private static final String PREF_NAME = "AppRaterSalatTimes", KEY_INSTALL_DATE = "SalatTimes_install_date",
			KEY_LAUNCH_TIMES = "SalatTimes_launch_times", KEY_OPT_OUT = "\u25ca_opt_out";

	private static Date mInstallDate = new Date();
	private static int mLaunchTimes;
	private static boolean mOptOut;
	/**
	 * Used until init replaces it, so without init the prompt comes after 5 launches or 3 days,
	 * not the 10 and 7 that the no-argument Config gives.
	 */
	private static Config sConfig = new Config(3, 5);

	public static void init(Config config) {
		sConfig = config;
	}

	public static void onStart(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		// If it's the first launch, Save the current date as install date
		if (prefs.getLong(KEY_INSTALL_DATE, 0) == 0) {
			editor.putLong(KEY_INSTALL_DATE, new Date().getTime());
		}
		// Increment launch times
		int launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0);
		launchTimes++;
		editor.putInt(KEY_LAUNCH_TIMES, launchTimes);

		editor.commit();

		// Reread after commit so the statics match what is stored, including a date written just
		// above.
		mInstallDate = new Date(prefs.getLong(KEY_INSTALL_DATE, 0));
		mLaunchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0);
		mOptOut = prefs.getBoolean(KEY_OPT_OUT, false);
	}

	public static boolean showRateDialogIfNeeded(Context mContext) {
		boolean dialogShown = false;
		if (shouldShowRateDialog()) {
			showRateDialog(mContext);
			dialogShown = true;
		}
		return dialogShown;
	}

	private static boolean shouldShowRateDialog() {
		if (mOptOut) {
			return false;
		} else {
			// Either criterion alone is enough: with the 3-day, 5-launch default, the fifth launch
			// shows the prompt even on install day.
			if (mLaunchTimes >= sConfig.mCriteriaLaunchTimes) {
				return true;
			}
			// The 24L forces long arithmetic; 3 days give 3 * 86,400,000 = 259,200,000 ms, and 25
			// or more days would exceed the int range.
			long threshold = sConfig.mCriteriaInstallDays * 24L * 60L * 60L * 1000L;
			return new Date().getTime() - mInstallDate.getTime() >= threshold;
		}
	}

	public static void showRateDialog(final Context mContext) {

		MaterialDialog dialog = new MaterialDialog.Builder(mContext).title(R.string.rate_dialog_title)
				.content(R.string.rate_dialog_message).positiveText(R.string.rate_dialog_ok).neutralText(R.string.rate_dialog_later)
				.negativeText(R.string.rate_dialog_no).onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						Util.launchMarketLink(mContext, mContext.getPackageName());
						setOptOut(mContext, true);
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						setOptOut(mContext, true);
					}
				}).onNeutral(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						// Removes the counters but not the opt-out flag, so the next onStart
						// restarts both criteria from zero.
						clearSharedPreferences(mContext);
					}
				}).show();

	}

	private static void clearSharedPreferences(Context mContext) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		editor.remove(KEY_INSTALL_DATE);
		editor.remove(KEY_LAUNCH_TIMES);
		editor.commit();
	}

	private static void setOptOut(final Context mContext, final boolean optOut) {
		SharedPreferences prefs = mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(KEY_OPT_OUT, optOut);
		editor.commit();
	}
}
