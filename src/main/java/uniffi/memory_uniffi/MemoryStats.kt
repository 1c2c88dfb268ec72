package uniffi.memory_uniffi

/**
 * dbSizeBytes is ULong, so sizes above Long.MAX_VALUE still fit.
 */
data class MemoryStats (
    var `totalNodes`: kotlin.UInt, 
    var `entityCount`: kotlin.UInt, 
    var `eventCount`: kotlin.UInt, 
    var `conceptCount`: kotlin.UInt, 
    var `edgeCount`: kotlin.UInt, 
    var `dbSizeBytes`: kotlin.ULong
) {
    
    companion object
}
