package com.torbedor.net;

import com.torbedor.stub.backend.BackendServer;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

/**
 * Starts the backend stand-in before any test, so that the backend setting is fixed before the
 * app's URL reads it (surefire runs this listener, see app/pom.xml).
 * <p>
 * It also puts the run's time zone where it is midday now. The app, the stand-in and the tests
 * tell the day from the wall clock in the default zone, while the minutes that the tests read go
 * by on Robolectric's clock and end now: this way they lie in today on every clock, at any hour.
 */
public class BackendRunListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
        BackendServer.start();
    }
}
