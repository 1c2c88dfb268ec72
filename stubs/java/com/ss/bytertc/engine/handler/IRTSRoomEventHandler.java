package com.ss.bytertc.engine.handler;

/** Stand-in (stubs/) for the RTC SDK's room callbacks; each does nothing unless overridden. */
public abstract class IRTSRoomEventHandler {
    /** state 0 is a successful join; a negative state is a failed one. */
    public void onRoomStateChanged(String roomId, String uid, int state, String extraInfo) {
    }

    public void onTokenWillExpire() {
    }
}
