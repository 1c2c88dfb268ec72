/*
 * Finishes an image capture for the page. The image at uri is encoded to a data URL on the IO
 * dispatcher, then a script passing it to the page's callback function runs in the WebView. A null
 * result or any thrown exception is reported through controller.evaluateScript instead, and
 * nothing further runs.
 */
package app.bridge

import android.net.Uri
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * 图片处理完成回调：读取图片 → 回调 JS。
 */
internal suspend fun imageCallbackRoutine(controller: CameraInterface, uri: Uri) {
    try {
        // 在IO线程中处理图片
        val dataUrl = withContext(Dispatchers.IO, ImageEncodeCoroutine(controller, uri, null) as suspend CoroutineScope.() -> String?)
        // Null means encoding produced nothing, so the page gets a failure message and no callback
        // call.
        if (dataUrl == null) {
            controller.evaluateScript("读取图片失败")
            return
        }

        FileLogger.debug("CameraInterface", "图片处理完成")

        // 回调JavaScript
        val js = """
                        (function() {
                            try {
                                if (typeof window.${controller.callbackFunction} === 'function') {
                                    window.${controller.callbackFunction}({success: true, imageDataUrl: '$dataUrl'});
                                } else {
                                    console.error('回调函数不存在: ${controller.callbackFunction}');
                                }
                            } catch (e) {
                                console.error('执行回调失败:', e);
                            }
                        })();
                    """.trimIndent()

        // The script checks that window.<callbackFunction> is a function before calling it with
        // success and imageDataUrl, and it sends its own errors to the console. The null result
        // callback discards the script's return value.
        controller.webView.evaluateJavascript(js, null)

    } catch (e: Exception) {
        FileLogger.error("CameraInterface", "处理图片失败", e)
        controller.evaluateScript("处理图片失败: ${e.message}")
    }
}
