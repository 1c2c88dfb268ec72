package retry

import app.bridge.FileLogger
import xcrash.ICrashCallback
import java.io.File

/** xCrash's crash callback: copies the crash log's text into the file logger (as MainActivity.initXCrash does). */
class CrashLogCallback(private val mode: Int) : ICrashCallback {
    override fun onCrash(logPath: String?, emergency: String?) {
        try {
            FileLogger.error("NATIVE_CRASH", "崩溃日志:\n${File(logPath ?: return).readText()}", null)
        } catch (e: Exception) {
            FileLogger.error("NATIVE_CRASH", "读取崩溃日志失败: ${e.message}", null)
        }
    }
}
