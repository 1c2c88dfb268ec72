/*
 * Sets up process-wide services when the app starts: a high-importance notification channel for
 * character messages, a logs folder in external app storage, xCrash, and the file logger. Java,
 * native and ANR crashes all go to one callback and are not rethrown. Last, background polling is
 * restarted if the saved switch says it was on. WorkManager is given a default configuration.
 */
package com.obdalio.urbanfriendshipstory

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import androidx.work.Configuration
import app.bridge.FileLogger
import retry.CrashLogCallback
import support.PollingScheduler
import xcrash.XCrash
import java.io.File

class MainApplication : Application(), Configuration.Provider {
    // WorkManager starts itself from this default configuration on first use.
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun attachBaseContext(base: Context?) {
        super.attachBaseContext(base)
    }

    override fun onCreate() {
        super.onCreate()
        val mgr = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is registered once; later starts find it and skip this block.
        if (mgr.getNotificationChannel("notification_poll_channel") == null) {
            val channel = NotificationChannel(
                "notification_poll_channel",
                "角色消息",
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.description = "游戏角色的离线消息通知"
            channel.enableVibration(true)
            mgr.createNotificationChannel(channel)
        }
        val logDir = File(getExternalFilesDir(null), "logs")
        // mkdirs also creates missing parent folders, so the crash logs have a folder before
        // xCrash is initialized below.
        if (!logDir.exists()) logDir.mkdirs()

        // One CrashLogCallback instance is shared by three config fields.
        val crashCallback = CrashLogCallback(3)
        val crashConfig = XCrash.InitParameters()
            .setLogDir(logDir.absolutePath)
            .setJavaCallback(crashCallback)
            .setNativeCallback(crashCallback)
            .setAnrCallback(crashCallback)
            .setJavaRethrow(false)
            .setNativeRethrow(false)
            .setAnrRethrow(false)

        XCrash.init(this, crashConfig)

        FileLogger.init(this)
        FileLogger.info("MainApplication", "应用启动 (Application level)")

        // 如果轮询开关打开，重新启动后台轮询
        val prefs = getSharedPreferences("notification_polling", MODE_PRIVATE)
        // This is the same preferences file the poll worker reads its token and base URL from; a
        // missing flag counts as off.
        if (prefs.getBoolean("polling_enabled", false)) {
            PollingScheduler.startPolling(this)
        }
    }

}
