/*
 * Records whether the com.google.android.gms package is installed, so canUseServices answers from
 * the last checkAvaiability call; it stays false until a check has run.
 */
package com.bx.googleplayservices;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Remembers whether Google Play services is on the device.
 */
public class Utils
{
	private static boolean _canUseServices = false;

	public static void checkAvaiability(Activity activity)
	{
		try
		{
			activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
			_canUseServices = true;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			_canUseServices = false;
		}
	}

	public static boolean canUseServices()
	{
		return _canUseServices;
	}
}
