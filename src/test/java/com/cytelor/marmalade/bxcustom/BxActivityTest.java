/*
 * Runs BxActivity under Robolectric on a simulated device, with or without Play services and a
 * Google account, and checks its start-up layout, its sign-in and how Play Games requests wait for
 * sign-in or are dropped. start() sets up the device before the activity is built, so the activity
 * sees that device from its first call. Games logs every call it receives under the tag "Games",
 * so those log entries show what reached Play Games.
 */
package com.cytelor.marmalade.bxcustom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BxActivityTest
{
	/**
	 * Kept so a test can drive the same activity through pause, stop and destroy.
	 */
	private ActivityController<BxActivity> _controller;

	/**
	 * playServicesInstalled adds the package that the availability check looks for. googleAccount
	 * adds an account of type com.google, and BaseGameActivity's sign-in succeeds only when such
	 * an account exists.
	 */
	private BxActivity start(boolean playServicesInstalled, boolean googleAccount)
	{
		Application application = RuntimeEnvironment.getApplication();
		if (playServicesInstalled)
		{
			PackageInfo playServices = new PackageInfo();
			playServices.packageName = "com.google.android.gms";
			shadowOf(application.getPackageManager()).installPackage(playServices);
		}
		if (googleAccount)
		{
			shadowOf(AccountManager.get(application)).addAccount(new Account("player@example.com", "com.google"));
		}
		// setup takes the activity through create, start and resume, so all start-up work is done
		// before a test looks.
		_controller = Robolectric.buildActivity(BxActivity.class).setup();
		return _controller.get();
	}

	private static Intent nextStarted(BxActivity activity, int requestCode)
	{
		// Takes the oldest activity started for a result and not yet taken, so a second call gives
		// the next one; it returns null when there is none.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(requestCode, started.requestCode);
		return started.intent;
	}

	@Test
	public void startingShowsTheGameWithAHiddenPlusOneButton()
	{
		BxActivity activity = start(true, true);

		assertTrue(BxActivity.isAppRunning());
		assertEquals(activity, BxActivity.singleton);
		// 3 is the DEFAULTS entry for max repeats, which shows that start-up seeded the settings.
		assertEquals(3, PreferenceManager.getDefaultSharedPreferences(activity).getInt("game_notifications_max_repeats", 0));
		View button = activity.findViewById(activity.getResources().getIdentifier("plus_one_medium_button", "id", activity.getPackageName()));
		assertEquals(activity._mPlusOneMediumButton, button);
		assertEquals("+1", activity._mPlusOneMediumButton.getText().toString());
		assertEquals(View.INVISIBLE, button.getVisibility());
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)button.getLayoutParams();
		assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
		assertEquals(RelativeLayout.TRUE, params.getRule(RelativeLayout.ALIGN_PARENT_RIGHT));

		// Closing must clear the running flag, because notifications are posted only while the
		// game is not running.
		_controller.pause().stop().destroy();
		assertFalse(BxActivity.isAppRunning());
	}

	@Test
	public void signInSucceedsWithAGoogleAccount()
	{
		BxActivity activity = start(true, true);
		// Setup alone does not sign the player in.
		assertFalse(activity.isGoogleServicesSignedIn());

		activity.googleServicesSignIn();

		assertTrue(activity.isGoogleServicesSignedIn());
	}

	@Test
	public void failedSignInDropsPendingRequests()
	{
		// With no Google account, the sign-in that these requests start fails.
		BxActivity activity = start(true, false);

		activity.googleServicesShowAchievements();
		activity.googleServicesShowLeaderboard("board");

		assertFalse(activity.isGoogleServicesSignedIn());
		// The failure clears both pending flags, so a later sign-in opens neither screen.
		assertFalse(activity._googlePlayLeaderboardRequested);
		assertFalse(activity._googlePlayAchievementsRequested);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void withoutPlayServicesNothingStartsASignIn()
	{
		// With no Play services, signIn starts nothing and the leaderboard request stays pending,
		// because no sign-in ran that could clear its flag.
		BxActivity activity = start(false, true);

		activity.googleServicesSignIn();
		activity.googleServicesShowLeaderboards();

		assertFalse(activity.isGoogleServicesSignedIn());
		assertTrue(activity._googlePlayLeaderboardRequested);
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void leaderboardAskedForSignedOutIsShownOnceSignedIn()
	{
		BxActivity activity = start(true, true);

		activity.googleServicesShowLeaderboard("board");
		// 22222 is the code for a single leaderboard. The call starts a sign-in, and its success
		// opens the board and clears the pending flag.
		assertEquals("board", nextStarted(activity, 22222).getStringExtra("leaderboardId"));
		assertFalse(activity._googlePlayLeaderboardRequested);

		// Now that the player is signed in, the board opens at once under the same code.
		activity.googleServicesShowLeaderboard("other");
		assertEquals("other", nextStarted(activity, 22222).getStringExtra("leaderboardId"));
	}

	@Test
	public void allLeaderboardsAskedForSignedOutAreShownOnceSignedIn()
	{
		BxActivity activity = start(true, true);

		activity.googleServicesShowLeaderboards();
		// 33333 is the request code for all leaderboards.
		nextStarted(activity, 33333);

		activity.googleServicesShowLeaderboards();
		nextStarted(activity, 33333);
	}

	@Test
	public void achievementsAskedForSignedOutAreShownOnceSignedIn()
	{
		BxActivity activity = start(true, true);

		activity.googleServicesShowAchievements();
		// 11111 is the request code for achievements.
		nextStarted(activity, 11111);
		assertFalse(activity._googlePlayAchievementsRequested);

		activity.googleServicesShowAchievements();
		nextStarted(activity, 11111);
	}

	@Test
	public void achievementsAndScoresReachPlayGamesOnlyWhenSignedIn()
	{
		BxActivity activity = start(true, true);

		activity.googleServicesUnlockAchievement("first");
		activity.googleServicesUnlockIncrementalAchievement("steps", 2);
		activity.googleServicesSubmitScore("board", 1500);
		// While signed out these calls are dropped, not queued: after the later sign-in exactly
		// three entries appear, all from the second batch.
		assertTrue(ShadowLog.getLogsForTag("Games").isEmpty());

		activity.googleServicesSignIn();
		activity.googleServicesUnlockAchievement("first");
		activity.googleServicesUnlockIncrementalAchievement("steps", 2);
		activity.googleServicesSubmitScore("board", 1500);

		// Each call adds one log line, in call order.
		assertEquals(3, ShadowLog.getLogsForTag("Games").size());
		assertEquals("unlock first", ShadowLog.getLogsForTag("Games").get(0).msg);
		assertEquals("increment steps 2", ShadowLog.getLogsForTag("Games").get(1).msg);
		assertEquals("submitScore board 1500", ShadowLog.getLogsForTag("Games").get(2).msg);
	}

	@Test
	public void plusOneButtonIsShownAndHidden()
	{
		BxActivity activity = start(true, true);

		activity.googleServicesShowPlusOne();
		// Hiding uses INVISIBLE, not GONE, so the button keeps its space at the bottom right.
		assertEquals(View.VISIBLE, activity._mPlusOneMediumButton.getVisibility());

		activity.googleServicesHidePlusOne();
		assertEquals(View.INVISIBLE, activity._mPlusOneMediumButton.getVisibility());
	}
}
