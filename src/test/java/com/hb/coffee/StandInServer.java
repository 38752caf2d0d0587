package com.hb.coffee;

import stub.server.StandIn;

/**
 * Starts the stand-in servers (stubs/server) once per test JVM, on 127.0.0.1:8089 (HTTP) and
 * :443 (HTTPS), and leaves them running for every later test class. Robolectric may load this
 * class in more than one sandbox, so "started" is kept as a JVM-wide system property, not a field.
 */
public final class StandInServer {

    public static final String BASE_URL = "http://127.0.0.1:8089/mobile/apps/index.php/user/";
    private static final String STARTED = "nif.standin.started";

    private StandInServer() {
    }

    /**
     * Starts the stand-in if no test has yet, points SplashActivity's setting nif.base.url at it
     * and returns the backend's base URL (what the app puts in WSUtils.BASE_URL).
     */
    public static String start() throws Exception {
        synchronized (System.class) {
            if (System.getProperty(STARTED) == null) {
                StandIn.start(8089, 443);
                System.setProperty(STARTED, "true");
            }
            if (System.getProperty("nif.base.url") == null) {
                System.setProperty("nif.base.url", BASE_URL);
            }
        }
        return BASE_URL;
    }
}
