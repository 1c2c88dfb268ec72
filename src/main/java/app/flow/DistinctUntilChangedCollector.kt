package app.flow

import app.common.Symbols
import kotlin.jvm.internal.Ref.ObjectRef
import kotlinx.coroutines.flow.FlowCollector

class DistinctUntilChangedCollector<T>(
    private val config: DistinctConfig<T>,
    private val state: ObjectRef<Any?>,
    private val downstream: FlowCollector<T>
) : FlowCollector<T> {
    override suspend fun emit(value: T) {
        val key = config.keySelector(value)
        val old = state.element
        // Symbols.UNSET marks that no key has been stored yet
        if (old !== Symbols.UNSET && config.areEquivalent(old, key)) return
        // Only the key is stored, so later values are compared by key, and a suppressed value
        // never replaces the stored key.
        state.element = key
        downstream.emit(value)
    }
}
