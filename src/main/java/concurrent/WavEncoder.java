package concurrent;

import android.util.Base64;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** Packs synthesized speech for the page. */
public final class WavEncoder {
    /** The rate PlayPcmTask plays at. */
    public static final int SAMPLE_RATE = 44100;

    private WavEncoder() {
    }

    /** A mono 16-bit PCM WAV file of the samples (clipped to [-1, 1]), as unwrapped Base64. */
    public static String encodeBase64Wav(float[] samples) {
        int dataSize = samples.length * 2;
        ByteBuffer wav = ByteBuffer.allocate(44 + dataSize).order(ByteOrder.LITTLE_ENDIAN);
        wav.put("RIFF".getBytes()).putInt(36 + dataSize).put("WAVE".getBytes());
        wav.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16);
        wav.put("data".getBytes()).putInt(dataSize);
        for (float sample : samples) {
            wav.putShort((short) Math.round(Math.max(-1f, Math.min(1f, sample)) * 32767));
        }
        return Base64.encodeToString(wav.array(), Base64.NO_WRAP);
    }
}
