/*
 * Holds no members and cannot be instantiated.
 */
package com.torbedor.security;

public final class ReleaseInfo {

    private ReleaseInfo() { }

}
