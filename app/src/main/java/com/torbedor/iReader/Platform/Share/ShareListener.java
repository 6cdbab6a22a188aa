package com.torbedor.iReader.Platform.Share;

/**
 * The listener handed with a share. The system's share sheet, which does the sharing here, tells
 * nothing back, so nothing is called on it.
 */
public class ShareListener {
}
