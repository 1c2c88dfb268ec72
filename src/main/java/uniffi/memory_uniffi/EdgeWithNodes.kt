package uniffi.memory_uniffi

/**
 * One edge of a node, with the labels of the nodes at both ends.
 */
data class EdgeWithNodes (
    var `id`: kotlin.String,
    var `sourceId`: kotlin.String,
    var `targetId`: kotlin.String,
    var `sourceLabel`: kotlin.String,
    var `targetLabel`: kotlin.String,
    var `relation`: kotlin.String,
    var `weight`: kotlin.Float,
    var `createdAt`: kotlin.Long
) {
    companion object
}
