package flow

import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.flow.internal.ChannelFlow

/**
 * Runs inside the producer coroutine. Values go into the scope's channel.
 */
suspend fun ChannelFlowCollector(channelFlow: ChannelFlow<Any?>, scope: ProducerScope<Any?>) {
    channelFlow.collectTo(scope)
}
