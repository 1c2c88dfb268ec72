package app.bridge;

import android.widget.Toast;

import coroutine.context.Continuation;
import coroutine.intrinsics.SuspendState;
import d5.SuspendLambda;
import k5.Function2;
import s5.CoroutineScope;
import security.Unit;
import b3.CommonUtils;

/**
 * Shows a long toast saying the desktop pet is not activated or has expired.
 */
public final class PetNotActiveToastCoroutine extends SuspendLambda implements Function2 {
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
        SuspendState suspendState = SuspendState.COROUTINE_SUSPENDED;
        CommonUtils.throwOnFailure(obj);
        // Toast.makeText needs a thread with a Looper, so the scope this runs in must provide one.
        // Duration 1 is Toast.LENGTH_LONG.
        Toast.makeText(this.host.context, "桌宠未激活或已到期，请在主界面点击「桌宠激活码」输入激活码", 1).show();
        return Unit.INSTANCE;
    }

    @Override // k5.Function2
    public final Object invoke(Object obj, Object obj2) {
        PetNotActiveToastCoroutine petNotActiveToastCoroutine = (PetNotActiveToastCoroutine) create((CoroutineScope) obj, (Continuation) obj2);
        Unit unit = Unit.INSTANCE;
        petNotActiveToastCoroutine.invokeSuspend(unit);
        return unit;
    }
}
