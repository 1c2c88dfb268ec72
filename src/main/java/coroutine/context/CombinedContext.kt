/*
 * Stores a coroutine context as a left-leaning chain, where each node holds one element and the
 * context built before it. Lookups walk leftwards from the newest element, and fold visits the
 * oldest element first. minusKey rebuilds only the nodes in front of the removed one. Equality
 * compares element counts and then checks that every element of one side is found in the other.
 */
package coroutine.context

import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.CoroutineContext.Element as ContextElement
import kotlin.coroutines.CoroutineContext.Key as ContextKey
import kotlin.coroutines.EmptyCoroutineContext as EmptyContext
import java.io.Serializable

class CombinedContext(
    val element: ContextElement,
    val left: CoroutineContext
) : CoroutineContext, Serializable {
    override fun plus(context: CoroutineContext) = super.plus(context)

    /**
     * Folding left first gives oldest-to-newest order: for chain A then B, the result is
     * operation(operation(initial, A), B).
     */
    override fun <R> fold(initial: R, operation: (R, ContextElement) -> R): R = left.fold(initial, operation).let { operation(it, element) }

    override fun <E : ContextElement> get(key: ContextKey<E>): E? {
        var cur = this
        while(true) {
            // A loop replaces recursion here. The innermost left, which is not a CombinedContext,
            // answers the final lookup itself.
            cur.element[key]?.let { return it }
            val next = cur.left
            if(next !is CombinedContext) return next[key]
            cur = next
        }
    }

    override fun minusKey(key: ContextKey<*>): CoroutineContext =
        element[key]?.let { left }
            ?: left.minusKey(key).let {
                when {
                    it === left -> this
                    // When removal empties the left side, the remaining element stands alone
                    // instead of being wrapped.
                    it === EmptyContext -> element
                    else -> CombinedContext(element, it)
                }
            }

    private fun size(): Int {
        var cur = this
        // Counting starts at 2 because the last node holds its own element plus a left that is
        // itself an element.
        var size=2
        while(true) {
            val next=cur.left
            if(next is CombinedContext) cur=next else return size
            size++
        }
    }

    // true if every element of context is also found in this context
    private fun containAll(context: CombinedContext): Boolean {
        var cur = context
        while (true) {
            if (get(cur.element.key) != cur.element) return false
            val next = cur.left
            if (next !is CombinedContext) {
                // This cast expects the innermost left to be a single element.
                val last = next as ContextElement
                return get(last.key) == last
            }
            cur = next
        }
    }

    override fun equals(other: Any?): Boolean =
        this === other  || other is CombinedContext && size() == other.size() && other.containAll(this)

    override fun hashCode() = left.hashCode() + element.hashCode()

    override fun toString() =  "[" + fold("") { acc, el -> if (acc.isEmpty()) el.toString() else "$acc, $el" } + "]"
}
