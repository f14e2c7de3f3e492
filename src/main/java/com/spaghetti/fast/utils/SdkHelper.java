/*
 * Both factory methods pass the caller's flags through withMutability, which adds FLAG_IMMUTABLE
 * from API level S onward and leaves the flags unchanged below it.
 */
package com.spaghetti.fast.utils;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * PendingIntents that carry the mutability flag that Android 12 and later require.
 */
public class SdkHelper
{
	public static PendingIntent getPendingBroadcast(Context context, int requestCode, Intent intent, int flags)
	{
		return PendingIntent.getBroadcast(context, requestCode, intent, withMutability(flags));
	}

	public static PendingIntent getPendingActivity(Context context, int requestCode, Intent intent, int flags)
	{
		return PendingIntent.getActivity(context, requestCode, intent, withMutability(flags));
	}

	private static int withMutability(int flags)
	{
		// The flag is ORed in, not put in place of the others, so flags such as
		// FLAG_UPDATE_CURRENT still apply; flags of 0 become FLAG_IMMUTABLE alone.
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) ? (flags | PendingIntent.FLAG_IMMUTABLE) : flags;
	}
}
