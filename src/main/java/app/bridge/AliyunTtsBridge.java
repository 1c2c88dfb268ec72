/*
 * Lets page JavaScript drive a text-to-speech WebSocket and play returned audio through native
 * code. `connect` opens an OkHttp WebSocket with headers from a JSON object and attaches a new
 * `TtsWebSocketListener`, which forwards socket events back to a named JavaScript object.
 * `sendText`, `sendBinary` and `close` act on whichever socket the last `connect` stored, and do
 * nothing useful before the first connect. `playAudio` writes Base64 audio to a cache file and
 * plays it with `MediaPlayer`, keeping the current player and file in fields so the next call or
 * the completion and error listeners can release them. `pause` is called from native code, not
 * from JavaScript, and stops both the socket and playback.
 */
package app.bridge;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okio.ByteString;

public final class AliyunTtsBridge {
    public final Context context;
    public final OkHttpClient httpClient;
    /**
     * The player currently playing, or null; it is replaced on each `playAudio` call.
     */
    public MediaPlayer audioPlayer;
    /**
     * Temporary file backing `audioPlayer`; it is passed with the player when an earlier player is
     * released.
     */
    public File audioFile;
    /**
     * Replaced on every `connect`, so events are always routed to the callback name from the most
     * recent connect.
     */
    public TtsWebSocketListener listener;
    public final String logTag;
    public WebSocket webSocket;

    public final WebView webView;

    public AliyunTtsBridge(Context context, WebView webView) {
        Intrinsics.checkNotNullParameter(context, "context");
        this.context = context;
        this.webView = webView;
        this.logTag = "AliyunTTSBridge";
        // One client is shared by all connections from this bridge; pings every 20 seconds keep
        // the WebSocket alive and let OkHttp notice a dead connection.
        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        TimeUnit unit = TimeUnit.SECONDS;
        httpClientBuilder.connectTimeout(30L, unit);
        httpClientBuilder.readTimeout(30L, unit);
        httpClientBuilder.pingInterval(20L, unit);
        this.httpClient = httpClientBuilder.build();
    }

