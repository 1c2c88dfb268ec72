package com.ss.bytertc.engine;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ss.bytertc.engine.data.ScreenMediaType;
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler;

/**
 * Stand-in (stubs/) for the RTC SDK's engine, a device and media service that is not rebuilt here.
 * It keeps the one engine and answers on the main thread with the callbacks the app waits for;
 * no audio or video moves.
 */
public class RTCEngine {
    private static RTCEngine instance;

    final String appId;
    final IRTCEngineEventHandler handler;
    final Handler callbacks = new Handler(Looper.getMainLooper());
    public VideoEncoderConfig videoEncoderConfig;
    public Intent screenCaptureIntent;

    RTCEngine(String appId, IRTCEngineEventHandler handler) {
        this.appId = appId;
        this.handler = handler;
    }

    /** One engine per process, the last one created; an empty app id yields none. */
    public static synchronized RTCEngine createRTCEngine(String appId, Context context, String parameters, IRTCEngineEventHandler handler) {
        if (appId == null || appId.isEmpty()) {
            return null;
        }
        instance = new RTCEngine(appId, handler);
        return instance;
    }

    public static synchronized void destroyRTCEngine() {
        instance = null;
    }

    public RTCRoom createRTCVideoRoom(String roomId) {
        return new RTCRoom(this, roomId);
    }

    public void setVideoEncoderConfig(VideoEncoderConfig config) {
        videoEncoderConfig = config;
    }

    public int startScreenCapture(ScreenMediaType type, Intent mediaProjectionResultData) {
        if (mediaProjectionResultData == null) {
            return -1;
        }
        screenCaptureIntent = mediaProjectionResultData;
        return 0;
    }

    public void stopScreenCapture() {
        screenCaptureIntent = null;
    }

    public void stopAudioCapture() {
    }
}
