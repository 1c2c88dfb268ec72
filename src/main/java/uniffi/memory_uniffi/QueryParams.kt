/*
 * Holds a memory query's inputs; nullable fields may be left unset.
 */
package uniffi.memory_uniffi

data class QueryParams (
    var `userMessage`: kotlin.String,
    var `recentMessages`: List<Message>?,
    var `topK`: kotlin.Int?,
    var `includeRaw`: kotlin.Boolean?
) {
    companion object
}
