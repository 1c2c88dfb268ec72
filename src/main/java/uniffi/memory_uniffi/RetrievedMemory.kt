/*
 * Describes one retrieved memory with type, relevance and similarity scores, plus optional timing
 * text.
 */
package uniffi.memory_uniffi

data class RetrievedMemory (
    var `content`: kotlin.String,
    var `memoryType`: kotlin.String,
    var `relevance`: kotlin.Float,
    var `similarity`: kotlin.Float,
    var `eventTime`: kotlin.String?,
    var `timeAgo`: kotlin.String?
) {
    companion object
}
