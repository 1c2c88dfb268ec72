/*
 * Holds a reduced node record, without the access count, update time, embedding or JSON data.
 */
package uniffi.memory_uniffi

data class LightNode (
    var `id`: kotlin.String, 
    var `nodeType`: kotlin.String, 
    var `content`: kotlin.String, 
    var `importance`: kotlin.Float, 
    var `eventTime`: kotlin.String?, 
    var `createdAt`: kotlin.Long
) {
    
    companion object
}
