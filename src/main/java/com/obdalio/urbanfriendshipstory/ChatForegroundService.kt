/*
 * Puts the service in the foreground with a notification and service types chosen by the start
 * intent's action. onCreate sets isRunning and creates the channel once. For the desktop pet
 * action, each onStartCommand calls startForeground and then builds a floating window and a voice
 * chat controller from the intent's extras. Both are kept in fields that stopDesktopPet clears on
 * a later start and in onDestroy.
 */
package com.obdalio.urbanfriendshipstory

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.app.ServiceCompat
import androidx.core.content.IntentCompat
import app.bridge.ChatServiceHolder
import app.bridge.FileLogger
import app.bridge.FloatingWindow
import app.bridge.VoiceChatConfig
import app.bridge.VoiceChatController

/**
 * The chat foreground service. Started plainly (PetManager.startChatService) it only keeps the
 * app in the foreground; with action "action_desktop_pet" (MainActivity.onMediaProjectionResult)
 * it also shows the floating pet and runs the RTC voice chat session with screen sharing.
 */
class ChatForegroundService : Service() {

    /**
     * Set only while a desktop pet runs; stopDesktopPet removes and clears it.
     */
    private var floatingWindow: FloatingWindow? = null
    private var voiceChat: VoiceChatController? = null

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        // Cleared again in onDestroy, so other code can read whether an instance exists.
        isRunning = true
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only when absent, and before any notification names it in
        // onStartCommand.
        if (manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "聊天服务", NotificationManager.IMPORTANCE_LOW))
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val pet = intent?.action == ACTION_DESKTOP_PET
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(if (pet) "桌面宠物运行中" else "聊天服务运行中")
            .setOngoing(true)
            .build()
        val types = if (pet) {
            // Pet mode captures the screen and records audio, so it declares both types; plain
            // mode declares none.
            ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION or ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE
        } else 0
        // Runs before startDesktopPet so the service is already in the foreground with these types
        // when the session starts.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, types)
        // pet is true only for a non-null intent, so the assertion holds here.
        if (pet) startDesktopPet(intent!!)
        // The system does not recreate the service after killing it.
        return START_NOT_STICKY
    }

    private fun startDesktopPet(intent: Intent) {
        val data = IntentCompat.getParcelableExtra(intent, "mediaProjectionData", Intent::class.java)
        // Without the projection data the service stays in the foreground but shows no pet.
        if (data == null) {
            FileLogger.error("ChatForegroundService", "缺少屏幕录制授权，桌面宠物未启动", null)
            return
        }
        // A second pet start first removes the earlier window and session instead of stacking
        // them.
        stopDesktopPet()
        val window = FloatingWindow(this)
        window.serviceHolder = ChatServiceHolder(this)
        window.show()
        floatingWindow = window

        val controller = VoiceChatController(this, window)
        controller.persona = intent.getStringExtra("gender") ?: "brother"
        controller.memoryJson = intent.getStringExtra("diaryJson") ?: "[]"
        controller.promptKey = intent.getStringExtra("promptKey") ?: "sister-high"
        voiceChat = controller
        // ASR, LLM, TTS and vision settings of the voice agent; the system prompt is filled in by
        // the session's start.
        val config = VoiceChatConfig(
            intent.getStringExtra("serverUrl") ?: "", intent.getStringExtra("authToken") ?: "",
            intent.getStringExtra("accountId") ?: "", intent.getStringExtra("analyticsId") ?: "",
            "bigmodel", 0,
            "default", 200, 0.7, 0.9, 10, "disabled", "",
            "default", 0, listOf(1, 2, 3, 4),
            true, 1, "auto", 640, 2000, 2
        )
        controller.startSession(config, data)
        FileLogger.debug("ChatForegroundService", "桌面宠物已启动")
    }

    private fun stopDesktopPet() {
        floatingWindow?.remove()
        floatingWindow = null
        voiceChat?.stopSession()
        voiceChat = null
    }

    override fun onDestroy() {
        stopDesktopPet()
        isRunning = false
        super.onDestroy()
    }

    companion object {
        const val ACTION_DESKTOP_PET = "action_desktop_pet"
        private const val CHANNEL_ID = "chat_service_channel"
        private const val NOTIFICATION_ID = 1001

        @JvmField
        var isRunning = false
    }
}
