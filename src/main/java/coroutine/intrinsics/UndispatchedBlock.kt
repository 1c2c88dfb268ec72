package coroutine.intrinsics

import common.CommonUtils
import coroutine.context.Continuation
import coroutine.internal.ContinuationImpl

class UndispatchedBlock <P: Any?> (private val receiver: P, completion: Continuation<P>, private val block: (P, Continuation<Any?>) -> Any?) : ContinuationImpl(completion as Continuation<Any?>) {
    private var state=0
    public override fun invokeSuspend(result: Any?): Any? {
        // 0 runs the block once. 1 returns the value it resumed with. Any further resume is an
        // error.
        when(state){
            0-> {
                state=1
                // A failed result is rethrown before the block can run.
                CommonUtils.throwOnFailure(result)
                return block(receiver, this)
            }
            1-> {
                state=2
                CommonUtils.throwOnFailure(result)
                return result
            }
            else-> error("This coroutine had already completed")
        }
    }
}
