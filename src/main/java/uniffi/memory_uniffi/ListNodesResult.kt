/*
 * Groups a list of light nodes with the total, offset and limit values.
 */
package uniffi.memory_uniffi

data class ListNodesResult (
    var `nodes`: List<LightNode>, 
    var `total`: kotlin.Int, 
    var `offset`: kotlin.Int, 
    var `limit`: kotlin.Int
) {
    
    companion object
}
