package com.torbedor.net;

import com.torbedor.stub.backend.BackendServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend stand-in before any test, so that the backend setting is fixed before the
 * app's URL reads it (surefire runs this listener, see app/pom.xml).
 */
public class BackendRunListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        BackendServer.start();
    }
}
