package com.example.cppjieba;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/) for the native cppjieba word segmenter, whose JNI library no registry serves.
 * It segments with the dictionary it is given (lines of "word freq tag"): each run of Chinese
 * characters is cut along the most probable path of dictionary words, a character missing from
 * the dictionary standing alone; letters, digits and other characters form their own words.
 * cut works in search mode: before a longer word it also gives the dictionary words inside it.
 * Only the members the app calls.
 */
public class CppJiebaJNI {

    private final Map<String, Double> logFreq = new HashMap<>();
    private final Map<String, String> tags = new HashMap<>();
    private double unknownLogFreq;
    private int maxWordLength = 1;

    /** Loads the main and the user dictionary; the HMM, IDF and stop-word files are not used here. */
    public void initJieba(String dictPath, String hmmPath, String userDictPath, String idfPath, String stopWordsPath) throws IOException {
        Map<String, Long> freqs = new HashMap<>();
        readDictionary(dictPath, freqs);
        readDictionary(userDictPath, freqs);
        long total = 0;
        for (long f : freqs.values()) {
            total += f;
        }
        double logTotal = Math.log(Math.max(total, 1));
        for (Map.Entry<String, Long> e : freqs.entrySet()) {
            logFreq.put(e.getKey(), Math.log(e.getValue()) - logTotal);
            maxWordLength = Math.max(maxWordLength, e.getKey().length());
        }
        unknownLogFreq = -logTotal;
    }

    private void readDictionary(String path, Map<String, Long> freqs) throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split("\\s+");
                if (parts[0].isEmpty()) {
                    continue;
                }
                // A user word without a frequency still outweighs one character on its own.
                boolean hasFreq = parts.length > 1 && parts[1].matches("\\d+");
                int tagIndex = hasFreq ? 2 : 1;
                freqs.put(parts[0], hasFreq ? Math.max(Long.parseLong(parts[1]), 1) : 1000);
                tags.put(parts[0], parts.length > tagIndex ? parts[tagIndex] : "x");
            }
        }
    }

    /** Words with their part-of-speech tags. */
    public List<WordTag> tag(String sentence) {
        List<WordTag> result = new ArrayList<>();
        for (String word : segment(sentence)) {
            String tag = tags.get(word);
            if (tag == null) {
                char c = word.charAt(0);
                tag = Character.isDigit(c) ? "m" : (c < 128 && Character.isLetter(c)) ? "eng" : "x";
            }
            result.add(new WordTag(word, tag));
        }
        return result;
    }

    public String[] cut(String sentence) {
        List<String> words = new ArrayList<>();
        for (String word : segment(sentence)) {
            for (int length = 2; length < word.length(); length++) {
                for (int i = 0; i + length <= word.length(); i++) {
                    if (logFreq.containsKey(word.substring(i, i + length))) {
                        words.add(word.substring(i, i + length));
                    }
                }
            }
            words.add(word);
        }
        return words.toArray(new String[0]);
    }

    private List<String> segment(String sentence) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < sentence.length()) {
            char c = sentence.charAt(i);
            int end = i + 1;
            if (isChinese(c)) {
                while (end < sentence.length() && isChinese(sentence.charAt(end))) {
                    end++;
                }
                cutChinese(sentence.substring(i, end), words);
            } else {
                if (c < 128 && Character.isLetterOrDigit(c)) {
                    boolean digits = Character.isDigit(c);
                    while (end < sentence.length() && sentence.charAt(end) < 128
                            && (digits ? Character.isDigit(sentence.charAt(end)) || sentence.charAt(end) == '.' : Character.isLetter(sentence.charAt(end)))) {
                        end++;
                    }
                }
                words.add(sentence.substring(i, end));
            }
            i = end;
        }
        return words;
    }

    private static boolean isChinese(char c) {
        return c >= '\u4e00' && c <= '\u9fa5';
    }

    /** Most probable path over all ways of splitting the run into dictionary words. */
    private void cutChinese(String run, List<String> words) {
        int n = run.length();
        double[] best = new double[n + 1];
        int[] next = new int[n + 1];
        for (int i = n - 1; i >= 0; i--) {
            best[i] = Double.NEGATIVE_INFINITY;
            for (int j = i + 1; j <= Math.min(n, i + maxWordLength); j++) {
                Double p = logFreq.get(run.substring(i, j));
                if (p == null && j > i + 1) {
                    continue;
                }
                double score = (p == null ? unknownLogFreq : p) + best[j];
                if (score > best[i]) {
                    best[i] = score;
                    next[i] = j;
                }
            }
        }
        for (int i = 0; i < n; i = next[i]) {
            words.add(run.substring(i, next[i]));
        }
    }
}
