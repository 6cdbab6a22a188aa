package com.torbedor.iReader.app;

/**
 * Which set of book-store channels the server gives this build: 1 the paid set (PR channels),
 * 2 and 3 the free-reading set (MF channels). This app reads for free.
 */
public class DgConfig {
    public static int sUrlType = 2;
}
