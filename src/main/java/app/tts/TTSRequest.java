/*
 * Immutable value that pairs a text to speak with its request id; equality and hashing cover both
 * fields.
 */
package app.tts;

import kotlin.jvm.internal.Intrinsics;

public final class TTSRequest
{
    public final String text;
    public final String requestId;

    /**
     * Both arguments must be non-null, because checkNotNullParameter throws on null; so the fields
     * are never null and hashCode can call their methods directly.
     */
    public TTSRequest(final String text, final String requestId) {
        Intrinsics.checkNotNullParameter(text, "text");
        Intrinsics.checkNotNullParameter(requestId, "requestId");
        this.text = text;
        this.requestId = requestId;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TTSRequest)) {
            return false;
        }
        final TTSRequest ttsRequest = (TTSRequest)o;
        return Intrinsics.areEqual(this.text, ttsRequest.text) && Intrinsics.areEqual(this.requestId, ttsRequest.requestId);
    }

    @Override
    public final int hashCode() {
        // Combines both hashes as text times 31 plus requestId, which agrees with equals.
        return this.text.hashCode() * 31 + this.requestId.hashCode();
    }

    @Override
    public final String toString() {
        return "TTSRequest(text=" + this.text + ", requestId=" + this.requestId + ')';
    }
}
