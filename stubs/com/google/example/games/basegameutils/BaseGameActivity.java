// Stand-in for BaseGameActivity of Google's BaseGameUtils sample, which no registry serves. Sign-in
// services are not rebuilt: signing in succeeds when the device holds a Google account and fails
// otherwise.
package com.google.example.games.basegameutils;

import android.accounts.AccountManager;
import android.os.Bundle;

import com.cytelor.marmalade.LoaderActivity;
import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends LoaderActivity
{
	private int             _requestedClients = 0;
	private GoogleApiClient _apiClient        = null;
	private boolean         _signedIn         = false;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (_requestedClients != 0)
		{
			_apiClient = new GoogleApiClient();
		}
	}

	public void setRequestedClients(int requestedClients)
	{
		_requestedClients = requestedClients;
	}

	public GoogleApiClient getApiClient()
	{
		return _apiClient;
	}

	public boolean isSignedIn()
	{
		return _signedIn;
	}

	public void beginUserInitiatedSignIn()
	{
		// Decided at once from the device's accounts here, whereas the real helper connects to
		// Play services and reports the result later.
		_signedIn = AccountManager.get(this).getAccountsByType("com.google").length > 0;
		if (_signedIn)
		{
			onSignInSucceeded();
		}
		else
		{
			onSignInFailed();
		}
	}

	public abstract void onSignInFailed();

	public abstract void onSignInSucceeded();
}
