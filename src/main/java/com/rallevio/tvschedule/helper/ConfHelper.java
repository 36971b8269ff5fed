/*
 * Reads and writes two string settings, the chosen channel and the schedule type, in the app's
 * default SharedPreferences, with each save written synchronously.
 */
package com.rallevio.tvschedule.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ConfHelper {

	public static void saveChannel(Context context, String channel) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("channel", channel);
		editor.commit();
	}
	
	public static String getChannel(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Returns an empty string when no channel has been saved yet.
		return prefs.getString("channel", "");
	}
	
	public static void saveScheduleType(Context context, String scheduleType) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("scheduleType", scheduleType);
		editor.commit();
	}
	
	public static String getScheduleType(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The default is read from NaverTvScheduleHelper.KBS1, which setChannel can overwrite, so
		// the fallback follows whichever channel set was applied last.
		return prefs.getString("scheduleType", NaverTvScheduleHelper.KBS1);
	}

}
