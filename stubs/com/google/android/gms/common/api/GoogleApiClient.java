// Stand-in for Google Play services' GoogleApiClient, which no reachable registry serves: the
// connection that BaseGameActivity hands out and Games takes.
package com.google.android.gms.common.api;

/**
 * Empty here, unlike Play services, whose client connects and disconnects.
 */
public class GoogleApiClient
{
}
