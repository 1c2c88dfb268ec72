/*
 * Counts saved nodes, edges and embedded nodes, with an optional embedding error and token usage.
 */
package uniffi.memory_uniffi

data class SaveResult (
    var `nodesSaved`: kotlin.Int,
    var `edgesSaved`: kotlin.Int,
    var `nodesEmbedded`: kotlin.Int,
    var `embeddingError`: kotlin.String?,
    var `embeddingTokenUsage`: EmbeddingTokenUsage
) {
    companion object
}
