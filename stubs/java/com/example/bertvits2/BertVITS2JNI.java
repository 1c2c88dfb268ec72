package com.example.bertvits2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Stand-in (stubs/) for the native BertVITS2 speech synthesizer (MNN models behind JNI), which no
 * registry serves and which is not rebuilt here. It renders plain 44.1 kHz samples from the
 * phones: a short silence for each blank, a pause for punctuation, and for every other phone a
 * soft tone whose pitch follows the syllable's tone (flat, rising, dipping, falling, neutral) and
 * the speaker, its colour the phone id. Only the members the app calls.
 */
public class BertVITS2JNI {

    private static final int SAMPLE_RATE = 44100;
    /** Ids of the punctuation symbols in the app's symbol table (app.g2p.Symbols). */
    private static final int FIRST_PUNCTUATION_ID = 1;
    private static final int LAST_PUNCTUATION_ID = 7;

    private String logFilePath;
    private boolean loaded;
    private String[] modelPaths;
    private float lengthScale = 1.0f;

    public void setLogFilePath(String path) {
        logFilePath = path;
    }

    public void initBertVITS2Loader() {
        loaded = true;
    }

    public void setBertVITS2ModelPath(String enc, String dec, String sdp, String dp, String emb, String flow, String bert) {
        modelPaths = new String[]{enc, dec, sdp, dp, emb, flow, bert};
    }

    public void setAudioLengthScale(float scale) {
        lengthScale = scale;
    }

    public void destroyBertVITS2Loader() {
        loaded = false;
        modelPaths = null;
    }

    /**
     * phones, tones and languages run in parallel; bertInput and mask hold one entry per token and
     * word2ph one per token too. Returns null when a model file is missing.
     */
    public float[] startAudioInfer(int[] phones, int[] tones, int[] languages, int[] bertInput, int[] word2ph, int[] mask, int speakerId) {
        if (!loaded || modelPaths == null) {
            throw new IllegalStateException("models not loaded");
        }
        if (phones.length != tones.length || phones.length != languages.length
                || bertInput.length != word2ph.length || bertInput.length != mask.length) {
            throw new IllegalArgumentException("input lengths differ");
        }
        for (String path : modelPaths) {
            if (!new File(path).isFile()) {
                log("model missing: " + path);
                return null;
            }
        }
        int phoneSamples = Math.round(0.09f * lengthScale * SAMPLE_RATE);
        int blankSamples = Math.round(0.02f * lengthScale * SAMPLE_RATE);
        int pauseSamples = Math.round(0.15f * lengthScale * SAMPLE_RATE);
        int total = 0;
        for (int id : phones) {
            total += id == 0 ? blankSamples : id <= LAST_PUNCTUATION_ID && id >= FIRST_PUNCTUATION_ID ? pauseSamples : phoneSamples;
        }
        float[] audio = new float[total];
        double basePitch = 180.0 + 20.0 * (speakerId % 5);
        int pos = 0;
        for (int i = 0; i < phones.length; i++) {
            int id = phones[i];
            if (id == 0 || id <= LAST_PUNCTUATION_ID) {
                pos += id == 0 ? blankSamples : pauseSamples;
                continue;
            }
            double overtone = 0.1 + (id % 7) * 0.05;
            double phase = 0;
            for (int s = 0; s < phoneSamples; s++) {
                double t = (double) s / phoneSamples;
                phase += 2 * Math.PI * basePitch * toneContour(tones[i], t) / SAMPLE_RATE;
                double envelope = Math.min(1.0, Math.min(t, 1 - t) * 10);
                audio[pos + s] = (float) (0.3 * envelope * (Math.sin(phase) + overtone * Math.sin(2 * phase)));
            }
            pos += phoneSamples;
        }
        log("rendered " + phones.length + " phones into " + total + " samples");
        return audio;
    }

    /** Pitch factor over the phone's span t in [0, 1]. */
    private static double toneContour(int tone, double t) {
        switch (tone) {
            case 1:
                return 1.3;
            case 2:
                return 1.0 + 0.4 * t;
            case 3:
                return 0.9 - 0.6 * t * (1 - t);
            case 4:
                return 1.4 - 0.6 * t;
            default:
                return 1.0;
        }
    }

    private void log(String line) {
        if (logFilePath == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(logFilePath, true)) {
            writer.write("BertVITS2: " + line + "\n");
        } catch (IOException ignored) {
            // The log is best effort, as the native one is.
        }
    }
}
