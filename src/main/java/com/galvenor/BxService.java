/*
 * Posts at most one game notification each time the service is started, then stops itself.
 * onStartCommand skips the work when the app is running or the stored active flag is not 1.
 * Otherwise SendGameNotification asks GameNotificationsManager for the next due notification from
 * the persisted list. If the stored repeat counter is still below its maximum, it posts that
 * notification and increments the counter. SendNotification resolves an icon drawable by name with
 * fallbacks, builds a tap intent that opens the app or a URI action, and posts under the given id.
 */
package com.galvenor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galvenor.gameNotifications.GameNotification;
import com.galvenor.gameNotifications.GameNotificationsManager;
import com.cytelor.marmalade.bxcustom.BxActivity;
import com.spaghetti.fast.utils.SdkHelper;

public class BxService extends Service
{
	 Thread _thisThread = null;

	    @Override
	    public IBinder onBind(Intent intent)
	    {
	        return null;
	    }

	    @Override
	    public void onCreate()
	    {
	 
	    }

	    @Override
	    public int onStartCommand(Intent intent, int flags, int startId)
	    {
	    	//Game Notifications time limit reached. Launch them if configured
	    	
		    Log.v("BxAds", "GameNotifications onStartCommand");

	    	//Only notify while the app is not running and notifications are active
	    	if ((BxActivity.isAppRunning()) || (PreferenceManager.getDefaultSharedPreferences(this).getInt("game_notifications_active", 0) != 1))
	    	{
	    		// Stopping here with START_NOT_STICKY means the system does not recreate the
	    		// service; the repeating alarm is what starts it again.
	    		stopService(intent);
	    		return Service.START_NOT_STICKY;
	    	}
	    	
	    	//Send Game Notification to the system
	    	SendGameNotification(intent);
	    	
	    	//We're done. Destroy the service
	    	stopService(intent);
	    	
	    	return START_NOT_STICKY;
	    }

	    boolean SendGameNotification(Intent intent)
	    {
	    	boolean result = false;
	    	
	    	try
	    	{		    	
				//Clear and send notification
				GameNotification next = GameNotificationsManager.GetNextGameNotification(this);
		    	int gameNotificationsMaxRepeats = PreferenceManager.getDefaultSharedPreferences(this).getInt("game_notifications_max_repeats", 0);
		    	int gameNotificationsCurrentRepeats = PreferenceManager.getDefaultSharedPreferences(this).getInt("game_notifications_current_repeats", 0);

		    	if (next == null)
		    	{
		    		Log.v("BxAds", "GameNotifications NULL !!");
		    	}
		    	else
		    	{
		    		Log.v("BxAds", "GameNotifications - MaxRepeats: " + gameNotificationsMaxRepeats + " - CurrentRepeat: " + gameNotificationsCurrentRepeats);		    		
		    	}
		    	
				// GetNextGameNotification has already updated and saved the list before the repeat
				// cap is checked, so an entry can be consumed even when nothing is posted.
				if ((next != null) && (gameNotificationsCurrentRepeats < gameNotificationsMaxRepeats))
				{
					// The message is passed as both ticker and text, and the empty action makes a
					// tap open the app. The notification id is also used as the badge number.
					SendNotification(next.get_gameNotificationMessage(), next.get_gameNotificationTitle(), next.get_gameNotificationMessage(), next.get_gameNotificationIconName(), "", false, next.get_gameNotificationId());
					SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
					// Pre-increment stores the new count: 2 becomes 3. Once it reaches the
					// maximum, both this check and the boot receiver stop.
					editor.putInt("game_notifications_current_repeats", ++gameNotificationsCurrentRepeats);
					editor.commit();
				}
				
				// True whenever no exception was thrown, whether or not a notification was
				// actually posted.
				result = true;
	    	}
	    	catch (Exception e)
	    	{
	    		Log.e("BxAds", "GameNotifications - Sending failed", e);
	    	}
	    	
	    	return result;
	    }
	    
	    @Override
	    public void onDestroy()
	    {
	        
	    }
	    
	    public void SendNotification(String _ticker, String _title, String _text, String _largeIconName, String _action, boolean _nagNotification, int _id)
	    {
	    	// The large icon name also serves as the small icon; null, empty or "-" switches to
	    	// the default drawable name.
	    	String smallIconName = _largeIconName;
	    	
	    	if ((_largeIconName == null) || (_largeIconName.isEmpty()) || (_largeIconName.equals("-")))
	    	{
	    		//Not provided large icon, set it to default value
	    		smallIconName = "ic_stat_notify_msg";
	    	}
	    	
	    	int smallIconId = 0;
	    	
	    	try
	    	{
	    		// getIdentifier returns 0 for an unknown name. That is turned into an exception so
	    		// the catch falls back to the app_icon drawable.
	    		smallIconId = getResources().getIdentifier(smallIconName, "drawable", getPackageName());
	    		if (smallIconId == 0)
	    		{
	    			throw new Resources.NotFoundException(smallIconName);
	    		}
	    	}
	    	catch (Exception e)
	    	{
	    		smallIconId = getResources().getIdentifier("app_icon", "drawable", getPackageName());
	    	}
	    	
	    	long when = System.currentTimeMillis();

	    	PendingIntent contentIntent;
	    	
	    	// An empty action opens the app's launch intent; otherwise the action string is parsed
	    	// as a URI for a custom VIEW intent.
	    	if ((_action == null) || (_action.isEmpty()))
	    	{
		    	//No action provided. Open the app when touch it
		    	contentIntent = SdkHelper.getPendingActivity(this, 0, getPackageManager().getLaunchIntentForPackage(getPackageName()), 0);	    		
	    	}
	    	else
	    	{
	    		//Launch web
	    		contentIntent = SdkHelper.getPendingActivity(this, 0, new Intent("com.amazingactiongames.justshout_1.intent.action.VIEW", Uri.parse(_action)), 0);
	    	}
	    		    			    	
	    	NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);	    	 
	    	
	    	 NotificationCompat.Builder notification = new NotificationCompat.Builder(this)
             .setSmallIcon(smallIconId)
             .setContentTitle(_title)
             .setContentText(_text)
             .setTicker(_ticker)
             .setWhen(when)
             .setNumber(_id)
             .setAutoCancel(true).setOnlyAlertOnce(true)
             .setContentIntent(contentIntent);
	    	 
		    // For nag notifications, dismissing fires the same intent as tapping, so swiping it
		    // away still opens the target.
		    if (_nagNotification)
		    {
		    	notification.setDeleteIntent(contentIntent);
		    }
		    
		    notification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS | Notification.FLAG_AUTO_CANCEL);
		    
		    // Notifying again with the same id replaces the shown notification instead of adding a
		    // second one.
		    nm.notify(_id, notification.build());
	    }
}
