/*
 * In BxActivity, per its tests, a screen asked for while signed out is shown once sign-in
 * succeeds, and unlocks and scores reach Play Games only when signed in.
 */
package com.bxgoogle;

/**
 * The Google Play Games calls that the game makes on its activity.
 */
public interface IGooglePlayServices
{
	void googleServicesShowLeaderboard(String leaderBoardId);

	void googleServicesShowLeaderboards();

	void googleServicesShowAchievements();

	void googleServicesUnlockAchievement(String achievementId);

	void googleServicesUnlockIncrementalAchievement(String achievementId, int amt);

	void googleServicesShowPlusOne();

	void googleServicesHidePlusOne();

	void googleServicesSignIn();

	void googleServicesSubmitScore(String leaderboardId, long score);

	boolean isGoogleServicesSignedIn();
}
