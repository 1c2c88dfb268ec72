/*
 * Collects one indexed flow into the shared channel; finally decrements the open-flow counter even
 * on failure, and the collector reaching zero closes the channel.
 */
package flow

import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow

suspend fun collectIndexedFlow(flows: Array<out Flow<Any?>>, index: Int, nonClosed: AtomicInteger, resultChannel: Channel<IndexedValue<Any?>>) {
    try {
        flows[index].collect(IndexedFlowCollector(resultChannel, index))
    } finally {
        // 最后一个结束的流负责关闭结果通道
        if (nonClosed.decrementAndGet() == 0) {
            resultChannel.close()
        }
    }
}
