package com.torbedor.iReader.cache.glide;

/**
 * How urgent a fetch is.
 */
public enum Priority {
    NORMAL
}
