package app.tts

import app.bridge.FileLogger
import app.bridge.ChecksumOrCopyCallback
import app.crash.ComponentUtils
import kotlinx.coroutines.suspendCancellableCoroutine
import java.io.IOException

/**
 * Copies the tts_models asset folder into the app's files folder (files already there stay) and
 * gives the folder it now lies under, or "" when the copy failed.
 */
suspend fun extractModels(engine: TtsEngine): String = suspendCancellableCoroutine { waiting ->
    val basePath = engine.appContext.filesDir.absolutePath
    // The copy result resumes the waiting call through the callback's model-copy case.
    val copied = ChecksumOrCopyCallback(1, waiting)
    try {
        ComponentUtils.copyAssetsRecursive(engine.appContext.assets, "tts_models", basePath, ByteArray(64 * 1024))
        copied.invoke(true, basePath)
    } catch (e: IOException) {
        FileLogger.error("LocalTTSEngine", "模型复制失败: ${e.message}")
        copied.invoke(false, basePath)
    }
}
