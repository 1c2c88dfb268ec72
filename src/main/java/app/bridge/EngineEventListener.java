/*
 * Receives RTC engine callbacks for one RtcManager and logs each through FileLogger.
 * Disconnect-type connection states and engine errors are forwarded only while the manager's
 * errorReporter is set. Audio capture start and stop are logged only when the user id matches the
 * manager's botUserId. Warnings are only logged.
 */
package app.bridge;

import com.ss.bytertc.engine.data.StreamInfo;
import com.ss.bytertc.engine.handler.IRTCEngineEventHandler;

/**
 * 引擎事件监听器
 * 
 * 这个类继承自 IRTCEngineEventHandler，用于处理 RTC 引擎的事件回调。
 */
public final class EngineEventListener extends IRTCEngineEventHandler {

    public final RtcManager rtcManager;

    public EngineEventListener(RtcManager rtcManager) {
        super();
        this.rtcManager = rtcManager;
    }

    @Override // com.ss.bytertc.engine.handler.IRTCEngineEventHandler
    public final void onConnectionStateChanged(int state, int reason) {
        FileLogger.INSTANCE.debug("RTCManager", "连接状态变化: state=" + state);
        // State 3 only logs. States 1 and 6 are reported as disconnects with the state number as
        // text. Any other state is only logged by the line above.
        if (state != 3) {
            if (state == 1 || state == 6) {
                RtcEventHandler handler = this.rtcManager.errorReporter;
                if (handler != null) {
                    handler.onRtcDisconnected("state=" + state);
                }
            }
        } else {
            if (this.rtcManager.errorReporter != null) {
                FileLogger.INSTANCE.debug("VoiceChatController", "RTC 已连接");
            }
        }
    }

    @Override // com.ss.bytertc.engine.handler.IRTCEngineEventHandler
    public final void onError(int errCode) {
        FileLogger.INSTANCE.error("RTCManager", "RTC 引擎错误: " + errCode, null);
        // The error code is passed on as a string through the static
        // RtcEventHandler.reportRtcError, and only while an errorReporter instance is present.
        if (this.rtcManager.errorReporter != null) {
            RtcEventHandler.reportRtcError(String.valueOf(errCode), "RTC Engine error");
        }
    }

    @Override // com.ss.bytertc.engine.handler.IRTCEngineEventHandler
    public final void onUserStartAudioCapture(String uid, StreamInfo streamInfo) {
        // Intrinsics.areEqual is null-safe, so a null uid or botUserId does not throw, and two
        // nulls compare equal.
        if (kotlin.jvm.internal.Intrinsics.areEqual(uid, this.rtcManager.botUserId)) {
            FileLogger.INSTANCE.debug("RTCManager", "AI 开始说话");
        }
    }

    @Override // com.ss.bytertc.engine.handler.IRTCEngineEventHandler
    public final void onUserStopAudioCapture(String uid, StreamInfo streamInfo) {
        if (kotlin.jvm.internal.Intrinsics.areEqual(uid, this.rtcManager.botUserId)) {
            FileLogger.INSTANCE.debug("RTCManager", "AI 停止说话");
        }
    }

    @Override // com.ss.bytertc.engine.handler.IRTCEngineEventHandler
    public final void onWarning(int warnCode) {
        FileLogger.INSTANCE.warn("RTCManager", "RTC 引擎警告: " + warnCode, null);
    }
}
