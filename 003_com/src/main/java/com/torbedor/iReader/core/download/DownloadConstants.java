/*
 * Empty final holder class; it declares no constants or members.
 */
package com.torbedor.iReader.core.download;

public final class DownloadConstants {
}
