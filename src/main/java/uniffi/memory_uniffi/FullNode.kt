/*
 * Holds a full node record. As a data class, its equals and hashCode compare every field,
 * including each float of the embedding list.
 */
package uniffi.memory_uniffi

data class FullNode (
    var `id`: kotlin.String, 
    var `content`: kotlin.String, 
    var `nodeType`: kotlin.String, 
    var `importance`: kotlin.Float, 
    var `eventTime`: kotlin.String?, 
    var `createdAt`: kotlin.Long, 
    var `updatedAt`: kotlin.Long, 
    var `accessCount`: kotlin.Int, 
    var `embedding`: List<kotlin.Float>, 
    var `dataJson`: kotlin.String
) {
    
    companion object
}
