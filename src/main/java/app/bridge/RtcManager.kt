/*
 * Runs one AI voice-chat session over an RTC SDK. startVoiceChat asks the backend for a room token
 * and app id, clears the room, creates the engine, asks the backend proxy to start the agent, then
 * joins the room. The session ids, server address and auth token are kept in fields between calls,
 * so stopVoiceChat can reuse them to stop the agent and ban the room before it tears down the room
 * and engine. Screen-capture permission can arrive before the room is joined, so it is parked
 * until then. Every backend call is a JSON POST that carries a bearer token only when one is set.
 */
package app.bridge

import android.content.Context
import android.content.Intent
import com.obdalio.urbanfriendshipstory.R
import com.ss.bytertc.base.media.screen.RXScreenCaptureService
import com.ss.bytertc.engine.RTCEngine
import com.ss.bytertc.engine.RTCRoom
import com.ss.bytertc.engine.RTCRoomConfig
import com.ss.bytertc.engine.UserInfo
import com.ss.bytertc.engine.VideoEncoderConfig
import com.ss.bytertc.engine.data.ScreenMediaType
import com.ss.bytertc.engine.type.ChannelProfile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * Holds a single session at a time: startVoiceChat overwrites the session fields, and
 * stopVoiceChat clears them and releases the room and engine.
 */
