/*
 * Wraps a single embedding token usage value for a retrieval.
 */
package uniffi.memory_uniffi

data class RetrievalTokenUsage (
    var `embeddingUsage`: EmbeddingTokenUsage
) {
    companion object
}
