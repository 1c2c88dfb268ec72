package com.ss.bytertc.engine;

/** Stand-in (stubs/) for the RTC SDK's user of a room. */
public class UserInfo {
    public final String uid;
    public final String extraInfo;

    public UserInfo(String uid, String extraInfo) {
        this.uid = uid;
        this.extraInfo = extraInfo;
    }
}
