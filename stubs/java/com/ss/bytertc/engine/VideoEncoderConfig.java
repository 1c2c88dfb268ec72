package com.ss.bytertc.engine;

/** Stand-in (stubs/) for the RTC SDK's video encoder settings. */
public class VideoEncoderConfig {
    public int width;
    public int height;
    public int frameRate;
    public int maxBitrate;
}
