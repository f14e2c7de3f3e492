/*
 * Re-arms the repeating game notification alarm when a broadcast arrives (its log text names boot
 * completion). It does so only while a saved notification list exists and the stored repeat
 * counter is below its maximum. Those counters and the repeat time come from default shared
 * preferences written by GameNotificationsManager and BxService. The alarm targets StartBxService,
 * which starts BxService.
 */
package com.galvenor;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvenor.gameNotifications.GameNotificationsManager;
import com.spaghetti.fast.utils.SdkHelper;

import java.util.Calendar;

public class BxBootReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent) {

    	Log.v("BxAds","BxBootReceiver - onReceive - Boot Completed executing...");
    	
    	//Get Game Notification information
    	int gameNotificationsMaxRepeats = PreferenceManager.getDefaultSharedPreferences(context).getInt("game_notifications_max_repeats", 0);
    	int gameNotificationsCurrentRepeats = PreferenceManager.getDefaultSharedPreferences(context).getInt("game_notifications_current_repeats", 0);
    	
        // Both counters default to 0, so if they were never stored the repeat check fails and
        // nothing is scheduled.
        if (GameNotificationsManager.AreGameNotificationsAvailable(context) && (gameNotificationsCurrentRepeats < gameNotificationsMaxRepeats))
        {
        	Log.v("BxAds","BxBootReceiver - onReceive - Initializating notification service...");
	    	int gameNotificationsRepeatTime = PreferenceManager.getDefaultSharedPreferences(context).getInt("game_notifications_repeat_time", 0);

	    	AlarmManager _alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
	    	
			Intent intentReceiver = new Intent(context, StartBxService.class);
			// Request code 0 with FLAG_CANCEL_CURRENT replaces any earlier pending broadcast to
			// StartBxService, including the one GameNotificationsManager creates.
			PendingIntent pendingIntent = SdkHelper.getPendingBroadcast(context, 0, intentReceiver, PendingIntent.FLAG_CANCEL_CURRENT);
			
			Calendar calendar = Calendar.getInstance();
			// The first firing is one hour after this broadcast, not the configurable minimum time
			// used when the game schedules the alarm.
			calendar.add(Calendar.SECOND, 3600);
			
			// Stored repeat time is in seconds: 3600 becomes 3,600,000 ms; a missing value gives
			// an interval of 0.
			int interval = gameNotificationsRepeatTime * 1000;
			_alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);
        }
    }
}
