/*
 * Groups static entry points for error reporting: a throwable alone or with a stack object, a
 * message alone or with string tags, or a message, tags and throwable together.
 */
package com.torbedor.iReader.sentry;

import java.util.Map;

public class ErrorReporter {

    public static void captureException(Throwable ex, Object stack) {
    }


    public static void captureThrowable(Throwable t) {
    }

    public static void captureMessageWithException(String message, Map<String, String> tag, Throwable tr) {
    }

    public static void logMessage(String message) {
    }

    public static void captureMessage(String message, Map<String, String> tags) {
    }
}
