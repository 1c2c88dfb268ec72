/*
 * Holds one message's role and content, with a timestamp that may be null.
 */
package uniffi.memory_uniffi

data class Message (
    var `role`: kotlin.String, 
    var `content`: kotlin.String, 
    var `timestamp`: kotlin.Long?
) {
    
    companion object
}
