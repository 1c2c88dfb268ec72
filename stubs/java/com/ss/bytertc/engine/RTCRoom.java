package com.ss.bytertc.engine;

import com.ss.bytertc.engine.handler.IRTSRoomEventHandler;

/**
 * Stand-in (stubs/) for the RTC SDK's room: joining and leaving answer with the room and
 * connection callbacks (state 0 joined, connection 3 connected, 1 disconnected); no media flows.
 */
public class RTCRoom {
    private final RTCEngine engine;
    private final String roomId;
    private IRTSRoomEventHandler handler;
    public String token;
    public String userId;
    public boolean joined;
    public boolean publishingVideo;

    RTCRoom(RTCEngine engine, String roomId) {
        this.engine = engine;
        this.roomId = roomId;
    }

    public void setRTSRoomEventHandler(IRTSRoomEventHandler handler) {
        this.handler = handler;
    }

    /** An empty token fails the join with state -1001, as a refused token would. */
    public int joinRoom(String token, UserInfo user, RTCRoomConfig config) {
        this.token = token;
        this.userId = user.uid;
        final boolean accepted = token != null && !token.isEmpty();
        joined = accepted;
        publishingVideo = accepted && config.autoPublish;
        engine.callbacks.post(() -> {
            if (accepted) {
                engine.handler.onConnectionStateChanged(3, 0);
            }
            if (handler != null) {
                handler.onRoomStateChanged(roomId, user.uid, accepted ? 0 : -1001, "{}");
            }
        });
        return 0;
    }

    public int updateToken(String token) {
        this.token = token;
        return 0;
    }

    public int publishStreamVideo(boolean publish) {
        publishingVideo = publish;
        return 0;
    }

    public int leaveRoom() {
        if (joined) {
            joined = false;
            engine.callbacks.post(() -> engine.handler.onConnectionStateChanged(1, 0));
        }
        return 0;
    }

    public void destroy() {
        handler = null;
    }
}
