package com.torbedor.stub.backend;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

/**
 * Starts the backend stand-in before the first test, on the free port the build asks for
 * (ireader.backend.port=0), so that ireader.backend names it before any test loads app.URL and
 * test runs side by side do not share a port.
 */
public class BackendForTests extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        BackendServer.start();
    }
}
