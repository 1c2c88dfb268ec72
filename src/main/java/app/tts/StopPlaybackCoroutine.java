/*
 * Coroutine body that stops audio playback on the given bridge by calling its stopTrack method
 * once and finishing with Unit; the body has no suspension point.
 */
package app.tts;

import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class StopPlaybackCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    /**
     * The bridge whose track is stopped; it is fixed at construction and passed on to each new
     * instance by create.
     */
    public final LocalTtsBridge this_engineRelease;

    public StopPlaybackCoroutine(final LocalTtsBridge this_engineRelease, final Continuation continuation) {
        super(2, continuation);
        this.this_engineRelease = this_engineRelease;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new StopPlaybackCoroutine(this.this_engineRelease, continuation);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons coroutine_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(o);
        this.this_engineRelease.stopTrack();
        return Unit.INSTANCE;
    }

    /**
     * Builds a fresh instance for the given continuation, runs the body at once and returns Unit
     * regardless of the body's result.
     */
    @Override
    public final Object invoke(final Object o, final Object o1) {
        final StopPlaybackCoroutine coroutine = (StopPlaybackCoroutine)this.create((CoroutineScope)o, (Continuation)o1);
        final Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }
}
