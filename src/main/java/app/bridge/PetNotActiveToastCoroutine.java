/*
 * Shows one fixed long-duration toast on the controller's context, as a coroutine body that
 * returns Unit without suspending.
 */
package app.bridge;

import android.widget.Toast;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.CoroutineSingletons;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

public final class PetNotActiveToastCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final VoiceChatController host;

    public PetNotActiveToastCoroutine(VoiceChatController voiceChatController, Continuation continuation) {
        super(2, continuation);
        this.host = voiceChatController;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new PetNotActiveToastCoroutine(this.host, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons suspendState = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        // The literal 1 is Toast.LENGTH_LONG. Showing a toast needs a thread with a Looper, so
        // this coroutine has to be dispatched to such a thread, normally the main one.
        Toast.makeText(this.host.context, "桌宠未激活或已到期，请在主界面点击「桌宠激活码」输入激活码", 1).show();
        return Unit.INSTANCE;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Creates a new instance bound to the given continuation and runs its body at once.
        PetNotActiveToastCoroutine petNotActiveToastCoroutine = (PetNotActiveToastCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        petNotActiveToastCoroutine.invokeSuspend(unit);
        return unit;
    }
}
