package com.ss.bytertc.engine.data;

/** Stand-in (stubs/) for the RTC SDK's stream description. */
public class StreamInfo {
}
