package app.flow

import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerScope

class CallbackFlowBuilder<T>(private val block: suspend ProducerScope<T>.() -> Unit) : ChannelFlowBuilder<T>(
    block,
    context = EmptyCoroutineContext,
    capacity = Channel.BUFFERED,
    onBufferOverflow = BufferOverflow.SUSPEND
) {
    override suspend fun produce(scope: ProducerScope<T>) {
        scope.block()
        // Returning from block with the channel still open means awaitClose was never reached, so
        // fail here rather than complete and leave a registered callback running.
        if (!scope.isClosedForSend) {
            throw IllegalStateException(
                "'awaitClose { yourCallbackOrListener.cancel() }' should be used in the end of callbackFlow block.\n" +
                        "Otherwise, a callback/listener may leak in case of external cancellation.\n" +
                        "See callbackFlow API documentation for the details."
            )
        }
    }
}
