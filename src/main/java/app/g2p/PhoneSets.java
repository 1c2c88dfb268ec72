package app.g2p;

import java.util.Arrays;
import java.util.List;

/** The punctuation marks the synthesizer knows, each one symbol of its own. */
public final class PhoneSets {
    public static final List<String> punctuation = Arrays.asList("!", "?", "\u2026", ",", ".", "'", "-");

    private PhoneSets() {
    }
}
