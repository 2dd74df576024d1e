package com.dalvano.testsupport;

import backend.BackendServer;

/**
 * The one backend replacement of a test run, started on loopback before any app class loads.
 * This package and {@code backend} stay outside Robolectric's sandbox, so the runner and the tests
 * see the same server.
 */
public final class Backend {
    private static BackendServer server;

    private Backend() {
    }

    public static synchronized BackendServer server() {
        if (server == null) {
            server = BackendServer.start(Integer.getInteger("dalvano.port", 0));
            System.setProperty("dalvano.endpoint", server.getUrl());
        }
        return server;
    }
}
