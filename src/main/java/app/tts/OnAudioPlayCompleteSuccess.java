/*
 * Coroutine body that reports a successful audio playback to the JavaScript side through the
 * bridge's onAudioPlayComplete callback.
 */
package app.tts;

import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class OnAudioPlayCompleteSuccess extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalTtsBridge bridge;

    public OnAudioPlayCompleteSuccess(final LocalTtsBridge bridge, final Continuation continuation) {
        super(2, continuation);
        this.bridge = bridge;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new OnAudioPlayCompleteSuccess(this.bridge, continuation);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        ResultKt.throwOnFailure(o);
        // The failure path uses the same callback name, so the page tells the two apart by the
        // success field; this payload carries no message.
        this.bridge.callJs("onAudioPlayComplete", "{\"success\": true}");
        return Unit.INSTANCE;
    }

    /**
     * Creates a fresh instance for the given continuation and runs it at once, returning Unit.
     */
    @Override
    public final Object invoke(final Object o, final Object o1) {
        final OnAudioPlayCompleteSuccess coroutine = (OnAudioPlayCompleteSuccess)this.create((CoroutineScope)o, (Continuation)o1);
        coroutine.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }
}
