/*
 * Offers static capture calls for messages, tags, throwables and a context object, but every
 * method body is empty, so each call returns at once and nothing is recorded.
 */
package com.torbedor.iReader.sentry;

import java.util.Map;

public class SentryLog {

    public static void captureMessage(String message) {
    }

    public static void captureMessageWithTags(String message, Map<String, String> tags) {
    }

    public static void captureMessageWithExtras(String message, Map<String, String> tags, Throwable throwable) {
    }

    public static void captureException(Throwable throwable) {
    }

    public static void captureExceptionWithContext(Throwable throwable, Object context) {
    }
}
