package com.obnomex.icon;

import cloud.CloudServer;

/**
 * Runs the stand-in cloud (stubs/cloud) once for the test JVM. Robolectric may load the test
 * classes in more than one class loader, so the running server is kept in the system properties.
 */
public final class StandInCloud {
    private static final String KEY = "standin.cloud";

    public static synchronized void start() throws Exception {
        if (System.getProperties().get(KEY) == null) {
            CloudServer server = new CloudServer();
            server.start(443, "target/cloud/keystore.jks");
            System.getProperties().put(KEY, server);
        }
    }

    /** Stops it, so that the app meets a cloud that does not answer. */
    public static synchronized void stop() throws Exception {
        Object server = System.getProperties().remove(KEY);
        if (server != null) {
            server.getClass().getMethod("stop").invoke(server);
        }
    }
}
