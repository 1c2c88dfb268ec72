package uniffi.memory_uniffi

/**
 * Unsigned counts: total, offset and limit can never be negative.
 */
data class ListNodesResult (
    var `nodes`: List<LightNode>, 
    var `total`: kotlin.UInt, 
    var `offset`: kotlin.UInt, 
    var `limit`: kotlin.UInt
) {
    
    companion object
}
