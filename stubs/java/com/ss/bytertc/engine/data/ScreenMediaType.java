package com.ss.bytertc.engine.data;

/** Stand-in (stubs/) for the RTC SDK's screen capture kinds. */
public enum ScreenMediaType {
    SCREEN_MEDIA_TYPE_VIDEO_ONLY
}
