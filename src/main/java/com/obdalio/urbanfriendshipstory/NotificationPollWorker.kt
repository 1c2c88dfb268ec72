/*
 * Polls a server in the background for pending push messages and shows them as system
 * notifications. doWork reads the token and base URL from the notification_polling preferences and
 * calls fetchPendingNotifications. It posts one notification per item, then reports every shown id
 * through sendDeliveredReceipts. Both companion calls POST JSON to the same /push endpoint and
 * differ only in the action field. A 401 answer clears the stored token, so later runs return
 * early until a new token is saved.
 */
package com.obdalio.urbanfriendshipstory

import android.content.Context
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import app.bridge.PushItem
import common.CommonUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedReader
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL

class NotificationPollWorker(
    context: Context,
    params: WorkerParameters
) : CoroutineWorker(context, params) {

    companion object {
        /**
         * 向服务器上报已收到的通知（发送回执）。
         */
        fun sendDeliveredReceipts(baseUrl: String, token: String, ids: ArrayList<Long>) {
            // Network and I/O errors propagate to the caller, and the response body is never read.
            val url = URL("$baseUrl/push")
            val conn = url.openConnection() as HttpURLConnection
            try {
                conn.requestMethod = "POST"
                conn.setRequestProperty("Authorization", "Bearer $token")
                conn.setRequestProperty("Content-Type", "application/json")
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.doOutput = true
                val body = JSONObject().apply {
                    put("action", "update")
                    // For ids [5, 9] the body is
                    // {"action":"update","ids":[5,9],"status":"delivered"}.
                    put("ids", JSONArray(ids))
                    put("status", "delivered")
                }
                OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }
                conn.responseCode // 触发请求，不关心结果
            } finally {
                // This runs even if opening or writing the stream throws, so every path
                // disconnects.
                conn.disconnect()
            }
        }

        fun fetchPendingNotifications(baseUrl: String, token: String): List<PushItem>? {
            val url = URL("$baseUrl/push")
            val conn = url.openConnection() as HttpURLConnection
            // Returns null only for HTTP 401. It returns an empty list for any other non-200 code
            // or for a body that lacks success or data. Otherwise it returns one item per data
            // entry, and a malformed entry throws JSONException.
            return try {
                conn.requestMethod = "POST"
                conn.setRequestProperty("Authorization", "Bearer $token")
                conn.setRequestProperty("Content-Type", "application/json")
                conn.connectTimeout = 15000
                conn.readTimeout = 15000
                conn.doOutput = true
                val body = JSONObject().apply {
                    put("action", "list")
                    put("status", "pending")
                }
                OutputStreamWriter(conn.outputStream).use { it.write(body.toString()) }

                val code = conn.responseCode
                if (code == 401) return null // Worker 收到 null 后会清除 token
                if (code != 200) return emptyList()

                val response = BufferedReader(InputStreamReader(conn.inputStream)).use { it.readText() }
                val json = JSONObject(response)
                // Only the presence of the success key is tested, not its value.
                if (!json.has("success")) return emptyList()
                val arr = json.optJSONArray("data") ?: return emptyList()
                List(arr.length()) { i ->
                    val entry = arr.getJSONObject(i)
                    val rawId = entry.get("id")
                    // Accepts numeric or text ids: 42 and "42" both give 42L, 4.7 is cut to 4, and
                    // "abc" is rethrown as a JSONException.
                    val id = if (rawId is Number) {
                        rawId.toLong()
                    } else {
                        try {
                            rawId.toString().toLong()
                        } catch (e: Exception) {
                            throw JSONException("JSONObject[\"id\"] is not a long (${rawId})", e)
                        }
                    }
                    // getString throws when title or body is absent, which fails the whole batch.
                    PushItem(
                        id,
                        entry.getString("title"),
                        entry.getString("body")
                    )
                }
            } finally {
                conn.disconnect()
            }
        }
    }

    override suspend fun doWork(): Result {
        val appContext = applicationContext
        val prefs = appContext.getSharedPreferences("notification_polling", Context.MODE_PRIVATE)
        val token = prefs.getString("auth_token", null)
        val baseUrl = prefs.getString("base_url", "") ?: ""

        // Missing settings end the run as a success, so nothing is retried until they are stored.
        if (token.isNullOrEmpty() || baseUrl.isEmpty()) return Result.success()

        return try {
            val notifications = fetchPendingNotifications(baseUrl, token)
            if (notifications == null) {
                // Storing null removes the key, so the next run stops at the check above.
                prefs.edit().putString("auth_token", null).apply()
                return Result.success()
            }
            if (notifications.isEmpty()) return Result.success()

            val deliveredIds = ArrayList<Long>()
            notifications.forEach { item ->
                val notificationId = (item.id and 0x7FFFFFFFL).toInt()
                CommonUtils.showNotification(
                    notificationId,
                    appContext,
                    item.title,
                    item.body
                )
                // The receipt gets the full Long id, not the masked one.
                deliveredIds.add(item.id)
            }
            // 向服务器发送回执
            sendDeliveredReceipts(baseUrl, token, deliveredIds)
            Result.success()
        } catch (e: Exception) {
            Log.e("NotificationPoll", "轮询失败: ${e.message}", e)
            // Any exception ends here as a failure rather than a retry. This includes a failed
            // receipt call after the items were already shown.
            Result.failure()
        }
    }
}
