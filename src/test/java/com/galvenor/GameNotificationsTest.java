/*
 * Checks the notification path under Robolectric. Start-up seeds the settings. AddNotification and
 * InitGameNotificationsService store a "#"-separated list and set a repeating alarm aimed at
 * StartBxService, and that alarm starts BxService, which posts the highest-priority due entry only
 * while the game is closed. BxBootReceiver sets the alarm again after a boot. Each test starts
 * with the game running, and the helpers close it, fire the alarm and run the service by hand.
 */
package com.galvenor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.cytelor.marmalade.bxcustom.BxActivity;
import com.galvenor.gameNotifications.GameNotificationsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class GameNotificationsTest
{
	private Application _application;
	private SharedPreferences _preferences;
	private ActivityController<BxActivity> _game;

	@Before
	public void startGame()
	{
		_application = RuntimeEnvironment.getApplication();
		_preferences = PreferenceManager.getDefaultSharedPreferences(_application);
		// Every test starts with the game running, which seeds the settings and writes an empty
		// list.
		_game = Robolectric.buildActivity(BxActivity.class).setup();
	}

	private ShadowAlarmManager alarms()
	{
		return shadowOf((AlarmManager)_application.getSystemService(Context.ALARM_SERVICE));
	}

	// Adds three notifications, schedules them as due two hours ago and closes the game.
	private void scheduleAndClose()
	{
		GameNotificationsManager.AddNotification("Low", "Low message", 600, 1, 0, "-", 1);
		GameNotificationsManager.AddNotification("High", "High message", 3600, 5, 0, "app_icon", 2);
		GameNotificationsManager.AddNotification("Later", "Later message", 86400, 9, 0, "", 3);
		GameNotificationsManager.InitGameNotificationsService();
		// Moves the start back 7200 s, so the 600 and 3600 entries are due (both raised to 3600)
		// and the 86400 one is not.
		_preferences.edit().putLong("game_notifications_service_init_time", System.currentTimeMillis() - 7200 * 1000L).commit();
		// Closed, because the service posts only when the game is not running.
		_game.pause().stop().destroy();
	}

	// Fires the alarm and runs the service it starts; returns the tray.
	private ShadowNotificationManager fireAlarm()
	{
		// peek, not get, so the alarm stays scheduled and the helper can fire it again.
		alarms().fireAlarm(alarms().peekNextScheduledAlarm());
		// Runs the delivered broadcast, whose receiver records the start of BxService.
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(_application).getNextStartedService();
		assertEquals(BxService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildService(BxService.class, service).create().startCommand(0, 1);
		return shadowOf((NotificationManager)_application.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	private int drawable(String name)
	{
		return _application.getResources().getIdentifier(name, "drawable", _application.getPackageName());
	}

	@Test
	public void startingTheGamePreparesNotificationsAndKeepsStoredSettings()
	{
		// An empty list is stored as its count, 0, followed by "#".
		assertEquals("0#", _preferences.getString("game_notifications_list", null));
		assertFalse(GameNotificationsManager.AreGameNotificationsAvailable(_application));
		assertEquals(1, _preferences.getInt("game_notifications_active", 0));
		assertEquals(3600, _preferences.getInt("game_notifications_repeat_time", 0));

		_preferences.edit().putInt("game_notifications_min_time", 60).putInt("game_notifications_current_repeats", 2).commit();
		// A second start keeps the stored min_time of 60 but resets current_repeats to 0.
		Robolectric.buildActivity(BxActivity.class).setup();

		assertEquals(60, _preferences.getInt("game_notifications_min_time", 0));
		assertEquals(0, _preferences.getInt("game_notifications_current_repeats", -1));
	}

	@Test
	public void addedNotificationsAreStoredAndAnAlarmIsSet()
	{
		GameNotificationsManager.AddNotification("Dropped", "Cleared first", 7200, 1, 1, "-", 9);
		GameNotificationsManager.ClearNotifications();
		GameNotificationsManager.AddNotification("Come back", "Energy is full", 600, 2, 1, "-", 1);
		GameNotificationsManager.AddNotification("Reward", "A gift waits", 7200, 1, 0, "", 2);
		GameNotificationsManager.InitGameNotificationsService();

		// The list is the count, then for each entry its title, message, time, priority, repeats,
		// icon and id, each ending in "#". The cleared entry is gone, 600 is stored as 3600 (the
		// default min_time), and the empty icon leaves "##".
		assertEquals("2#Come back#Energy is full#3600#2#1#-#1#Reward#A gift waits#7200#1#0##2#", _preferences.getString("game_notifications_list", null));
		assertTrue(GameNotificationsManager.AreGameNotificationsAvailable(_application));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
		// Both the interval and the first trigger equal repeat_time, 3600 s.
		assertEquals(3600 * 1000L, alarm.getIntervalMs());
		// The 5000 ms tolerance covers the clock moving while the test runs.
		assertEquals(System.currentTimeMillis() + 3600 * 1000L, alarm.getTriggerAtMs(), 5000);
		assertEquals(StartBxService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void alarmPostsTheHighestPriorityDueNotificationWhileTheGameIsClosed()
	{
		scheduleAndClose();

		ShadowNotificationManager tray = fireAlarm();
		// One post per alarm: High (priority 5) beats Low (priority 1), and Later is not due yet.
		assertEquals(1, tray.size());
		Notification high = tray.getNotification(2);
		assertEquals("High", high.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("High message", high.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(drawable("app_icon"), high.getSmallIcon().getResId());
		assertEquals(BxActivity.class.getName(), shadowOf(high.contentIntent).getSavedIntent().getComponent().getClassName());
		// Each post adds one to current_repeats.
		assertEquals(1, _preferences.getInt("game_notifications_current_repeats", 0));
		// High had 0 repeats, so posting it removes it and the count falls to 2.
		assertEquals("2#Low#Low message#3600#1#0#-#1#Later#Later message#86400#9#0##3#", _preferences.getString("game_notifications_list", null));

		// The next alarm posts Low, whose "-" icon name falls back to ic_stat_notify_msg.
		assertEquals(drawable("ic_stat_notify_msg"), fireAlarm().getNotification(1).getSmallIcon().getResId());
		assertEquals(2, _preferences.getInt("game_notifications_current_repeats", 0));
	}

	@Test
	public void nothingIsPostedWhileTheGameRunsWhenInactiveOrPastTheMaximumRepeats()
	{
		GameNotificationsManager.AddNotification("Low", "Low message", 600, 1, 5, "-", 1);
		GameNotificationsManager.InitGameNotificationsService();
		// A start time of 0 makes every entry due, yet nothing posts while the game runs.
		_preferences.edit().putLong("game_notifications_service_init_time", 0).commit();
		assertEquals(0, fireAlarm().size());

		_game.pause().stop().destroy();
		// An active setting of 0 blocks posting.
		_preferences.edit().putInt("game_notifications_active", 0).commit();
		assertEquals(0, fireAlarm().size());

		// A current_repeats of 3 equals the default max of 3, so posting stops.
		_preferences.edit().putInt("game_notifications_active", 1).putInt("game_notifications_current_repeats", 3).commit();
		assertEquals(0, fireAlarm().size());
	}

	@Test
	public void bootSetsTheAlarmAgainOnlyWhenNotificationsRemain()
	{
		scheduleAndClose();
		// Takes away the alarm set by scheduleAndClose, so any alarm found later was set by the
		// boot receiver.
		alarms().getNextScheduledAlarm();
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);

		// At the maximum repeats the boot receiver sets no alarm.
		_preferences.edit().putInt("game_notifications_current_repeats", 3).commit();
		new BxBootReceiver().onReceive(_application, boot);
		assertNull(alarms().peekNextScheduledAlarm());

		_preferences.edit().putInt("game_notifications_current_repeats", 2).commit();
		new BxBootReceiver().onReceive(_application, boot);
		// Below the maximum it sets the same alarm as InitGameNotificationsService.
		ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
		assertEquals(3600 * 1000L, alarm.getIntervalMs());
		assertEquals(System.currentTimeMillis() + 3600 * 1000L, alarm.getTriggerAtMs(), 5000);
		assertEquals(StartBxService.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

		// With an empty list no alarm is set, even at 0 repeats.
		_preferences.edit().putString("game_notifications_list", "0#").putInt("game_notifications_current_repeats", 0).commit();
		new BxBootReceiver().onReceive(_application, boot);
		assertNull(alarms().peekNextScheduledAlarm());
	}
}
