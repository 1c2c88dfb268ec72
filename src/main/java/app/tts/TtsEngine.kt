/*
 * Runs an on-device text-to-speech pipeline. initialize copies the model files off the main thread
 * under a 30-second limit, then builds the Chinese text processor, the tokenizer and the native
 * BertVITS2 loader from the returned base path, and marks the engine initialized. The companion
 * holds the steps: encodeTextToIds turns text into tokenizer ids aligned one per input character,
 * and inferAudio guards a native inference call with memory and length checks, turning every
 * failure into null. release tears down the native loader and drops the other helpers, so
 * initialize must run again before further use.
 */
package app.tts

import android.content.Context
import app.bridge.FileLogger
import app.g2p.ChineseTextProcessor
import com.example.bertvits2.BertVITS2JNI
import com.example.cpptokenizer.CppTokenizerJNI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeout
import java.io.File
import java.io.IOException
import java.util.NoSuchElementException
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn

class TtsEngine(context: Context) {
    /**
     * Keeping the application context rather than the passed one means the engine does not hold a
     * shorter-lived context such as an Activity.
     */
    internal val appContext = context.applicationContext
    @JvmField var preprocess: ChineseTextProcessor? = null
    @JvmField var tokenizer: CppTokenizerJNI? = null
    @JvmField var bertVits2Jni: BertVITS2JNI? = null
    /**
     * Set true only after both loaders finish in runWithTimeout, and reset by release; volatile so
     * a write on one thread is seen by the others.
     */
    @Volatile
    @JvmField var initialized = false

    // 繁忙标志
    @Volatile private var busy = false

    // 说话人ID
    @JvmField var speakerId = 0

    /** Copies the models out of the assets and loads them; false when the copy failed. */
    suspend fun initialize(): Boolean = suspendCoroutineUninterceptedOrReturn { runWithTimeout(this, it) }

    /** The text as a Base64 WAV, or null when any step fails. */
    @Suppress("UNCHECKED_CAST")
    suspend fun synthesize(text: String): String? =
        withContext(Dispatchers.Default, LocalSynthesizeCoroutine(this, text, null) as suspend CoroutineScope.() -> String?)