class RtcManager(
    private val context: Context
) {
    @JvmField var engine: RTCEngine? = null
    @JvmField var room: RTCRoom? = null
    @Volatile var roomJoined = false
    /**
     * Holds a screen-capture permission result that arrived before the room was joined;
     * stopVoiceChat drops it.
     */
    @Volatile var pendingScreenIntent: Intent? = null

    internal var roomId = ""
    internal var userId = ""
    @JvmField var botUserId = ""
    private var taskId = ""
    private var appId = ""
    private var baseUrl = ""
    private var authToken = ""

    private val job = SupervisorJob()
    /**
     * Bound to job, so it stops being usable once stopVoiceChat cancels the job.
     */
    internal val scope = CoroutineScope(Dispatchers.IO + job)
    /**
     * Shared by all four backend calls; connect, read and write each time out after 30 seconds.
     */
    @JvmField val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .build()

    /** 错误回调，供外部注入上报逻辑 */
    @JvmField var errorReporter: RtcEventHandler? = null

    /**
     * Both listeners receive this manager; the engine listener is passed at engine creation and
     * the room listener is attached right after the room is created.
     */
    private val engineListener = EngineEventListener(this)
    private val roomListener = RoomEventListener(this)

    /**
     * Returns false only when engine creation fails or yields null. Exceptions from the token
     * request, such as BridgeException on 403 or a missing token, are not caught here and reach
     * the caller. True means joinRoom was called, not that the join has finished.
     */
    suspend fun startVoiceChat(config: VoiceChatConfig): Boolean {
        baseUrl = config.serverUrl
        authToken = config.authToken

        // With no analyticsId, the id is the current millis followed by a random number from 0 to
        // 99999 with no padding. For example, millis 1000 and a random value of 0.5 give
        // "100050000".
        roomId = config.analyticsId.ifEmpty {
            "${System.currentTimeMillis()}${(Math.random() * 100000).toInt()}"
        }
        userId = config.accountId.ifEmpty {
            "${System.currentTimeMillis()}${(Math.random() * 100000).toInt()}"
        }
        // This is only a default; a BotUserId returned by StartVoiceChat replaces it.
        botUserId = "bot_${System.currentTimeMillis()}"

        FileLogger.debug(TAG, "启动语音会话: roomId=$roomId, userId=$userId")

        // 1. 通过后端获取 RTC Token
        val (token, fetchedAppId) = fetchRtcToken(roomId, userId)
        // Stored in a field because startAiVoiceChat and stopVoiceChat read appId from the field,
        // not from a parameter.
        appId = fetchedAppId

        // 创建房间前先通过 BanRoomUser 清理旧房间
        FileLogger.warn(TAG, "创建房间前先销毁旧房间: roomId=$roomId, appId=${appId.take(10)}")
        val banRequest = JSONObject().apply {
            put("action", "BanRoomUser")
            put("AppId", appId)
            put("RoomId", roomId)
            put("ForbiddenInterval", 0)
        }
        // A failed or non-success clean-up is only logged, so the session still goes ahead.
        try {
            val banResult = requestBanRoomUser(banRequest, baseUrl, authToken)
            if (banResult.optJSONObject("Result")?.optString("Message", "") == "success") {
                FileLogger.debug(TAG, "BanRoomUser(预清理) 成功，继续创建房间")
            } else {
                FileLogger.error(TAG, "BanRoomUser(预清理) 未返回 success: $banResult")
            }
        } catch (e: Exception) {
            FileLogger.error(TAG, "BanRoomUser(预清理) 调用失败: ${e.message}", e)
        }

        // 2. 创建 RTC 引擎
        try {
            // The engine is created on the main dispatcher; the room is created and joined there
            // too.
            withContext(Dispatchers.Main) {
                engine = RTCEngine.createRTCEngine(appId, context, "1", engineListener)
            }
        } catch (e: Exception) {
            FileLogger.error(TAG, "创建 RTC 引擎异常: ${e.message}", e)
            // The error is reported through RtcEventHandler only when an errorReporter has been
            // set.
            if (errorReporter != null) RtcEventHandler.reportRtcError("ENGINE_CREATE_FAILED", "创建 RTC 引擎异常: ${e.message}")
            return false
        }

        if (engine == null) {
            FileLogger.error(TAG, "创建 RTC 引擎返回 null")
            if (errorReporter != null) RtcEventHandler.reportRtcError("ENGINE_CREATE_FAILED", "创建 RTC 引擎返回 null")
            return false
        }

        // 3. 启动 AI 语音会话
        taskId = "task_${System.currentTimeMillis()}"
        // Runs after engine creation and before the join. A null result, from an HTTP error or an
        // unparsable body, keeps the local taskId and botUserId and the join still happens.
        val startResult = startAiVoiceChat(config, baseUrl, authToken)
        if (startResult != null) {
            // The response's TaskId wins over the local one, so stopVoiceChat later stops the task
            // id the server knows.
            taskId = startResult.optString("TaskId", taskId)
            val resultBotUserId = startResult.optString("BotUserId", "")
            if (resultBotUserId.isNotEmpty()) {
                botUserId = resultBotUserId
            }
        }

        // 4. 加入 RTS 房间
        withContext(Dispatchers.Main) {
            val roomConfig = RTCRoomConfig(
                ChannelProfile.CHANNEL_PROFILE_COMMUNICATION,
                true,
                true,
                false
            )

            // A null engine or room makes these safe calls do nothing without raising an error.
            room = engine?.createRTCVideoRoom(roomId)
            room?.setRTSRoomEventHandler(roomListener)

            val rtcUser = UserInfo(userId, "")

            room?.joinRoom(token, rtcUser, roomConfig)
        }

        FileLogger.debug(TAG, "语音会话启动完成")
        return true
    }

    internal suspend fun fetchRtcToken(roomId: String, userId: String): Pair<String, String> {
        val tokenRequest = JSONObject().apply {
            put("roomId", roomId)
            put("userId", userId)
            // Asks for a token valid for 86400 seconds, which is 24 hours.
            put("expireSeconds", 86400)
        }

        val request = Request.Builder()
            .url("$baseUrl/chat/rtc-token")
            .post(tokenRequest.toString().toRequestBody("application/json".toMediaType()))
            .apply {
                if (authToken.isNotEmpty()) {
                    header("Authorization", "Bearer $authToken")
                }
            }
            .build()

        val response = withContext(Dispatchers.IO) {
            // use closes the response after the body is read. A missing body is parsed as "{}",
            // which then fails the token check below.
            httpClient.newCall(request).execute().use { resp ->
                val body = resp.body?.string() ?: "{}"
                // 403 means the pet is not activated or has expired: the server's "error" text,
                // or a default, goes to the caller as a BridgeException.
                if (resp.code == 403) {
                    val error = runCatching { JSONObject(body).optString("error", "") }.getOrDefault("")
                    throw BridgeException(error.ifEmpty { "未激活 RTC 服务" })
                }
                // A body that is not JSON throws here for any status other than 403.
                JSONObject(body)
            }
        }

        val data = response.optJSONObject("data")
        val token = data?.optString("token", "") ?: ""
        val appId = data?.optString("appId", "") ?: ""

        // Both the token and the appId must be present, or the call fails with the server's msg or
        // a default text.
        if (token.isEmpty() || appId.isEmpty()) {
            val msg = response.optString("msg", "Token 解析失败")
            FileLogger.error(TAG, "RTC Token 解析失败: msg=$msg")
            throw RuntimeException("RTC Token 获取失败: $msg")
        }

        return Pair(token, appId)
    }

    /**
     * Sends StartVoiceChat through the backend proxy, built from the config plus the current
     * appId, roomId, taskId, userId and botUserId. It returns the parsed reply, or null for a
     * non-2xx status, an empty body or a body that is not JSON. Network errors from execute are
     * not caught here.
     */
    private suspend fun startAiVoiceChat(
        config: VoiceChatConfig,
        baseUrl: String,
        authToken: String
    ): JSONObject? {
        // These TTS parameters are sent later as a JSON string inside VolcanoTTSParameters, not as
        // a nested object.
        val reqParams = JSONObject().apply {
            put("req_params", JSONObject().apply {
                put("speaker", config.ttsVoice)
                put("audio_params", JSONObject().apply {
                    put("speech_rate", config.ttsSpeechRate)
                })
            })
        }

        val requestBody = JSONObject().apply {
            put("action", "StartVoiceChat")
            put("AppId", appId)
            put("RoomId", roomId)
            put("TaskId", taskId)
            put("Config", JSONObject().apply {
                put("ASRConfig", JSONObject().apply {
                    put("Provider", "volcano")
                    put("ProviderParams", JSONObject().apply {
                        put("Mode", config.asrMode)
                        put("StreamMode", config.asrStreamMode)
                        // Like the TTS parameters, this value is a string that holds JSON, not an
                        // object.
                        put("VolcanoASRParameters", "{\"request\":{\"enable_nonstream\":true}}")
                        put("Credential", JSONObject().apply {
                            put("ApiResourceId", "volc.seedasr.sauc.duration")
                        })
                    })
                    put("VADConfig", JSONObject())
                    put("InterruptConfig", JSONObject())
                })
                put("LLMConfig", JSONObject().apply {
                    put("Mode", "ArkV3")
                    put("EndPointId", "")
                    put("ModelName", config.modelName)
                    put("MaxTokens", config.maxTokens)
                    put("Temperature", config.temperature)
                    put("TopP", config.topP)
                    put("SystemMessages", JSONArray().apply {
                        // An empty systemPrompt sends an empty SystemMessages array instead of an
                        // empty string.
                        if (config.systemPrompt.isNotEmpty()) {
                            put(config.systemPrompt)
                        }
                    })
                    put("HistoryLength", config.historyLength)
                    put("ThinkingType", config.thinkingType)
                    put("VisionConfig", JSONObject().apply {
                        put("Enable", config.enableVision)
                        // SnapshotConfig is added only when vision is enabled; otherwise only
                        // Enable=false is sent.
                        if (config.enableVision) {
                            put("SnapshotConfig", JSONObject().apply {
                                put("StreamType", config.visionStreamType)
                                put("ImageDetail", config.visionImageDetail)
                                put("Height", config.visionHeight)
                                put("Interval", config.visionInterval)
                                put("ImagesLimit", config.visionImagesLimit)
                            })
                        }
                    })
                })
                put("TTSConfig", JSONObject().apply {
                    put("Provider", "volcano_bidirection")
                    put("ProviderParams", JSONObject().apply {
                        put("Credential", JSONObject().apply {
                            put("ResourceId", "seed-icl-2.0")
                        })
                        put("VolcanoTTSParameters", reqParams.toString())
                    })
                    put("IgnoreBracketText", run {
                        val arr = JSONArray()
                        // Each entry goes into the array as an Int from toInt.
                        config.ignoreBracketText.forEach { arr.put(it.toInt()) }
                        arr
                    })
                })
                put("SubtitleConfig", JSONObject().apply {
                    put("DisableRTSSubtitle", true)
                })
                put("InterruptMode", 0)
            })
            put("AgentConfig", JSONObject().apply {
                // The agent targets this user, and the agent itself joins as botUserId.
                put("TargetUserId", JSONArray().apply { put(userId) })
                put("UserId", botUserId)
                put("WelcomeMessage", "")
                put("Burst", JSONObject().apply {
                    put("Enable", false)
                    put("BufferSize", 0)
                    put("Interval", 0)
                })
            })
        }

        val requestJson = requestBody.toString()
        FileLogger.debug(TAG, "StartVoiceChat 请求体长度: ${requestJson.length}")
        // The body is logged in 800-character pieces. For example, a 2,000-character body logs as
        // pieces 0, 1 and 2 of 800, 800 and 400 characters.
        requestJson.chunked(800).forEachIndexed { index, chunk ->
            FileLogger.debug(TAG, "StartVoiceChat 请求体[$index]: $chunk")
        }

        val request = Request.Builder()
            .url("$baseUrl/chat/rtc-proxy")
            .post(requestJson.toRequestBody("application/json".toMediaType()))
            .apply {
                if (authToken.isNotEmpty()) {
                    header("Authorization", "Bearer $authToken")
                }
            }
            .header("Content-Type", "application/json")
            .build()

        return withContext(Dispatchers.IO) {
            val response = httpClient.newCall(request).execute()
            val responseBody = response.body?.string()
            FileLogger.debug(TAG, "StartVoiceChat 响应: ${responseBody?.take(500)}")

            if (response.isSuccessful) {
                responseBody?.let { body ->
                    try {
                        val json = JSONObject(body)
                        FileLogger.debug(TAG, "StartVoiceChat 响应解析成功")
                        json
                    } catch (e: Exception) {
                        FileLogger.error(TAG, "解析 RTC 返回失败: ${e.message}", e)
                        null
                    }
                }
            } else {
                FileLogger.error(TAG, "StartVoiceChat HTTP错误: ${response.code} - $responseBody")
                null
            }
        }
    }

    /**
     * Sends the backend calls asynchronously and then releases the local room and engine right
     * away, without waiting for replies. Room and engine failures are logged, not thrown.
     */
    fun stopVoiceChat() {
        roomJoined = false
        pendingScreenIntent = null

        // The fields are copied first because they are cleared below, before the queued requests
        // and their callbacks run.
        val currentTaskId = taskId
        val currentRoomId = roomId
        val currentAppId = appId
        val currentBaseUrl = baseUrl
        val currentAuthToken = authToken

        // Without both a roomId and an appId, nothing is sent to the backend and only local
        // clean-up happens.
        if (currentRoomId.isNotEmpty() && currentAppId.isNotEmpty()) {
            val banRequest = JSONObject().apply {
                put("action", "BanRoomUser")
                put("AppId", currentAppId)
                put("RoomId", currentRoomId)
                put("ForbiddenInterval", 0)
            }

            if (currentTaskId.isNotEmpty()) {
                val stopRequest = JSONObject().apply {
                    put("action", "StopVoiceChat")
                    put("AppId", currentAppId)
                    put("RoomId", currentRoomId)
                    put("TaskId", currentTaskId)
                }

                // BanRoomUser is passed as the callback of StopVoiceChat, so it is sent from
                // PostActionCallback instead of alongside the stop request.
                postAction("StopVoiceChat", stopRequest, currentBaseUrl, currentAuthToken) {
                    postAction("BanRoomUser", banRequest, currentBaseUrl, currentAuthToken, null)
                }
            } else {
                FileLogger.warn(TAG, "taskId 为空，跳过 StopVoiceChat，直接 BanRoomUser")
                postAction("BanRoomUser", banRequest, currentBaseUrl, currentAuthToken, null)
            }
        }

        taskId = ""
        roomId = ""
        appId = ""

        try {
            room?.leaveRoom()
            room?.destroy()
            room = null
        } catch (e: Exception) {
            FileLogger.error(TAG, "离开房间失败", e)
        }

        try {
            engine?.stopAudioCapture()
            RTCEngine.destroyRTCEngine()
            engine = null
        } catch (e: Exception) {
            FileLogger.error(TAG, "销毁引擎失败", e)
        }

        // Cancels the scope's job, so coroutines started in scope stop and the scope cannot be
        // reused after this call.
        job.cancel()
        FileLogger.debug(TAG, "语音会话已停止")
    }

    /**
     * Starts capture at once if the room is joined; otherwise it only stores the intent, and a
     * later call replaces it.
     */
    fun onScreenCapturePermission(mediaProjectionPermissionResultData: Intent) {
        if (!roomJoined) {
            FileLogger.debug(TAG, "房间尚未加入，暂存屏幕共享数据，等待房间加入完成")
            pendingScreenIntent = mediaProjectionPermissionResultData
            return
        }
        startScreenCapture(mediaProjectionPermissionResultData)
    }

    /**
     * Starts the SDK's foreground capture service with the permission result and notification
     * extras, then sets the video encoder and starts a video-only screen capture. If engine is
     * null, the service still starts but both engine calls are skipped and the logged result is
     * null.
     */
    fun startScreenCapture(screenIntent: Intent) {
        val param = Intent().apply {
            putExtra("largei", R.drawable.ic_notification)
            putExtra("largei", R.drawable.ic_notification)
            putExtra("activity", "com.obdalio.urbanfriendshipstory.MainActivity")
            putExtra("contentText", "正在共享屏幕")
            putExtra("PermissionResult", screenIntent)
        }
        context.applicationContext.startForegroundService(
            RXScreenCaptureService.getServiceIntent(context.applicationContext, 0, param)
        )
        FileLogger.debug(TAG, "RXScreenCaptureService 已启动")

        // Portrait 720x1280 at 15 frames per second, with a maxBitrate of 1600.
        val encoderConfig = VideoEncoderConfig().apply {
            width = 720
            height = 1280
            frameRate = 15
            maxBitrate = 1600
        }
        engine?.setVideoEncoderConfig(encoderConfig)

        val screenRet = engine?.startScreenCapture(ScreenMediaType.SCREEN_MEDIA_TYPE_VIDEO_ONLY, screenIntent)
        FileLogger.debug(TAG, "startScreenCapture 返回: $screenRet")
    }

    /**
     * Fire-and-forget POST to the proxy. The result is handled by PostActionCallback, which is
     * given the action name and the optional follow-up callback.
     */
    private fun postAction(
        action: String,
        bodyJson: JSONObject,
        baseUrl: String,
        authToken: String,
        callback: (() -> Unit)?
    ) {
        FileLogger.debug(TAG, "$action 请求: $bodyJson")

        val request = Request.Builder()
            .url("$baseUrl/chat/rtc-proxy")
            .post(bodyJson.toString().toRequestBody("application/json".toMediaType()))
            .apply {
                if (authToken.isNotEmpty()) {
                    header("Authorization", "Bearer $authToken")
                }
            }
            .header("Content-Type", "application/json")
            .build()

        httpClient.newCall(request).enqueue(PostActionCallback(action, callback))
    }

    /**
     * Unlike postAction, this waits for the reply. The HTTP status is not checked, a missing body
     * becomes an empty object, and a body that is not JSON throws to the caller, which catches and
     * logs it.
     */
    private suspend fun requestBanRoomUser(
        bodyJson: JSONObject,
        baseUrl: String,
        authToken: String
    ): JSONObject {
        FileLogger.debug(TAG, "BanRoomUser(预清理) 请求: $bodyJson")

        val request = Request.Builder()
            .url("$baseUrl/chat/rtc-proxy")
            .post(bodyJson.toString().toRequestBody("application/json".toMediaType()))
            .apply {
                if (authToken.isNotEmpty()) {
                    header("Authorization", "Bearer $authToken")
                }
            }
            .header("Content-Type", "application/json")
            .build()

        return withContext(Dispatchers.IO) {
            httpClient.newCall(request).execute().use { response ->
                JSONObject(response.body?.string() ?: "{}")
            }
        }
    }

    companion object {
        private const val TAG = "RTCManager"
    }
}
