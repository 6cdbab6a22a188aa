// Stands in for the native layout engine (com.torbedor.iReader.JNI): maps the store's font names to
// installed fonts. The plain-Java engine uses installed fonts by name, so there is nothing to fix.
package com.torbedor.iReader.JNI.reflect;

public class TypefaceManager {
    private static final TypefaceManager INSTANCE = new TypefaceManager();

    public static TypefaceManager getInstance() {
        return INSTANCE;
    }

    public void fixZYFontName(String[] names) {
    }
}