    companion object {
        /**
         * The body of initialize, resumed through InitContinuation once the model copy is done.
         */
        @JvmStatic
        fun runWithTimeout(engine: TtsEngine, continuation: Continuation<*>): Any? {
            // A continuation of this type with the sign bit set in label is being resumed, so the
            // bit is cleared and its saved state reused; any other continuation gets a fresh
            // InitContinuation wrapping the caller.
            val cont = (continuation as? InitContinuation)?.takeIf { it.label and Int.MIN_VALUE != 0 }
                ?.also { it.label -= Int.MIN_VALUE } ?: InitContinuation(engine, continuation)
            // Label 0 is the first entry: it starts the copy and moves to state 1 so the next
            // resume takes the else branch.
            val copied = if (cont.label == 0) {
                cont.label = 1
                // The copy's outcome comes back as a Result, so a failure is rethrown below.
                val result = suspend { runCatching { engine.copyModelsWithTimeout() } }.startCoroutineUninterceptedOrReturn(cont)
                // Returning the suspend marker hands control back to the caller; the copy later
                // resumes cont, which re-enters this function.
                if (result === COROUTINE_SUSPENDED) return result
                result
            } else {
                // On resume, cont.result holds the Result produced by the copy.
                cont.result
            }
            @Suppress("UNCHECKED_CAST")
            val basePath = (copied as Result<String>).getOrThrow()
            // An empty path comes from copyModelsWithTimeout after a timeout, so nothing is loaded
            // and initialize returns false.
            if (basePath.isEmpty()) {
                return false
            }
            // Tokenizers load before the model, and initialized is set last, so an exception from
            // either loader leaves the engine uninitialized and propagates to the caller.
            engine.initTokenizers(basePath)
            engine.loadBertVits2Model(basePath)
            engine.initialized = true
            FileLogger.info("LocalTTSEngine", "TTS引擎初始化完成")
            return true
        }

        // Returns the extracted base path, or an empty string when the copy runs past 30000 ms;
        // other exceptions escape to the runCatching in runWithTimeout.
        private suspend fun TtsEngine.copyModelsWithTimeout(): String {
            return try {
                withTimeout(30000) {
                    withContext(Dispatchers.IO) {
                        val modelPath = extractModels(this@copyModelsWithTimeout)
                        FileLogger.info("LocalTTSEngine", "模型复制完成")
                        modelPath
                    }
                }
            } catch (e: TimeoutCancellationException) {
                FileLogger.error("LocalTTSEngine", "模型复制超时(30秒)")
                ""
            }
        }
        @Throws(IOException::class)
        private fun TtsEngine.initTokenizers(basePath:String) {
            // All dictionaries for the text processor sit under tts_models/preprocess/dict
            // relative to the base path.
            val preprocessPath = "$basePath/tts_models/preprocess"
            preprocess = ChineseTextProcessor(
                appContext,
                "$preprocessPath/dict/jieba.dict.utf8",
                "$preprocessPath/dict/hmm_model.utf8",
                "$preprocessPath/dict/user.dict.utf8",
                "$preprocessPath/dict/idf.utf8",
                "$preprocessPath/dict/stop_words.utf8"
            )
            // The field is assigned before initTokenizer runs, so it still holds the instance if
            // that call throws.
            CppTokenizerJNI().also { tokenizer = it }
                .initTokenizer("$basePath/tts_models/bert/tokenizer.json")
        }
        private fun TtsEngine.loadBertVits2Model(basePath:String) {
            val v2BasePath = "$basePath/tts_models/bv2_model"
            val bertBasePath = "$basePath/tts_models/bert"

            // Each model part is a separate file under tts_models/bv2_model; the BERT model lives
            // under tts_models/bert beside the tokenizer file.
            val encPath = File(v2BasePath, "meju_enc_p.mnn").absolutePath
            val decPath = File(v2BasePath, "meju_dec.mnn").absolutePath
            val flowPath = File(v2BasePath, "meju_flow.mnn").absolutePath
            val embPath = File(v2BasePath, "meju_emb.mnn").absolutePath
            val dpPath  = File(v2BasePath, "meju_dp.mnn").absolutePath
            val sdpPath = File(v2BasePath, "meju_sdp.mnn").absolutePath
            val bertPath = File(bertBasePath, "chinese-roberta-wwm-ext-large-distilled-fp16.mnn").absolutePath

            FileLogger.debug("LocalTTSEngine", "加载模型: enc=$encPath")
            FileLogger.debug("LocalTTSEngine", "加载模型: bert=$bertPath")


            // The log file path is handed over before initBertVITS2Loader, so native setup can
            // already write to it.
            bertVits2Jni = BertVITS2JNI()
            // 获取日志文件路径，传递给 native 层
            FileLogger.mainLogFile?.absolutePath?.also { path ->
                FileLogger.debug("LocalTTSEngine", "设置 native 日志路径: $path")
                this.bertVits2Jni?.setLogFilePath(path)
            }
            this.bertVits2Jni?.initBertVITS2Loader()
            // Arguments go in the order enc, dec, sdp, dp, emb, flow, bert, which differs from the
            // order the paths are declared above.
            this.bertVits2Jni?.setBertVITS2ModelPath(
                encPath, decPath, sdpPath, dpPath, embPath, flowPath, bertPath
            )
            this.bertVits2Jni?.setAudioLengthScale(1.0f)
        }
        // Gives one id per input character plus the first and last tokenizer ids; ASCII letters
        // are removed before tokenizing and stand as 0 in the result. For "a你" the tokenizer sees
        // only "你", and raw ids [c, x, s] become [c, 0, x, s].
        @JvmStatic
        fun TtsEngine.encodeTextToIds(text:String,tokenizer: CppTokenizerJNI): IntArray{
            // 编码
            // Remove English chars from text before sending to the Tokenizer
            val englishIndices = mutableListOf<Int>()
            val textBuilder = StringBuilder()
            var plainIndex = 0

            // First pass records the positions of A–Z and a–z characters and keeps every other
            // character, including non-ASCII letters.
            for (char in text) {
                if (char.isLetter()) {
                    if (char in 'A'..'Z') { // Uppercase letters
                        englishIndices.add(plainIndex)
                    }
                    else if (char in 'a'..'z') { // Lowercase letters
                        englishIndices.add(plainIndex)
                    }
                    else {
                        textBuilder.append(char)
                    }
                } else {
                    textBuilder.append(char)
                }
                plainIndex++
            }

            val processedText = textBuilder.toString()
            val rawIds = tokenizer.encodeText(processedText)
            // Without at least one id there is no leading id to copy.
            if (rawIds.isEmpty()) throw NoSuchElementException("Array is empty.")

            val idsWithMarker = mutableListOf<Int>()
            idsWithMarker.add(rawIds[0]) // [CLS]

            var plainCharIndex = 0
            var encodedContentIndex = 1

            // Second pass walks the original text again, taking the next raw id for each kept
            // character; this assumes the tokenizer yields exactly one id per kept character.
            for (char in text) {
                if (englishIndices.contains(plainCharIndex)) {
                    idsWithMarker.add(0)
                } else {
                    idsWithMarker.add(rawIds[encodedContentIndex])
                    encodedContentIndex++
                }
                plainCharIndex++
            }

            // The last raw id closes the sequence after the per-character ids.
            idsWithMarker.add(rawIds[rawIds.size - 1])

            return idsWithMarker.toIntArray()
        }

        @JvmStatic
        fun TtsEngine.inferAudio(bertVits2Jni: BertVITS2JNI, phonesSequence: IntArray, toneSequence: IntArray, langSequence: IntArray, bertInput: IntArray, word2ph: IntArray, speakerId: Int): FloatArray? {
            // Exceptions, Errors and any other Throwable are each logged and turned into null, so
            // no failure from the native call reaches the caller.
            try {
                if (!hasEnoughMemory()) {
                    FileLogger.error("LocalTTSEngine", "内存不足，跳过MNN推理")
                    return null
                }

                // 音素序列过长会导致 MNN 推理崩溃
                if (phonesSequence.size > 300) {
                    FileLogger.error("LocalTTSEngine", "音素序列过长(${phonesSequence.size})，跳过MNN推理以防崩溃")
                    return null
                }

                // A collection is requested just before the native call to free heap that the
                // inference would otherwise compete for.
                System.gc()
                FileLogger.debug("LocalTTSEngine", "开始安全MNN推理: phones=${phonesSequence.size}, bert=${bertInput.size}")

                // The sixth argument is an all-ones array as long as bertInput.
                val results = bertVits2Jni.startAudioInfer(
                    phonesSequence,
                    toneSequence,
                    langSequence,
                    bertInput,
                    word2ph,
                    IntArray(bertInput.size) { 1 },
                    speakerId
                )
                return results
            } catch (e: Exception) {
                FileLogger.error("LocalTTSEngine", "MNN推理异常: ${e.javaClass.name}: ${e.message}")
                FileLogger.error("LocalTTSEngine", "堆栈: ${e.stackTraceToString()}")
                return null
            } catch (e: Error) {
                FileLogger.error("LocalTTSEngine", "MNN推理严重错误: ${e.javaClass.name}: ${e.message}")
                FileLogger.error("LocalTTSEngine", "堆栈: ${e.stackTraceToString()}")
                return null
            } catch (e: Throwable) {
                FileLogger.error("LocalTTSEngine", "MNN推理未知错误: ${e.javaClass.name}: ${e.message}")
                return null
            }
        }

        // Works in whole megabytes: with a 512 MB maximum and 400 MB in use, 112 MB remains, which
        // fails the check that needs more than 150.
        private fun hasEnoughMemory(): Boolean {
            val runtime = Runtime.getRuntime()
            val maxMemory = runtime.maxMemory() / (1024 * 1024)
            val usedMemory   = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024)
            val availableMemory = maxMemory - usedMemory
            FileLogger.debug("LocalTTSEngine", "内存状态: 可用=${availableMemory}MB, 已用=${usedMemory}MB, 最大=${maxMemory}MB")

            return availableMemory > 150
        }
    }


    /**
     * 释放所有TTS引擎相关资源
     */
    fun release() {
        // The native loader is destroyed before its reference is dropped; each helper is only
        // touched when non-null, so a second call just resets the flag and logs.
        try {
            FileLogger.debug("LocalTTSEngine", "开始释放TTS引擎资源...")

            // 1. 释放BertVITS2JNI资源
            if (bertVits2Jni != null) {
                FileLogger.debug("LocalTTSEngine", "释放BertVITS2JNI...")
                bertVits2Jni?.destroyBertVITS2Loader()
                bertVits2Jni = null
                FileLogger.debug("LocalTTSEngine", "BertVITS2JNI已释放")
            }

            // 2. 释放预处理器
            if (preprocess != null) {
                FileLogger.debug("LocalTTSEngine", "释放BV2Preprocess...")
                preprocess = null
                FileLogger.debug("LocalTTSEngine", "BV2Preprocess已释放")
            }

            // 3. 释放分词器
            if (tokenizer != null) {
                FileLogger.debug("LocalTTSEngine", "释放CppTokenizerJNI...")
                tokenizer = null
                FileLogger.debug("LocalTTSEngine", "CppTokenizerJNI已释放")
            }

            // 4. 重置状态标志
            initialized = false

            FileLogger.debug("LocalTTSEngine", "TTS引擎资源全部释放完成")

            // 5. 建议垃圾回收
            System.gc()

        } catch (e: Exception) {
            FileLogger.error("LocalTTSEngine", "释放TTS引擎资源失败: ${e.message}")
        }
    }
}
