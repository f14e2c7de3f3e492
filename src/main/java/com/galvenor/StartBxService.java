/*
 * Bridges the alarm's pending broadcast to BxService by starting that service on every receive.
 */
package com.galvenor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartBxService extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		context.startService(new Intent(context, BxService.class));
	}
}
