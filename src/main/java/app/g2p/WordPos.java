/*
 * Pairs a word with a pos string as one value, with equality and hashing over both fields.
 */
package app.g2p;

import kotlin.jvm.internal.Intrinsics;

public final class WordPos {

    public final String pos;

    public final String word;

    /**
     * Both arguments go through checkNotNullParameter, so null throws here and hashCode never
     * meets a null field.
     */
    public WordPos(String word, String pos) {
        Intrinsics.checkNotNullParameter(word, "word");
        Intrinsics.checkNotNullParameter(pos, "pos");
        this.word = word;
        this.pos = pos;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WordPos)) {
            return false;
        }
        WordPos other = (WordPos) obj;
        return Intrinsics.areEqual(this.word, other.word) && Intrinsics.areEqual(this.pos, other.pos);
    }

    @Override
    public final int hashCode() {
        // The hash is word*31 + pos.
        return this.pos.hashCode() + (this.word.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "WordPos(word=" + this.word + ", pos=" + this.pos + ")";
    }
}
