/*
 * Bridges the page to an on-device speech engine and plays its clips. Text requests are added to
 * requestQueue, and the processing flag lets only one queue task start at a time. Each request's
 * result goes through synthesize, which answers the page via callJs. Clips play through playWav,
 * which streams PCM to a single AudioTrack on the IO dispatcher. stopTrack stops and releases that
 * track under the bridge's lock and is reached from pause, release and the end of playWav.
 * Coroutines run in a main-thread scope, and script calls to the page are posted to the main
 * looper.
 */
package app.tts;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import androidx.activity.b_2;
import app.bridge.FileLogger;
import app.dispatch.TaskDispatcher;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuationImpl;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;

/**
 * JS object AndroidLocalTTS: on-device speech. The page calls initialize, then generate for each
 * text (answered through onTTSGenerated with the WAV as Base64), playAudio for a clip
 * (onAudioPlayComplete) and stop; MainActivity pauses and releases it.
 */
public final class LocalTtsBridge {
    /**
     * playWav opens the track at this rate without reading the WAV header's own rate, so clips are
     * expected at 44.1 kHz.
     */
    static final int SAMPLE_RATE = 44100;

    public final Context context;
    public final WebView webView;
    public final TtsEngine engine;
    /**
     * A concurrent queue, because generate adds to it from the page's JavaScript thread rather
     * than the main thread.
     */
    public final ConcurrentLinkedQueue<TTSRequest> requestQueue = new ConcurrentLinkedQueue<>();
    /**
     * The flags are volatile because page calls, the main thread and IO coroutines read and write
     * them.
     */
    public volatile boolean released;
    /**
     * generate sets this to true under the bridge's lock. While it stays true, later generate
     * calls only enqueue their text.
     */
    public volatile boolean processing;
    /**
     * Set to true together with audioTrack in playWav, and back to false in stopTrack.
     */
    public volatile boolean playing;
    private final CoroutineScope scope = CoroutineScopeKt.MainScope();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * The track of the clip currently playing, or null. It is written only inside blocks
     * synchronized on the bridge.
     */
    private AudioTrack audioTrack;

    public LocalTtsBridge(Context context, WebView webView) {
        this.context = context;
        this.webView = webView;
        this.engine = new TtsEngine(context);
    }

