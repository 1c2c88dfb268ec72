package com.ss.bytertc.engine.handler;

import com.ss.bytertc.engine.data.StreamInfo;

/** Stand-in (stubs/) for the RTC SDK's engine callbacks; each does nothing unless overridden. */
public abstract class IRTCEngineEventHandler {
    public void onConnectionStateChanged(int state, int reason) {
    }

    public void onError(int errCode) {
    }

    public void onWarning(int warnCode) {
    }

    public void onUserStartAudioCapture(String uid, StreamInfo streamInfo) {
    }

    public void onUserStopAudioCapture(String uid, StreamInfo streamInfo) {
    }
}
