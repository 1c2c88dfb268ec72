/*
 * Saved state for a suspended call to LocalTtsBridge.synthesize. savedBridge, requestId and
 * startTime keep that call's values across suspension. On resumption, invokeSuspend stores the
 * result, sets label's sign bit and re-enters synthesize with itself.
 */
package app.tts;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

public final class SynthesizeContinuation extends ContinuationImpl {
    public LocalTtsBridge savedBridge;
    public String requestId;
    public long startTime;
    public Object result;
    public int label;
    public final LocalTtsBridge bridge;

    public SynthesizeContinuation(final LocalTtsBridge bridge, final Continuation continuation) {
        super(continuation);
        this.bridge = bridge;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return LocalTtsBridge.synthesize(this.bridge, null, null, this);
    }
}
