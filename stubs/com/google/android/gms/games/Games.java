// Stand-in for Google Play services' Games API, which no reachable registry serves: its intents name
// the screen they show, and what is sent to the service is logged.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public final class Games
{
	private static final String TAG = "Games";

	public static final LeaderboardsApi  Leaderboards = new LeaderboardsApi();
	public static final AchievementsApi Achievements = new AchievementsApi();

	public static class LeaderboardsApi
	{
		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId)
		{
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra("leaderboardId", leaderboardId);
		}

		public Intent getAllLeaderboardsIntent(GoogleApiClient client)
		{
			return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
		}

		/**
		 * Only logs here; in Play services this sends the score to the Games service.
		 */
		public void submitScore(GoogleApiClient client, String leaderboardId, long score)
		{
			Log.i(TAG, "submitScore " + leaderboardId + " " + score);
		}
	}

	public static class AchievementsApi
	{
		public Intent getAchievementsIntent(GoogleApiClient client)
		{
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
		}

		/**
		 * Only logs, unlike Play services, which unlocks the achievement for the player.
		 */
		public void unlock(GoogleApiClient client, String achievementId)
		{
			Log.i(TAG, "unlock " + achievementId);
		}

		public void increment(GoogleApiClient client, String achievementId, int steps)
		{
			Log.i(TAG, "increment " + achievementId + " " + steps);
		}
	}
}
