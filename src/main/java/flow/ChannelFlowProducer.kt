package flow

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.ProducerCoroutine
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAllImpl
import kotlinx.coroutines.flow.internal.ChannelFlow
import kotlinx.coroutines.foldCopies
import kotlin.coroutines.ContinuationInterceptor

/**
 * 以 [channelFlow] 的容量缓冲，通过通道连接收集器协程和生产者协程。
 */

suspend fun ChannelFlowProducer(scope: CoroutineScope, channelFlow: ChannelFlow<Any?>, collector: FlowCollector<Any?>) {

        // OPTIONAL_CHANNEL (-3) 按 BUFFERED (-2) 处理
        val capacity = if (channelFlow.capacity == -3) -2 else channelFlow.capacity
        // Any negative capacity other than -3 is passed through unchanged.
        val channel = Channel<Any?>(capacity, channelFlow.onBufferOverflow)
        val combined = foldCopies(scope.coroutineContext, channelFlow.context, true)
        val dispatcher = Dispatchers.Default
        // Default is added only when no interceptor is present, so a dispatcher set on the scope
        // or flow is kept.
        val context = if (combined !== dispatcher && combined[ContinuationInterceptor] == null) combined + dispatcher else combined
        val coroutine = ProducerCoroutine(context, channel)
        // ATOMIC start means the producer cannot be cancelled before it begins running.
        coroutine.start(CoroutineStart.ATOMIC, coroutine) { ChannelFlowCollector(channelFlow, this) }
        // true: the channel is cancelled once the collector stops.
        collector.emitAllImpl(coroutine, true)

}
