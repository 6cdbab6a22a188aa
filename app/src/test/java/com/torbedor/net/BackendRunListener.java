package com.torbedor.net;

import com.torbedor.stub.backend.BackendServer;
import com.vellelor.iReader.ui.activity.AppStartRun;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.TimeZone;

/**
 * Starts the backend stand-in before any test, so that the backend setting is fixed before the
 * app's URL reads it (surefire runs this listener, see app/pom.xml).
 * <p>
 * For the tests it also puts the run's time zone where it is midday now. The app, the stand-in and
 * the tests tell the day from the wall clock in the default zone, while the minutes that the tests
 * read go by on Robolectric's clock and end now: this way they lie in today on every clock, at any
 * hour. The README's start (a run of AppStartRun alone) keeps the machine's zone, as a user's app
 * does. Surefire tells the run's classes here, before any of them runs, so the zone is set before
 * any app class, cached date format or the stand-in exists.
 */
public class BackendRunListener extends RunListener {
    @Override
    public void testRunStarted(Description description) {
        if (!isTheStart(description)) {
            TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(12 - LocalTime.now(ZoneOffset.UTC).getHour())));
        }
        BackendServer.start();
    }

    private static boolean isTheStart(Description run) {
        return !run.getChildren().isEmpty()
                && run.getChildren().stream().allMatch(test -> AppStartRun.class.getName().equals(test.getClassName()));
    }
}