    @JavascriptInterface
    public void initialize() {
        // The page's own initialize answers it even after a release.
        released = false;
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> new TtsInitTask(this).run(c));
    }

    /** Queues the text; the queue is worked through one request at a time. */
    @JavascriptInterface
    public void generate(String text, String requestId) {
        // The text is queued before the processing check, so it is already in the queue whether or
        // not this call starts the task.
        requestQueue.add(new TTSRequest(text, requestId));
        // The check and the set happen under one lock, so two concurrent generate calls launch
        // only one ProcessQueueTask.
        synchronized (this) {
            if (processing) {
                return;
            }
            processing = true;
        }
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (s, c) -> new ProcessQueueTask(this).run(c));
    }

    @JavascriptInterface
    public void playAudio(String base64Wav, float volume) {
        // Runs on the IO dispatcher, since decoding and writing to the AudioTrack block.
        BuildersKt.launch(scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> new PlayAudioTask(this, base64Wav, volume).run(c));
    }

    @JavascriptInterface
    public void stop() {
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new StopPlaybackCoroutine(this, null));
    }

    /** Asks for the notification permission and starts the chat service. */
    @JavascriptInterface
    public void startChatService() {
        mainHandler.post(new b_2(22, this));
    }

    /** Calls window[function](payload) on the page, from the main thread. */
    public void callJs(String function, String payload) {
        // payload is inserted as raw script text, so callers pass a JSON literal such as the reply
        // synthesize builds. Nothing happens if the page has not defined the function.
        String js = "if (typeof window." + function + " === 'function') { window." + function + "(" + payload + "); }";
        // Posted to the main looper because WebView calls must run on the main thread.
        mainHandler.post(new TaskDispatcher(this, 14, js));
    }

    public synchronized void stopTrack() {
        playing = false;
        if (audioTrack != null) {
            // stop throws IllegalStateException on a track that is not properly initialized. That
            // case is logged so the release below still runs.
            try {
                audioTrack.stop();
            } catch (IllegalStateException e) {
                FileLogger.error("LocalTTSBridge", "AudioTrack停止失败: " + e.getMessage());
            }
            audioTrack.release();
            // Clearing the field makes a second stopTrack do nothing beyond resetting playing.
            audioTrack = null;
        }
    }

    public void onPlaybackDone() {
        // Both playback outcomes launch their reporting task in the bridge's main-thread scope.
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OnAudioPlayCompleteSuccess(this, null));
    }

    public void onPlaybackError(Exception e) {
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new OnAudioPlayCompleteFailure(this, e, null));
    }

    public void pause() {
        stopTrack();
    }

    /** Stops playback and frees the engine; the next generate initializes it again. */
    public void release() {
        stopTrack();
        engine.release();
        released = true;
    }

    /**
     * Plays a mono 16-bit WAV at 44.1 kHz through an AudioTrack and returns once PlayPcmTask has
     * written it out (or stopTrack cut it short). Suspends through PlayWavContinuation.
     */
    public static Object playWav(LocalTtsBridge bridge, byte[] wavData, float volume, Continuation<? super Unit> continuation) {
        PlayWavContinuation cont;
        // A set sign bit in label marks a resume of this same frame, so the bit is removed and the
        // saved state reused. Otherwise a new frame wraps the caller's continuation.
        if (continuation instanceof PlayWavContinuation && (((PlayWavContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (PlayWavContinuation) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new PlayWavContinuation(bridge, continuation);
        }
        // Label 0 is the first entry. Label 1 is the resume after PlayPcmTask has completed
        // player.
        if (cont.label == 0) {
            ResultKt.throwOnFailure(cont.result);
            byte[] pcm = pcmData(wavData);
            // The track buffer and write chunk use the platform minimum for 44.1 kHz mono 16-bit,
            // but never less than 4096 bytes. The same size goes to PlayPcmTask as its chunk
            // length.
            int chunkSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
            AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, chunkSize, AudioTrack.MODE_STREAM);
            track.setVolume(volume);
            // Setting the track and playing together under the lock lets stopTrack, which takes
            // the same lock, find and release this track.
            synchronized (bridge) {
                bridge.audioTrack = track;
                bridge.playing = true;
            }
            // The bridge is saved in the frame because the resumed branch can only reach it
            // through cont.
            cont.savedBridge = bridge;
            cont.label = 1;
            // player wraps the intercepted frame, so when PlayPcmTask resumes it, control comes
            // back into this method with label 1.
            CancellableContinuationImpl<Unit> player = new CancellableContinuationImpl<>(IntrinsicsKt.intercepted(cont), 1);
            player.initCancellability();
            BuildersKt.launch(bridge.scope, Dispatchers.getIO(), CoroutineStart.DEFAULT, (s, c) -> new PlayPcmTask(bridge, track, pcm, chunkSize, player).run(c));
            // If PlayPcmTask already resumed player, getResult does not return the suspended
            // marker and execution falls straight through to stopTrack.
            Object result = player.getResult();
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        } else {
            // On resume, a failure reported through player is rethrown here, and stopTrack below
            // is skipped.
            ResultKt.throwOnFailure(cont.result);
        }
        // The track is freed once its clip is played out.
        cont.savedBridge.stopTrack();
        return Unit.INSTANCE;
    }

    /** The samples of a PCM WAV file: the bytes of its data chunk. */
    private static byte[] pcmData(byte[] wav) {
        // The data must be at least 12 bytes, with "RIFF" at offset 0 and "WAVE" at offset 8.
        if (wav.length < 12 || !new String(wav, 0, 4).equals("RIFF") || !new String(wav, 8, 4).equals("WAVE")) {
            throw new IllegalArgumentException("不是WAV数据");
        }
        ByteBuffer buffer = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
        int pos = 12;
        // Walks the chunks from byte 12. Each chunk has a 4-byte id, a 4-byte little-endian size
        // and a body, plus one pad byte when the size is odd. For example, a "fmt " chunk of size
        // 16 at 12 moves pos to 12+8+16=36; a "data" chunk there yields bytes from 44 onward.
        while (pos + 8 <= wav.length) {
            String id = new String(wav, pos, 4);
            int size = buffer.getInt(pos + 4);
            if (id.equals("data")) {
                // A size larger than the remaining bytes is clipped to the array end, so a
                // truncated file still yields the samples it has.
                return Arrays.copyOfRange(wav, pos + 8, Math.min(wav.length, pos + 8 + size));
            }
            pos += 8 + size + (size & 1);
        }
        throw new IllegalArgumentException("WAV数据缺少data块");
    }

    /**
     * Synthesizes one queued text and answers onTTSGenerated with the requestId and either the WAV
     * as Base64 or the failure message. Suspends through SynthesizeContinuation.
     */
    public static Object synthesize(LocalTtsBridge bridge, String text, String requestId, Continuation<? super Unit> continuation) {
        SynthesizeContinuation cont;
        if (continuation instanceof SynthesizeContinuation && (((SynthesizeContinuation) continuation).label & Integer.MIN_VALUE) != 0) {
            cont = (SynthesizeContinuation) continuation;
            cont.label -= Integer.MIN_VALUE;
        } else {
            cont = new SynthesizeContinuation(bridge, continuation);
        }
        Object audio;
        // This message is sent if the engine returns null without throwing.
        String error = "语音生成失败";
        try {
            if (cont.label == 0) {
                ResultKt.throwOnFailure(cont.result);
                // requestId and startTime are kept in the frame because the code after a
                // suspension reads them from cont.
                cont.savedBridge = bridge;
                cont.requestId = requestId;
                cont.startTime = System.currentTimeMillis();
                cont.label = 1;
                // engine.synthesize either returns the Base64 WAV string or suspends. In the
                // second case this method is re-entered with label 1 and the string in
                // cont.result.
                audio = bridge.engine.synthesize(text, cont);
                if (audio == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                    return audio;
                }
            } else {
                ResultKt.throwOnFailure(cont.result);
                audio = cont.result;
            }
        } catch (Exception e) {
            FileLogger.error("LocalTTSBridge", "语音生成异常", e);
            audio = null;
            error = String.valueOf(e.getMessage());
        }
        FileLogger.debug("LocalTTSBridge", "生成完成: requestId=" + cont.requestId + ", 耗时=" + (System.currentTimeMillis() - cont.startTime) + "ms");
        String reply;
        if (audio != null) {
            // JSONObject.quote turns requestId and the Base64 text into escaped JSON strings, so
            // reply is a valid object literal for callJs to insert, for example
            // {"success":true,"requestId":"r1","audioData":"..."}.
            reply = "{\"success\":true,\"requestId\":" + JSONObject.quote(cont.requestId) + ",\"audioData\":" + JSONObject.quote((String) audio) + "}";
        } else {
            reply = "{\"success\":false,\"requestId\":" + JSONObject.quote(cont.requestId) + ",\"message\":" + JSONObject.quote(error) + "}";
        }
        cont.savedBridge.callJs("onTTSGenerated", reply);
        return Unit.INSTANCE;
    }
}
