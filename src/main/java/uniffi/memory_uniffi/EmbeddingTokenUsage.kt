package uniffi.memory_uniffi

/**
 * Tokens the embedding service counted for one call.
 */
data class EmbeddingTokenUsage (
    var `promptTokens`: kotlin.Int,
    var `totalTokens`: kotlin.Int
) {
    companion object
}
