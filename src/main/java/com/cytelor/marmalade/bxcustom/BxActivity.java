/*
 * Bridges a game to Google Play Games services (leaderboards, achievements, score submission,
 * sign-in) and shows a Google +1 button. Show requests made while signed out are stored in
 * pending-request fields, a user-initiated sign-in is started, and onSignInSucceeded later opens
 * the stored screen or onSignInFailed discards it. Unlocks, increments and score submissions are
 * only sent while signed in. The +1 button is built once in onCreate inside the content of
 * LoaderActivity.m_Activity; its visibility follows _googlePlayPlusOneVisible, and it is
 * re-initialized on resume and before each show or hide.
 */
package com.cytelor.marmalade.bxcustom;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.bxgoogle.IGooglePlayServices;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.PlusOneButton;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.cytelor.marmalade.LoaderActivity;

public class BxActivity extends BaseGameActivity implements IGooglePlayServices
{
	private static final int PLUS_ONE_REQUEST_CODE = 0;
	private static final String URL             = "https://play.google.com/store/apps/details?id=com.example.game";
	
	/**
	 * Assigned in onCreate before super.onCreate runs, so it is already set while the base class
	 * initializes.
	 */
	public static BxActivity singleton;
	/**
	 * Static so isAppRunning can be queried without an instance; true from the end of onCreate
	 * until onDestroy.
	 */
	private static boolean   _isAppRunning      = false;
	
	public boolean         _googlePlayConnected = false;
	public boolean         _googlePlayLeaderboardRequested = false;
	/**
	 * An empty string means the pending request is for the list of all leaderboards rather than
	 * one board.
	 */
	public String          _googlePlayLeaderboardRequestedId  = "";
	public boolean         _googlePlayAchievementsRequested = false;
	public GoogleApiClient _client              = null;
    public PlusOneButton   _mPlusOneMediumButton;
	public boolean         _googlePlayPlusOneVisible = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		com.android.Utils.Start(this);
		
		com.bx.googleplayservices.Utils.checkAvaiability(this);
		if ( com.bx.googleplayservices.Utils.canUseServices())
		{
			// Must be set before super.onCreate, where the base game activity builds its helper
			// from the requested clients.
			setRequestedClients(7);
		}
		
		singleton = this;

		super.onCreate(savedInstanceState);

		_isAppRunning = true;
		
