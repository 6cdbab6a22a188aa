/*
 * Final class with no members, holding no state or behaviour.
 */
package com.torbedor.iReader.core.download;

public final class DownloadHelper {
}
