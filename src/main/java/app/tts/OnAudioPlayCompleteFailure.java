/*
 * Coroutine body that reports a failed audio playback to the JavaScript side. It calls the
 * bridge's onAudioPlayComplete callback with a JSON object whose success is false and whose
 * message is the error's message.
 */
package app.tts;

import org.json.JSONObject;

import kotlin.ResultKt;
import kotlinx.coroutines.CoroutineScope;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.Unit;

public final class OnAudioPlayCompleteFailure extends SuspendLambda implements Function2<Object, Object, Object> {
    public final LocalTtsBridge bridge;
    public final Exception error;

    public OnAudioPlayCompleteFailure(final LocalTtsBridge bridge, final Exception ex, final Continuation continuation) {
        super(2, continuation);
        this.bridge = bridge;
        this.error = ex;
    }

    @Override
    public final Continuation create(final Object o, final Continuation continuation) {
        return new OnAudioPlayCompleteFailure(this.bridge, this.error, continuation);
    }

    @Override
    public final Object invokeSuspend(final Object o) {
        ResultKt.throwOnFailure(o);
        final StringBuilder sb = new StringBuilder();
        // A null error message goes through String.valueOf as the text null, so the JSON message
        // field is always a string.
        sb.append("{\"success\": false, \"message\": ");
        // The message is quoted and escaped so it cannot break out of the JSON string.
        sb.append(JSONObject.quote(String.valueOf(this.error.getMessage())));
        sb.append("}");
        this.bridge.callJs("onAudioPlayComplete", sb.toString());
        return Unit.INSTANCE;
    }

    /**
     * Runs a fresh copy of the body immediately and returns Unit whatever the body produced.
     */
    @Override
    public final Object invoke(final Object o, final Object o1) {
        final OnAudioPlayCompleteFailure coroutine = (OnAudioPlayCompleteFailure)this.create((CoroutineScope)o, (Continuation)o1);
        coroutine.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }
}
