// Stand-in for Splunk Mint's crash and event reporting (com.splunk.mint.Mint), which no Maven
// registry serves. Nothing is reported from here, so every call does nothing.
package com.splunk.mint;

import android.content.Context;

public class Mint {

    public static void disableNetworkMonitoring() {
    }

    public static void initAndStartSession(Context context, String apiKey) {
    }

    public static void logEvent(String event) {
    }
}
