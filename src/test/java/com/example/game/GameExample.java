/*
 * Prints each result instead of asserting, so it reads as a walkthrough of one session. The order
 * matters: the device is set up before the activity is built, sign-in comes before the leaderboard
 * call so the board opens at once, and the game is closed before the alarm fires, since the
 * service posts nothing while the game runs.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cytelor.marmalade.bxcustom.BxActivity;
import com.galvenor.BxService;
import com.galvenor.gameNotifications.GameNotificationsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the game on Robolectric and plays the host's part: the device, the game's native calls,
 * closing the game and the alarm that wakes the notification service.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample
{
	@Test
	public void play()
	{
		//The device: Google Play services installed and a Google account on it
		Application application = RuntimeEnvironment.getApplication();
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(application.getPackageManager()).installPackage(playServices);
		shadowOf(AccountManager.get(application)).addAccount(new Account("player@example.com", "com.google"));

		// Setup brings the activity to resumed, which seeds the notification settings and sets the
		// running flag.
		ActivityController<BxActivity> game = Robolectric.buildActivity(BxActivity.class).setup();
		System.out.println("Game started, running: " + BxActivity.isAppRunning());

		//The game's calls
		BxActivity.singleton.googleServicesSignIn();
		System.out.println("Signed in to Google Play Games: " + BxActivity.singleton.isGoogleServicesSignedIn());
		// Already signed in, so the board opens at once; the intent carries the board id and
		// request code 22222.
		BxActivity.singleton.googleServicesShowLeaderboard("best_scores");
		ShadowActivity.IntentForResult leaderboard = shadowOf(BxActivity.singleton).getNextStartedActivityForResult();
		System.out.println("Started " + leaderboard.intent.getAction() + " " + leaderboard.intent.getStringExtra("leaderboardId") + " for result " + leaderboard.requestCode);
		BxActivity.singleton.googleServicesUnlockAchievement("first_win");
		BxActivity.singleton.googleServicesSubmitScore("best_scores", 1500);
		// One line for each call that reached Games: here the unlock and the score.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Games"))
		{
			System.out.println("Play Games received: " + item.msg);
		}
		BxActivity.singleton.googleServicesShowPlusOne();
		System.out.println("+1 button visible: " + BxActivity.singleton._mPlusOneMediumButton.isShown());

		// 600 is below the default min_time of 3600, and the stored list shows it raised to 3600.
		// With repeats 1 it can post twice before it is dropped, and the icon "-" uses the default
		// drawable.
		GameNotificationsManager.AddNotification("Your energy is full", "Come back and play!", 600, 1, 1, "-", 1);
		GameNotificationsManager.AddNotification("Daily reward", "A gift is waiting for you", 7200, 2, 0, "", 2);
		// Stores the list and schedules a repeating alarm whose first fire and interval are both
		// repeat_time, 3600 s by default.
		GameNotificationsManager.InitGameNotificationsService();
		System.out.println("Stored list: " + PreferenceManager.getDefaultSharedPreferences(application).getString("game_notifications_list", ""));
		ShadowAlarmManager alarms = shadowOf((AlarmManager)application.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
		System.out.println("Alarm in " + (alarm.getTriggerAtMs() - System.currentTimeMillis()) / 1000 + " s, then every " + alarm.getIntervalMs() / 1000 + " s");

		game.pause().stop().destroy();
		System.out.println("Game closed, running: " + BxActivity.isAppRunning());

		//An hour later the alarm fires: the stored start time is moved back by that hour
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(application);
		// Pretends an hour has passed, so the entry raised to 3600 is due and the 7200 one is not.
		preferences.edit().putLong("game_notifications_service_init_time", preferences.getLong("game_notifications_service_init_time", 0) - 3600 * 1000L).commit();
		alarms.fireAlarm(alarm);
		// Delivers the alarm's broadcast, whose receiver starts BxService.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(application).getNextStartedService();
		System.out.println("Alarm started " + service.getComponent().getClassName());
		// The started service is only recorded, so it is built and run by hand with that intent.
		Robolectric.buildService(BxService.class, service).create().startCommand(0, 1);
		for (Notification posted : shadowOf((NotificationManager)application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications())
		{
			System.out.println("Posted notification: " + posted.extras.getString(Notification.EXTRA_TITLE) + " - " + posted.extras.getString(Notification.EXTRA_TEXT));
		}
		// The posted entry stays in the list with 0 repeats left; its next post would remove it.
		System.out.println("Stored list: " + PreferenceManager.getDefaultSharedPreferences(application).getString("game_notifications_list", ""));
	}
}
