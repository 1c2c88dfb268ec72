package uniffi.memory_uniffi

data class SaveResult (
    var `nodesSaved`: kotlin.UInt,
    var `edgesSaved`: kotlin.UInt,
    var `nodesEmbedded`: kotlin.UInt,
    var `embeddingError`: kotlin.String?,
    var `embeddingTokenUsage`: EmbeddingTokenUsage
) {
    /**
     * Empty so extension functions can be attached to SaveResult.Companion.
     */
    companion object
}
