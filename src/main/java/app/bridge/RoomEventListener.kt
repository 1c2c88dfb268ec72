package app.bridge

import com.ss.bytertc.engine.handler.IRTSRoomEventHandler
import kotlinx.coroutines.launch

/**
 * Room callbacks of RtcManager: a successful join marks the room joined and starts the screen
 * capture that waited for it; an expiring token is renewed.
 */
class RoomEventListener(private val manager: RtcManager) : IRTSRoomEventHandler() {

    override fun onRoomStateChanged(roomId: String, uid: String, state: Int, extraInfo: String) {
        FileLogger.debug("RTCManager", "房间状态变化: roomId=$roomId, state=$state")
        if (state != 0) {
            if (manager.errorReporter != null) {
                RtcEventHandler.reportRtcError("JOIN_ROOM_FAILED", "state=$state, $extraInfo")
            }
            return
        }
        manager.roomJoined = true
        manager.pendingScreenIntent?.let {
            manager.pendingScreenIntent = null
            manager.startScreenCapture(it)
        }
    }

    override fun onTokenWillExpire() {
        manager.scope.launch { renewToken(manager) }
    }
}
