/*
 * Writes default notification settings for any keys not stored yet, then starts game notifications
 * for the given activity.
 */
package com.android;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.galvenor.gameNotifications.GameNotificationsManager;

/**
 * Readies the game notifications for the starting activity.
 */
public class Utils
{
	private static final String[] SETTINGS = { "game_notifications_active", "game_notifications_min_time", "game_notifications_repeat_time", "game_notifications_max_repeats" };
	/**
	 * Paired with SETTINGS by index, so both arrays must keep the same order and length.
	 */
	private static final int[]    DEFAULTS = { 1, 3600, 3600, 3 };

	public static void Start(Activity activity)
	{
		//Write the settings that are not stored yet
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = preferences.edit();
		for (int i = 0; i < SETTINGS.length; i++)
		{
			// A key that is already stored keeps its value, so a changed setting survives the next
			// start.
			if (!preferences.contains(SETTINGS[i]))
			{
				editor.putInt(SETTINGS[i], DEFAULTS[i]);
			}
		}
		editor.commit();

		GameNotificationsManager.InitGameNotifications(activity);
	}
}