        // Runs after super.onCreate and after the singleton is assigned.
        SetGooglePlusOne();
	}
	
	@Override
	protected void onDestroy()
	{
	    super.onDestroy();
	    _isAppRunning = false;
	}

	@Override
	protected void onPause()
	{
	    super.onPause();
	}

	@Override
	protected void onResume()
	{
	    super.onResume();
	    // Re-initializes the +1 button with the same URL and request code each time the activity
	    // returns to the foreground.
	    UpdateGooglePlusOne();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	    super.onActivityResult(requestCode, resultCode, data);
	}

    @Override 
    public void onConfigurationChanged(Configuration newConfig)
	{
        super.onConfigurationChanged(newConfig);
	}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) 
    {
        super.onWindowFocusChanged(hasFocus);
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) 
	{
		return super.dispatchKeyEvent(event);
	}

	public static boolean isAppRunning()
	{
		return _isAppRunning;
	}

	// The player has been unable to sign-in, so drop any pending requests.
	@Override
	public void onSignInFailed() 
	{
		_googlePlayConnected = false;

		_googlePlayLeaderboardRequested = false;
		_googlePlayLeaderboardRequestedId  = "";

		_googlePlayAchievementsRequested = false;
	}

	// Sign-in succeeded.
	@Override
	public void onSignInSucceeded() 
	{
		_googlePlayConnected = true;

		// Now that we are connected, fire the pending request...
		if (_googlePlayLeaderboardRequested)
		{
			// A non-empty id opens that single board; the empty id stored by
			// googleServicesShowLeaderboards opens the all-leaderboards list instead.
			if (!"".equals(_googlePlayLeaderboardRequestedId))
			{
				startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), _googlePlayLeaderboardRequestedId), 22222);
			}
			else
			{
				startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), 33333);
			}

			_googlePlayLeaderboardRequested   = false;
			_googlePlayLeaderboardRequestedId = "";
		}
		else if (_googlePlayAchievementsRequested)
		{
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 11111);
            _googlePlayAchievementsRequested = false;
		}
	}  

    void SetGooglePlusOne() 
    {
        // We need to add the Google +1 button

        RelativeLayout rl = new RelativeLayout(LoaderActivity.m_Activity);
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        
        LayoutInflater inflater = (LayoutInflater)LoaderActivity.m_Activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        // The layout is looked up by name at run time, so it must exist in the package's resources
        // under "fragment_main".
        View newView = inflater.inflate(LoaderActivity.m_Activity.getResources().getIdentifier("fragment_main", "layout", LoaderActivity.m_Activity.getPackageName()), null); 
        rl.addView(newView, rlParams); 
         
        // The wrapper is added to LoaderActivity.m_Activity rather than to this activity, pinned
        // to the bottom-right corner by rlParams.
        LoaderActivity.m_Activity.addContentView(rl, rlParams);
        
    	// The button view is also resolved by name, from the layout inflated above.
    	int resId = LoaderActivity.m_Activity.getResources().getIdentifier("plus_one_medium_button", "id", LoaderActivity.m_Activity.getPackageName());
        _mPlusOneMediumButton = (PlusOneButton)LoaderActivity.m_Activity.findViewById(resId);
        _mPlusOneMediumButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
        
        // Applies the stored visibility, so the button starts hidden unless
        // googleServicesShowPlusOne has already set the flag.
        if (_googlePlayPlusOneVisible == false)
        {
            _mPlusOneMediumButton.setVisibility(View.INVISIBLE);
        }
    }

    void UpdateGooglePlusOne()
    {
	    // Skips re-initialization while no button has been assigned.
	    if (_mPlusOneMediumButton != null)
	    {
	        _mPlusOneMediumButton.initialize(URL, PLUS_ONE_REQUEST_CODE);
	    }
    }    	
    
	@Override
	public void googleServicesShowLeaderboard(String leaderBoardId)
	{
		if (isGoogleServicesSignedIn())
		{
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(), leaderBoardId), 22222);
		}
		else
		{
			// Stores the request so onSignInSucceeded can open it; if services cannot be used, the
			// request stays pending and no sign-in starts.
			_googlePlayLeaderboardRequested = true;
			_googlePlayLeaderboardRequestedId  = leaderBoardId;
			if (com.bx.googleplayservices.Utils.canUseServices())
			{
				beginUserInitiatedSignIn();
			}
		}
	}

	@Override
	public void googleServicesShowLeaderboards()
	{
		if (isGoogleServicesSignedIn())
		{
			startActivityForResult(Games.Leaderboards.getAllLeaderboardsIntent(getApiClient()), 33333);
		}
		else
		{
			_googlePlayLeaderboardRequested = true;
			// Clears any earlier single-board id so the all-leaderboards screen is the one opened
			// after sign-in.
			_googlePlayLeaderboardRequestedId  = "";
			if (com.bx.googleplayservices.Utils.canUseServices())
			{
				beginUserInitiatedSignIn();
			}
		}
	}

	@Override
	public void googleServicesShowAchievements()
	{
		if (isGoogleServicesSignedIn())
		{
            startActivityForResult(Games.Achievements.getAchievementsIntent(getApiClient()), 11111);
		}
		else
		{
			_googlePlayAchievementsRequested = true;
			if (com.bx.googleplayservices.Utils.canUseServices())
			{
				beginUserInitiatedSignIn();
			}
		}
	}
    
	@Override
	public void googleServicesUnlockAchievement(String achievementId)
	{
		// Unlike the show methods, nothing is queued: an unlock made while signed out is dropped.
		if (isGoogleServicesSignedIn())
		{
			Games.Achievements.unlock(getApiClient(), achievementId);
		}
	}

	@Override
	public void googleServicesUnlockIncrementalAchievement(
			String achievementId, int amt) 
	{
		if (isGoogleServicesSignedIn())
		{
			// Adds amt steps to the incremental achievement; like unlocks, it is dropped when not
			// signed in.
			Games.Achievements.increment(getApiClient(), achievementId, amt);
		}
	}
	
	@Override
	public void googleServicesShowPlusOne() 
	{
	    UpdateGooglePlusOne();
	    
		// The flag is stored as well as applied, so SetGooglePlusOne would honor it if it ran
		// later.
		_googlePlayPlusOneVisible = true;
		_mPlusOneMediumButton.setVisibility(View.VISIBLE);
	}

	@Override
	public void googleServicesHidePlusOne() 
	{
	    UpdateGooglePlusOne();
	    
		_googlePlayPlusOneVisible = false;
		// Relies on the button assigned in SetGooglePlusOne during onCreate.
		_mPlusOneMediumButton.setVisibility(View.INVISIBLE);
	}

	@Override
	public void googleServicesSignIn() 
	{
		if (com.bx.googleplayservices.Utils.canUseServices())
		{
			beginUserInitiatedSignIn();
		}
	}
	
	@Override
	public void googleServicesSubmitScore(String leaderboardId, long score)
	{
		if (isGoogleServicesSignedIn())
		{
			// Scores submitted while signed out are not kept for later.
			Games.Leaderboards.submitScore(getApiClient(), leaderboardId, score);
		}	
	}

	@Override
	public boolean isGoogleServicesSignedIn() 
	{
		// Delegates to the sign-in state kept by the base game activity.
		return this.isSignedIn();
	}	
}
