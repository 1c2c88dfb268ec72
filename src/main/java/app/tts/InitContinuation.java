/*
 * Saved state for a suspended call to TtsEngine.runWithTimeout: on resumption invokeSuspend stores
 * the result, sets label's sign bit to mark a resumed call, and re-enters runWithTimeout with
 * itself.
 */
package app.tts;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class InitContinuation extends ContinuationImpl {
    public Object result;
    public int label;
    public final TtsEngine engine;

    public InitContinuation(final TtsEngine engine, final Continuation continuation) {
        super(continuation);
        this.engine = engine;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return TtsEngine.runWithTimeout(this.engine, this);
    }
}
