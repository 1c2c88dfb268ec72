/*
 * Bundles formatted context, a count, optional raw matches and token usage.
 */
package uniffi.memory_uniffi

data class QueryResult (
    var `formattedContext`: kotlin.String,
    var `count`: kotlin.Int,
    var `raw`: List<RetrievedMemory>?,
    var `retrievalTokenUsage`: RetrievalTokenUsage
) {
    companion object
}
