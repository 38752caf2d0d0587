// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (not served by
// any Maven registry): the result code the app compares with.
package com.google.android.gms.common;

public class ConnectionResult {

    public static final int SUCCESS = 0;
}
