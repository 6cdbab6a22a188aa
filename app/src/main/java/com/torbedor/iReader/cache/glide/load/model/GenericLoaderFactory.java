package com.torbedor.iReader.cache.glide.load.model;

/**
 * The set of loader factories a {@link ModelLoaderFactory} is built within.
 */
public class GenericLoaderFactory {
}
