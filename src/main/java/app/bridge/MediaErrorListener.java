/*
 * Handles a failed TTS playback. It logs the what and extra codes, then runs
 * MediaCompletionListener.releasePlayer, so the cleanup is the same as for a clip that played to
 * the end.
 */
package app.bridge;

import android.media.MediaPlayer;

import java.io.File;

/**
 * Releases the TTS player and deletes its temp file when playback fails.
 */
public final class MediaErrorListener implements MediaPlayer.OnErrorListener {
    public final AliyunTtsBridge bridge;
    public final File audioFile;
    public final MediaPlayer player;

    public MediaErrorListener(AliyunTtsBridge bridge, File audioFile, MediaPlayer player) {
        this.bridge = bridge;
        this.audioFile = audioFile;
        this.player = player;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        FileLogger.INSTANCE.error(bridge.logTag, "音频播放错误: " + what + ", " + extra, null);
        MediaCompletionListener.releasePlayer(bridge, audioFile, player);
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
