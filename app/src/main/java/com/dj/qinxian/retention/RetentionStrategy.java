package com.dj.qinxian.retention;

/** How interested the reader seems when leaving a book, which decides what the retention pop shows. */
public abstract class RetentionStrategy {
    public static final class NotInterested extends RetentionStrategy {
    }

    public static final class WeakInterest extends RetentionStrategy {
    }

    public static final class StrongInterest extends RetentionStrategy {
    }
}
