package app.tts;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

/**
 * Carries the suspended state of `LocalTtsBridge.synthesize` across resumptions. Its fields hold
 * that method's locals.
 */
public final class SynthesizeContinuation extends ContinuationImpl {
    public LocalTtsBridge engine;
    public String str;
    public long time;
    public Object result;
    public int label;
    public final LocalTtsBridge this_synthesize;

    public SynthesizeContinuation(final LocalTtsBridge this_synthesize, final Continuation continuation) {
        super(continuation);
        this.this_synthesize = this_synthesize;
    }

    @Override
    public final Object invokeSuspend(final Object result) {
        this.result = result;
        // The sign bit in `label` marks a resume. The null arguments are passed because the state
        // lives in this object.
        this.label |= Integer.MIN_VALUE;
        return LocalTtsBridge.synthesize(this.this_synthesize, null, null, this);
    }
}
