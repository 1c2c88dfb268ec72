/*
 * Sends each emitted value into a shared channel tagged with its source flow's index, then yields
 * so other collectors can run.
 */
package flow

import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.yield

class IndexedFlowCollector(private val resultChannel: Channel<IndexedValue<Any?>>, private val index: Int) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) {
        resultChannel.send(IndexedValue(index, value))
        // 让出执行权，使其他流也有机会发送
        yield()
    }
}
