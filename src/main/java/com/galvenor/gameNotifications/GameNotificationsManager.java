/*
 * Holds game notifications in a static in-memory list, persists them as a '#'-delimited string in
 * default shared preferences, and picks which one is due. The game calls InitGameNotifications
 * first to record the activity and reset stored state, then AddNotification for each entry, then
 * InitGameNotificationsService. That last call saves the list, stamps the start time and sets a
 * repeating alarm on StartBxService. When BxService runs, GetNextGameNotification parses the
 * stored string, picks the highest-priority due entry and updates it. It drops the entry once its
 * repeats go negative, then saves the list back.
 */
package com.galvenor.gameNotifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.galvenor.BxService;
import com.galvenor.StartBxService;
import com.spaghetti.fast.utils.SdkHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GameNotificationsManager
{
	/**
	 * Set only by InitGameNotifications. AddNotification reads preferences through it, and
	 * InitGameNotificationsService does nothing while it is null.
	 */
	private static Activity _mainActivity = null;
	private static List<GameNotification> _notificationsList = null;
	/**
	 * Falls back to this value only when no active flag is stored; InitGameNotificationsService
	 * then overwrites it with the stored value.
	 */
	static int _gameNotificationsActive = 1; //Active by default
	
    private static void SortNotificationsList()
    {
    	if (_notificationsList != null)
    	{
    		Collections.sort(_notificationsList, new CustomComparator());
    	}
    }
    
    private static class CustomComparator implements Comparator<GameNotification>
    {
        @Override
        public int compare(GameNotification o1, GameNotification o2)
        {
        	// Orders by descending time: times 30 and 10 compare as -1, so the 30-second entry
        	// sorts first.
        	return (o1.get_gameNotificationTime() > o2.get_gameNotificationTime()) ? -1 : (o1.get_gameNotificationTime() == o2.get_gameNotificationTime() ? 0 : 1);
        }
    }
    	
	//This function serves to add a valid Game Notification to the list of notifications
	public static void AddNotification(String title, String message, int time, int priority, int repeats, String iconName, int id)
	{
		if (_notificationsList == null)
		{
			_notificationsList = new ArrayList<GameNotification>();
		}
		
		//Check that the time to send the notification is never less than the minimum configured
		int minimumNotificationTime = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("game_notifications_min_time", 0);
		// Raises a time below the stored minimum: with minimum 600, time 120 is stored as 600
		// while 900 stays 900. If no minimum is stored, 0 applies here.
		int realNotificationTime = (time >= minimumNotificationTime) ? time : minimumNotificationTime;
		
		GameNotification newNotification = new GameNotification(title, message, realNotificationTime, priority, repeats, iconName, id);
		
		_notificationsList.add(newNotification);
	}

	//This function reset the notifications list and send to clean the notification service
	public static void InitGameNotifications(Activity activity)
	{
		//Initialize the list and clean the previous notifications
		
		_mainActivity = activity;
		// Replacing the list discards entries added before this call.
		_notificationsList = new ArrayList<GameNotification>();
		
		Intent intent_sleeper = new Intent(_mainActivity, BxService.class);
		_mainActivity.stopService(intent_sleeper);
		
		NotificationManager nm = (NotificationManager) _mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the tray notification with id 1 is cancelled.
		nm.cancel(1);
				
		//Reset the stored notifications state
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
		// "0#" is the empty-list form, so AreGameNotificationsAvailable reports false and the boot
		// receiver will not reschedule until a list is saved again.
		editor.putString("game_notifications_list", "0#");
		editor.putLong("game_notifications_service_init_time", 0);
		editor.putInt("game_notifications_current_repeats", 0);
		editor.commit();

	}

	//This function send the list of notificaions and trigger them
	public static void InitGameNotificationsService()
	{
		
		if (_mainActivity != null)
		{
	    	_gameNotificationsActive = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("game_notifications_active", _gameNotificationsActive);

	    	if (_gameNotificationsActive == 1)
	    	{
				Intent intent_sleeper = new Intent(_mainActivity, BxService.class);
				_mainActivity.stopService(intent_sleeper);
				
				long currentTime = Calendar.getInstance().getTimeInMillis();
				
				// Both default to 3600 seconds here, whereas the boot receiver reads a missing
				// repeat time as 0.
				final int gameNotificationsMinTime = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("game_notifications_min_time", 3600);
				final int gameNotificationsRepeatTime = PreferenceManager.getDefaultSharedPreferences(_mainActivity).getInt("game_notifications_repeat_time", 3600);
		    	
				//Set initial time
				SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(_mainActivity).edit();
				// Each notification's delay is measured from this init time in
				// GetNextGameNotification.
				editor.putLong("game_notifications_service_init_time", currentTime);
				editor.commit();
					
				
				//Save Notifications list before launching the service
				SaveNotificationsList(_mainActivity, _notificationsList);

				//Once done, schedule the alarm that starts the service
				_mainActivity.runOnUiThread(new Runnable() {

			  		@Override
					public void run()
					{
	
				        AlarmManager _alarmManager = (AlarmManager)_mainActivity.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
				 
						Intent intent = new Intent(_mainActivity.getApplicationContext(), StartBxService.class);
						// Same request code and flag as the boot receiver, so whichever schedules
						// last owns the pending broadcast.
						PendingIntent pendingIntent = SdkHelper.getPendingBroadcast(_mainActivity.getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		
						Calendar calendar = Calendar.getInstance();
						calendar.add(Calendar.SECOND, gameNotificationsMinTime);
						
						int interval = gameNotificationsRepeatTime * 1000;
						// The first alarm fires after the minimum time, then every repeat time:
						// with 3600 and 1800 it first fires in one hour, then every 1,800,000 ms.
						_alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), interval, pendingIntent);
					}
				});
	    	}
		}
	}

	//This function stores the notifications list in the shared preferences
	private static void SaveNotificationsList(Context context, List<GameNotification> list)
	{
		if ((context != null) && (list != null))
		{
		
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
			// Format is the count plus '#', then seven fields per entry, each followed by '#'. One
			// entry gives "1#Title#Msg#60#5#0#icon#7#". Parsing splits on '#', so fields must not
			// contain it.
			String writting_line = list.size() + "#";
			GameNotification notification = null;
			
			for (int i = 0; i < list.size(); i++)
			{
				notification = list.get(i);
				writting_line += notification.get_gameNotificationTitle() + "#";
				writting_line += notification.get_gameNotificationMessage() + "#";
				writting_line += notification.get_gameNotificationTime() + "#";
				writting_line += notification.get_gameNotificationPriority() + "#";
				writting_line += notification.get_gameNotificationRepeats() + "#";
				writting_line += notification.get_gameNotificationIconName() + "#";
				writting_line += notification.get_gameNotificationId() + "#";
				
				// Overwritten on each pass, so it ends as the last entry's id plus one, not the
				// largest id plus one.
				editor.putInt("game_notifications_lastid", (notification.get_gameNotificationId() + 1));
			}
			
			//STORE THE EVENTS
			editor.putString("game_notifications_list", writting_line);
			editor.commit();
			
			
			Log.v("BXADS", "Saving notification list: - " + writting_line);
		}
	}
	
	public static GameNotification GetNextGameNotification(Context context)
	{
		GameNotification retValue = null;
		
		
		// A missing key reads as the empty form "0#".
		String line = PreferenceManager.getDefaultSharedPreferences(context).getString("game_notifications_list", "0#");
		Log.v("BXADS", "GameNotifications - Line: " + line);
		// Splitting "0#" yields just "0". The leading count decides how many seven-token groups
		// are read, so it must match the data written.
		String[] tokens = line.split("#");
		
		int current_token = 0;
		int notifications_count = Integer.parseInt(tokens[current_token]);

		if (notifications_count > 0)
		{
			List<GameNotification> tempNotificationList = new ArrayList<GameNotification>();
			for (int i = 0; i < notifications_count; i++)
			{
				//EVENTO
				String tempTitle = tokens[++current_token];
				String tempMessage = tokens[++current_token];
				int tempTime = Integer.parseInt(tokens[++current_token]);
				int tempPrority = Integer.parseInt(tokens[++current_token]);
				int tempRepeats = Integer.parseInt(tokens[++current_token]);
				String tempIconName = tokens[++current_token];
				int tempId = Integer.parseInt(tokens[++current_token]);
				
				GameNotification tempNotification = new GameNotification(tempTitle, tempMessage, tempTime, tempPrority, tempRepeats, tempIconName, tempId);
				tempNotificationList.add(tempNotification);
				Log.v("BXADS", "GameNotifications - Added to list");
			}
			
			//At this point we've the list in memory
			retValue = GetNextGameNotification(context, tempNotificationList);
		}
		
		return retValue;
	}
	
	
	private static GameNotification GetNextGameNotification(Context context, List<GameNotification> list)
	{
		GameNotification retValue = null;
		
		if (list != null)
		{
			GameNotification tempObject = null;
			// An unset init time of 0 makes the elapsed time the full epoch time, so every entry
			// counts as due.
			long initTime = PreferenceManager.getDefaultSharedPreferences(context).getLong("game_notifications_service_init_time", 0);
			long currentTime = Calendar.getInstance().getTimeInMillis();
			int tempPrioriy = -9999; //Lower than any expected priority
			int tempPosition = -1;
			
			for (int i = 0; i < list.size(); i++)
			{
				tempObject = list.get(i);
				
				//We first check if we have reached the notification time
				Log.v("BxAds","GameNotifications - Going to check the time");

				// Time is stored in seconds and compared in milliseconds: an entry with time 600
				// is due once 600,000 ms have passed since init.
				if ((currentTime - initTime) >= (tempObject.get_gameNotificationTime() * 1000))
				{
					// Strict greater-than keeps the earliest of equal priorities: for priorities
					// 2, 5, 5 the first 5 wins. Entries with negative repeats are never chosen.
					if (tempObject.get_gameNotificationPriority() > tempPrioriy)
					{
						Log.v("BxAds","GameNotifications - Time Passed. Going to check repeats");

						if (tempObject.get_gameNotificationRepeats() >= 0)
						{
							Log.v("BxAds","GameNotifications - Repeats Passed. Sending...");

							tempPrioriy = tempObject.get_gameNotificationPriority();
							tempPosition = i;
							retValue = tempObject;
						}
					}
				}
			}
			
			if (tempPosition != -1)
			{
				//Now we have the luckly one that is going to be launched
				retValue.Update(); //Upadate event
				
				//Check if the number of repeats has been achieved
				if (retValue.get_gameNotificationRepeats() < 0)
				{
					// tempPosition still matches retValue's index because the list is not changed
					// during the scan.
					list.remove(tempPosition);
				}
				
				// The list is rewritten after every selection, whether or not the entry was
				// removed.
				SaveNotificationsList(context, list);
			}
		}
		
		return retValue;
	}
	
	
	//This function clears the notifications list, but don't clean the notifications on the tray
	public static void ClearNotifications()
	{
		if (_notificationsList != null)
		{
			// Only the in-memory list is emptied; the stored string and any scheduled alarm are
			// left as they are.
			_notificationsList.clear();
		}
	}
	
	public static boolean AreGameNotificationsAvailable(Context context)
	{
		boolean result = true;
		
		// Availability is only whether the stored string differs from "0#", ignoring case; a saved
		// list with count 0 also reads "0#".
		if (PreferenceManager.getDefaultSharedPreferences(context).getString("game_notifications_list", "0#").compareToIgnoreCase("0#") == 0)
		{
			result = false;
		}
		
		return result;
	}
}
