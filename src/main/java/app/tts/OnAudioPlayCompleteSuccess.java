package app.tts;

import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

/**
 * Reports a completed playback to JavaScript with a fixed success payload.
 */
public final class OnAudioPlayCompleteSuccess extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalTtsBridge this_onAudioPlayComplete;

    public OnAudioPlayCompleteSuccess(final LocalTtsBridge this_onAudioPlayComplete, final Continuation continuation) {
        super(2, continuation);
        this.this_onAudioPlayComplete = this_onAudioPlayComplete;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new OnAudioPlayCompleteSuccess(this.this_onAudioPlayComplete, continuation);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        final CoroutineSingletons coroutine_SUSPENDED = CoroutineSingletons.COROUTINE_SUSPENDED;
        // A failure result handed in is rethrown before anything is reported.
        ResultKt.throwOnFailure(o);
        // The payload is a constant literal, so nothing needs escaping.
        this.this_onAudioPlayComplete.callJs("onAudioPlayComplete", "{\"success\": true}");
        return Unit.INSTANCE;
    }

    @Override
    public final Object invoke(final Object o, final Object o1) {
        // Each call builds a fresh instance, so the lambda can be launched repeatedly. The body
        // never suspends and always yields `Unit`.
        final OnAudioPlayCompleteSuccess coroutine = (OnAudioPlayCompleteSuccess)this.create((CoroutineScope)o, (Continuation)o1);
        final Unit unit = Unit.INSTANCE;
        coroutine.invokeSuspend(unit);
        return unit;
    }
}
