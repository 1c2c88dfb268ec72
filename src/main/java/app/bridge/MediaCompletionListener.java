/*
 * Ends a TTS clip that finished playing. onCompletion logs the event and calls releasePlayer,
 * which MediaErrorListener also uses, so either ending releases the player, clears the bridge's
 * audioPlayer field and deletes the temporary audio file.
 */
package app.bridge;

import android.media.MediaPlayer;

import java.io.File;

/**
 * Releases the TTS player and deletes its temp file when playback ends.
 */
public final class MediaCompletionListener implements MediaPlayer.OnCompletionListener {
    public final AliyunTtsBridge bridge;
    public final File audioFile;
    public final MediaPlayer player;

    public MediaCompletionListener(AliyunTtsBridge bridge, File audioFile, MediaPlayer player) {
        this.bridge = bridge;
        this.audioFile = audioFile;
        this.player = player;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        FileLogger.INSTANCE.debug(bridge.logTag, "音频播放完成");
        releasePlayer(bridge, audioFile, player);
    }

    static void releasePlayer(AliyunTtsBridge bridge, File audioFile, MediaPlayer player) {
        player.release();
        // The field is cleared only if it still holds this player, so a newer player the bridge
        // started in the meantime is kept.
        if (bridge.audioPlayer == player) {
            bridge.audioPlayer = null;
        }
        audioFile.delete();
    }
}
