package coroutine.intrinsics

import common.CommonUtils
import coroutine.context.Continuation
import coroutine.context.CoroutineContext
import coroutine.internal.RestrictedContinuation

class StartedBlock<P>(completion: Continuation<P>, context: CoroutineContext, private val block: (P, Continuation<Any?>) -> Any?, private val receiver: P) : RestrictedContinuation(completion as Continuation<Any?>, context) {
    private var state=0

    override fun invokeSuspend(result: Any?): Any? =
            when(state){
                // First entry runs the block with this as its continuation. It may suspend or
                // return a value directly.
                0->{
                    state=1
                    CommonUtils.throwOnFailure(result)
                    block.invoke(receiver,this)
                }
                // Resumed after suspension: a failure is rethrown, otherwise the value completes
                // the block.
                1->{
                    state=2
                    CommonUtils.throwOnFailure(result)
                    result
                }
                else-> error("This coroutine had already completed")
            }
}
