// Stand-in for the Google Play services availability check: services are always available here.
package com.google.android.gms.common;

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
