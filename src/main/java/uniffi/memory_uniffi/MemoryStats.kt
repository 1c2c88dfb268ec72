/*
 * Holds counts of nodes, entities, events, concepts and edges, plus the database size in bytes as
 * a Long.
 */
package uniffi.memory_uniffi

data class MemoryStats (
    var `totalNodes`: kotlin.Int, 
    var `entityCount`: kotlin.Int, 
    var `eventCount`: kotlin.Int, 
    var `conceptCount`: kotlin.Int, 
    var `edgeCount`: kotlin.Int, 
    var `dbSizeBytes`: kotlin.Long
) {
    
    companion object
}
