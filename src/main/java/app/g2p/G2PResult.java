/*
 * Bundles three lists, phones, tones and word2ph, into one value with list-by-list equality, a
 * combined hash and a readable string form; the constructor stores the given references without
 * checks or copies.
 */
package app.g2p;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class G2PResult {
    public final List<String> phones;
    public final List<Integer> tones;
    public final List<Integer> word2ph;

    public G2PResult(List<String> phones, List<Integer> tones, List<Integer> word2ph) {
        this.phones = phones;
        this.tones = tones;
        this.word2ph = word2ph;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof G2PResult)) {
            return false;
        }
        G2PResult g2PResult = (G2PResult) obj;
        return Intrinsics.areEqual(this.phones, g2PResult.phones) && Intrinsics.areEqual(this.tones, g2PResult.tones) && Intrinsics.areEqual(this.word2ph, g2PResult.word2ph);
    }

    @Override
    public final int hashCode() {
        // Folds the hashes as (phones*31 + tones)*31 + word2ph, consistent with equals; a null
        // list passes the constructor but makes this call throw.
        return this.word2ph.hashCode() + ((this.tones.hashCode() + (this.phones.hashCode() * 31)) * 31);
    }

    @Override
    public final String toString() {
        return "G2PResult(phones=" + this.phones + ", tones=" + this.tones + ", word2ph=" + this.word2ph + ")";
    }
}
