package com.example.cpptokenizer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in (stubs/) for the native BERT tokenizer, whose JNI library no registry serves. It reads
 * the vocabulary of a tokenizer.json (model.vocab) and encodes a text as [CLS], one id per
 * character ([UNK] for a character outside the vocabulary), [SEP]. Only the members the app calls.
 */
public class CppTokenizerJNI {

    private JSONObject vocab;

    public void initTokenizer(String tokenizerJsonPath) throws IOException {
        try {
            String json = new String(Files.readAllBytes(Paths.get(tokenizerJsonPath)), StandardCharsets.UTF_8);
            vocab = new JSONObject(json).getJSONObject("model").getJSONObject("vocab");
        } catch (JSONException e) {
            throw new IOException("bad tokenizer file: " + tokenizerJsonPath, e);
        }
    }

    public int[] encodeText(String text) {
        if (vocab == null) {
            throw new IllegalStateException("tokenizer not initialized");
        }
        int[] ids = new int[text.length() + 2];
        ids[0] = vocab.optInt("[CLS]");
        for (int i = 0; i < text.length(); i++) {
            ids[i + 1] = vocab.optInt(String.valueOf(text.charAt(i)), vocab.optInt("[UNK]"));
        }
        ids[ids.length - 1] = vocab.optInt("[SEP]");
        return ids;
    }
}
