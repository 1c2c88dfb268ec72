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

public final class AliyunTtsBridge {
    public final Context context;
    public final a6.b0_2 client;
    public MediaPlayer audioPlayer;
    public TtsWebSocketListener listener;
    public final String logTag;
    public m6.f_2 socket;

    public final WebView webView;

    public AliyunTtsBridge(Context context, WebView webView) {
        y3.b_2.F(context, "context");
        this.context = context;
        this.webView = webView;
        this.logTag = "AliyunTTSBridge";
        a6.a0_2 httpClientBuilder = new a6.a0_2();
        TimeUnit unit = TimeUnit.SECONDS;
        y3.b_2.F(unit, "unit");
        httpClientBuilder.y = b6.b_2.b("timeout", 30L, unit);
        httpClientBuilder.z = b6.b_2.b("timeout", 30L, unit);
        httpClientBuilder.A = b6.b_2.b("interval", 20L, unit);
        this.client = new a6.b0_2(httpClientBuilder);
    }

    @JavascriptInterface
    public final String connect(String url, String headers, final String callbackName) {
        y3.b_2.F(url, "url");
        y3.b_2.F(headers, "headers");
        y3.b_2.F(callbackName, "callbackName");
        try {
            FileLogger.INSTANCE.debug(this.logTag, "正在连接到: " + url);
            // Header values may carry credentials, so only the size is logged
            FileLogger.INSTANCE.debug(this.logTag, "Headers: " + headers.length() + " chars");
            q6.c_2 headersJson = new q6.c_2(headers);
            final FileLogger fileLogger = FileLogger.INSTANCE;
            final String tag = this.logTag;
            final a6.d0_2 requestBuilder = new a6.d0_2();
            requestBuilder.e(url);
            Iterator keys = headersJson.h();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                String header = headersJson.f(key);
                requestBuilder.a(key, header);
                fileLogger.debug(tag, "添加 Header: " + key);
            }
            this.listener = new TtsWebSocketListener(this, callbackName);
            androidx.appcompat.widget.w_2 httpRequest = requestBuilder.b();
            a6.b0_2 httpClient = this.client;
            TtsWebSocketListener webSocketListener = this.listener;
            y3.b_2.C(webSocketListener);
            this.socket = httpClient.a(httpRequest, webSocketListener);
            fileLogger.debug(tag, "WebSocket 连接已创建");
            return "success";
        } catch (Exception e) {
            FileLogger.INSTANCE.error(this.logTag, "连接失败", e);
            return "error: " + e.getMessage();
        }
    }

    @JavascriptInterface
    public final boolean sendText(String message) {
        y3.b_2.F(message, "message");
        try {
            FileLogger fileLogger = FileLogger.INSTANCE;
            String tag = this.logTag;
            String msg = "发送文本消息: " + r5.k_2.i1(100, message) + "...";
            fileLogger.debug(tag, msg);
            m6.f_2 webSocket = this.socket;
            return webSocket != null && webSocket.g(1, a6.j_2.d(message));
        } catch (Exception e) {
            FileLogger.INSTANCE.error(this.logTag, "发送消息失败", e);
            return false;
        }
    }

    @JavascriptInterface
    public final boolean sendBinary(String data) {
        y3.b_2.F(data, "data");
        try {
            byte[] bytes = Base64.decode(data, 0);
            m6.f_2 webSocket = this.socket;
            return webSocket != null && webSocket.g(2, new n6.j_2(Arrays.copyOf(bytes, bytes.length)));
        } catch (Exception e) {
            FileLogger.INSTANCE.error(this.logTag, "发送二进制消息失败", e);
            return false;
        }
    }

    @JavascriptInterface
    public final String playAudio(String base64Audio, float volumeLevel) {
        y3.b_2.F(base64Audio, "base64Audio");
        try {
            FileLogger fileLogger = FileLogger.INSTANCE;
            String tag = this.logTag;
            String msg = "开始播放音频, Base64 长度: " + base64Audio.length();
            fileLogger.debug(tag, msg);
            fileLogger.debug(this.logTag, "Base64 前100字符: " + r5.k_2.i1(100, base64Audio));
            fileLogger.debug(this.logTag, "Base64 后100字符: " + r5.k_2.j1(100, base64Audio));
            MediaPlayer existingPlayer = this.audioPlayer;
            if (existingPlayer != null) {
                existingPlayer.release();
            }
            this.audioPlayer = null;
            byte[] audioBytes = Base64.decode(base64Audio, 2);
            fileLogger.debug(this.logTag, "音频数据大小: " + audioBytes.length + " 字节");
            final File tempAudioFile = File.createTempFile("tts_audio_", ".mp3", this.context.getCacheDir());
            FileOutputStream outputStream = new FileOutputStream(tempAudioFile);
            try {
                outputStream.write(audioBytes);
            } catch (Throwable writeError) {
                b3.a_2.L(outputStream, writeError);
                throw writeError;
            }
            b3.a_2.L(outputStream, null);
            fileLogger.debug(this.logTag, "临时文件: " + tempAudioFile.getAbsolutePath());
            float finalVolume = b3.a_2.M(volumeLevel, 0.0f);
            fileLogger.debug(this.logTag, "设置音量: " + finalVolume);
            MediaPlayer audioPlayer = new MediaPlayer();
            audioPlayer.setDataSource(tempAudioFile.getAbsolutePath());
            audioPlayer.prepare();
            audioPlayer.setVolume(finalVolume, finalVolume);
            audioPlayer.setOnCompletionListener(new MediaCompletionListener(this, tempAudioFile, audioPlayer));
            audioPlayer.setOnErrorListener(new MediaErrorListener(this, tempAudioFile, audioPlayer));
            audioPlayer.start();
            this.audioPlayer = audioPlayer;
            int duration = audioPlayer.getDuration();
            FileLogger fileLogger2 = FileLogger.INSTANCE;
            String tag2 = this.logTag;
            String msg2 = "音频开始播放，实际时长: " + duration + " ms";
            fileLogger2.debug(tag2, msg2);
            return String.valueOf(duration);
        } catch (Exception e) {
            FileLogger.INSTANCE.error(this.logTag, "播放音频失败", e);
            return "error: " + e.getMessage();
        }
    }

    @JavascriptInterface
    public final boolean close(int code, String reason) {
        y3.b_2.F(reason, "reason");
        try {
            FileLogger fileLogger = FileLogger.INSTANCE;
            String tag = this.logTag;
            String msg = "关闭 WebSocket: " + code + " - " + reason;
            fileLogger.debug(tag, msg);
            m6.f_2 webSocket = this.socket;
            if (webSocket != null) {
                webSocket.b(code, reason);
            }
            return true;
        } catch (Exception e) {
            FileLogger.INSTANCE.error(this.logTag, "关闭连接失败", e);
            return false;
        }
    }

    public final void pause() {
        try {
            m6.f_2 webSocket = this.socket;
            if (webSocket != null) {
                webSocket.b(1000, "Activity paused");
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
