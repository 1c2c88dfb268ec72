package com.ss.bytertc.engine.type;

/** Stand-in (stubs/) for the RTC SDK's channel profiles. */
public enum ChannelProfile {
    CHANNEL_PROFILE_COMMUNICATION
}
