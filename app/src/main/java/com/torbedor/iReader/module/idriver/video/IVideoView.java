package com.torbedor.iReader.module.idriver.video;

/**
 * A video ad view made by the ad module; the reader only holds it.
 */
public interface IVideoView {
}
