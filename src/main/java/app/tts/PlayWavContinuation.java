/*
 * Saved state for a suspended call to LocalTtsBridge.playWav. savedBridge keeps the bridge across
 * the suspension. On resumption, invokeSuspend stores the result, sets label's sign bit and
 * re-enters playWav with itself, passing null and 0.0f as the other arguments.
 */
package app.tts;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class PlayWavContinuation extends ContinuationImpl {
    public LocalTtsBridge savedBridge;
    public Object result;
    public int label;
    public final LocalTtsBridge this_generate;

    public PlayWavContinuation(final LocalTtsBridge this_generate, final Continuation continuation) {
        super(continuation);
        this.this_generate = this_generate;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return LocalTtsBridge.playWav(this.this_generate, null, 0.0f, this);
    }
}