    @JavascriptInterface
    public final String connect(String url, String headers, final String callbackName) {
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(headers, "headers");
        Intrinsics.checkNotNullParameter(callbackName, "callbackName");
        try {
            FileLogger.INSTANCE.debug(this.logTag, "正在连接到: " + url);
            // Header values may carry credentials, so only the size is logged
            FileLogger.INSTANCE.debug(this.logTag, "Headers: " + headers.length() + " chars");
            // An invalid JSON string throws here and the method returns an error string without
            // touching the existing socket.
            org.json.JSONObject headersJson = new org.json.JSONObject(headers);
            final FileLogger fileLogger = FileLogger.INSTANCE;
            final String tag = this.logTag;
            final Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Iterator<String> keys = headersJson.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String header = headersJson.getString(key);
                requestBuilder.addHeader(key, header);
                // Only header names are logged, never their values.
                fileLogger.debug(tag, "添加 Header: " + key);
            }
            WebSocket previousSocket = this.webSocket;
            if (previousSocket != null) {
                // Any earlier socket is closed with the normal closure code 1000 before being
                // replaced, so at most one socket stays referenced by this bridge.
                previousSocket.close(1000, "Reconnecting");
            }
            this.listener = new TtsWebSocketListener(this, callbackName);
            Request httpRequest = requestBuilder.build();
            OkHttpClient httpClient = this.httpClient;
            TtsWebSocketListener webSocketListener = this.listener;
            Intrinsics.checkNotNull(webSocketListener);
            this.webSocket = httpClient.newWebSocket(httpRequest, webSocketListener);
            fileLogger.debug(tag, "WebSocket 连接已创建");
            return "success";
        } catch (Exception e) {
            FileLogger.INSTANCE.error(this.logTag, "连接失败", e);
            return "error: " + e.getMessage();
        }
    }

    @JavascriptInterface
    public final boolean sendText(String message) {
        Intrinsics.checkNotNullParameter(message, "message");
        try {
            // Only the first 100 characters are logged, with "..." appended whatever the length.
            FileLogger.INSTANCE.debug(this.logTag, "发送文本消息: " + StringsKt.take(message, 100) + "...");
            WebSocket webSocket = this.webSocket;
            return webSocket != null && webSocket.send(message);
        } catch (Exception e) {
            FileLogger.INSTANCE.error(this.logTag, "发送消息失败", e);
            return false;
        }
    }

    @JavascriptInterface
    public final boolean sendBinary(String data) {
        Intrinsics.checkNotNullParameter(data, "data");
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            WebSocket webSocket = this.webSocket;
            return webSocket != null && webSocket.send(ByteString.of(Arrays.copyOf(bytes, bytes.length)));
        } catch (Exception e) {
            FileLogger.INSTANCE.error(this.logTag, "发送二进制消息失败", e);
            return false;
        }
    }

    @JavascriptInterface
    public final String playAudio(String base64Audio, float volumeLevel) {
        Intrinsics.checkNotNullParameter(base64Audio, "base64Audio");
        try {
            FileLogger fileLogger = FileLogger.INSTANCE;
            fileLogger.debug(this.logTag, "开始播放音频, Base64 长度: " + base64Audio.length());
            fileLogger.debug(this.logTag, "Base64 前100字符: " + StringsKt.take(base64Audio, 100));
            fileLogger.debug(this.logTag, "Base64 后100字符: " + StringsKt.takeLast(base64Audio, 100));
            MediaPlayer existingPlayer = this.audioPlayer;
            if (existingPlayer != null) {
                // The earlier player is released together with the file it was playing from before
                // a new one is created.
                MediaCompletionListener.releasePlayer(this, this.audioFile, existingPlayer);
            }
            this.audioPlayer = null;
            // NO_WRAP decoding, unlike the DEFAULT flag used in `sendBinary`.
            byte[] audioBytes = Base64.decode(base64Audio, Base64.NO_WRAP);
            fileLogger.debug(this.logTag, "音频数据大小: " + audioBytes.length + " 字节");
            // `MediaPlayer` is given a file path, so the decoded bytes are written to a uniquely
            // named file in the app cache directory.
            final File tempAudioFile = File.createTempFile("tts_audio_", ".mp3", this.context.getCacheDir());
            FileOutputStream outputStream = new FileOutputStream(tempAudioFile);
            try {
                outputStream.write(audioBytes);
            } catch (Throwable writeError) {
                // Closes the stream while keeping the write error as the primary exception, then
                // rethrows it to the outer catch.
                kotlin.io.CloseableKt.closeFinally(outputStream, writeError);
                throw writeError;
            }
            kotlin.io.CloseableKt.closeFinally(outputStream, null);
            fileLogger.debug(this.logTag, "临时文件: " + tempAudioFile.getAbsolutePath());
            // Negative volumes are raised to 0, for example -0.5 becomes 0.0; values above 1 are
            // passed on unchanged.
            float finalVolume = RangesKt.coerceAtLeast(volumeLevel, 0.0f);
            fileLogger.debug(this.logTag, "设置音量: " + finalVolume);
            MediaPlayer audioPlayer = new MediaPlayer();
            try {
                audioPlayer.setDataSource(tempAudioFile.getAbsolutePath());
                // Prepares synchronously; if it or `setDataSource` fails, the new player and its
                // file are released before the error is rethrown, because they are not yet stored
                // in the fields.
                audioPlayer.prepare();
            } catch (Exception prepareError) {
                MediaCompletionListener.releasePlayer(this, tempAudioFile, audioPlayer);
                throw prepareError;
            }
            audioPlayer.setVolume(finalVolume, finalVolume);
            // Both listeners receive this exact player and file, so they act on this clip even if
            // a later call has replaced the fields.
            audioPlayer.setOnCompletionListener(new MediaCompletionListener(this, tempAudioFile, audioPlayer));
            audioPlayer.setOnErrorListener(new MediaErrorListener(this, tempAudioFile, audioPlayer));
            audioPlayer.start();
            // The fields are only updated after `start` succeeds, so a failed call leaves
            // `audioPlayer` null.
            this.audioPlayer = audioPlayer;
            this.audioFile = tempAudioFile;
            int duration = audioPlayer.getDuration();
            fileLogger.debug(this.logTag, "音频开始播放，实际时长: " + duration + " ms");
            return String.valueOf(duration);
        } catch (Exception e) {
            FileLogger.INSTANCE.error(this.logTag, "播放音频失败", e);
            return "error: " + e.getMessage();
        }
    }

    @JavascriptInterface
    public final boolean close(int code, String reason) {
        Intrinsics.checkNotNullParameter(reason, "reason");
        try {
            FileLogger.INSTANCE.debug(this.logTag, "关闭 WebSocket: " + code + " - " + reason);
            WebSocket webSocket = this.webSocket;
            if (webSocket != null) {
                webSocket.close(code, reason);
            }
            return true;
        } catch (Exception e) {
            FileLogger.INSTANCE.error(this.logTag, "关闭连接失败", e);
            return false;
        }
    }

    /**
     * Closes the socket with code 1000 and pauses playback without clearing either field. A later
     * `sendText` therefore sees a closed socket and returns false until `connect` is called again.
     */
    public final void pause() {
        try {
            WebSocket webSocket = this.webSocket;
            if (webSocket != null) {
                webSocket.close(1000, "Activity paused");
            }
            MediaPlayer mediaPlayer = this.audioPlayer;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            FileLogger.INSTANCE.debug(this.logTag, "AliyunTTSBridge已暂停");
        } catch (Exception e) {
            FileLogger.INSTANCE.error(this.logTag, "暂停AliyunTTSBridge失败", e);
        }
    }
}
