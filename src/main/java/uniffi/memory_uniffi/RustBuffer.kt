/*
 * Mirrors a native buffer struct through JNA, whose capacity, length and data pointer must stay in
 * the declared field order. Allocation and release go through the native library, and each call's
 * status is checked right after it returns. Buffers can also be assembled from unsigned sizes or
 * read back as a byte view.
 */
package uniffi.memory_uniffi

import com.sun.jna.Pointer
import com.sun.jna.Structure
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * @suppress
 */
@kotlin.Suppress("NAME_SHADOWING")
@Structure.FieldOrder("capacity", "len", "data")
open class RustBuffer : Structure() {
    @JvmField var capacity: Long = 0
    @JvmField var len: Long = 0
    @JvmField var data: Pointer? = null

    class ByValue: RustBuffer(), Structure.ByValue
    class ByReference: RustBuffer(), Structure.ByReference

    fun asByteBuffer(): ByteBuffer? {
        // Only len bytes are wrapped, not capacity, and null comes back when no data pointer is
        // set; the view is set to big-endian order.
        return this.data?.getByteBuffer(0, this.len)?.also {
            it.order(ByteOrder.BIG_ENDIAN)
        }
    }

    companion object {
        fun alloc(size: Long = 0L): RustBuffer.ByValue {
            val handler = UniffiNullRustCallStatusErrorHandler.INSTANCE
            val status = UniffiRustCallStatus()
            val buf = UniffiLib.Companion.INSTANCE.getINSTANCE().ffi_memory_uniffi_rustbuffer_alloc(size, status)
            Memory_uniffiKt.uniffiCheckCallStatus(handler, status)
            // A null pointer is rejected even after a good status, so callers can rely on data
            // being set.
            if (buf.data == null) {
                throw RuntimeException("RustBuffer.alloc() returned null data pointer (size=$size)")
            }
            return buf
        }

        fun free(buf: RustBuffer.ByValue) {
            val handler = UniffiNullRustCallStatusErrorHandler.INSTANCE
            val status = UniffiRustCallStatus()
            UniffiLib.Companion.INSTANCE.getINSTANCE().ffi_memory_uniffi_rustbuffer_free(buf, status)
            Memory_uniffiKt.uniffiCheckCallStatus(handler, status)
        }

        internal fun create(capacity: ULong, len: ULong, data: Pointer?): RustBuffer.ByValue {
            var buf = RustBuffer.ByValue()
            // toLong keeps the bit pattern, so values above Long.MAX_VALUE turn negative.
            buf.capacity = capacity.toLong()
            buf.len = len.toLong()
            buf.data = data
            return buf
        }
    }

    @Suppress("UNUSED_PARAMETER")
    internal fun setValue(other: RustBuffer) {
        capacity = other.capacity
        len = other.len
        data = other.data
    }
}
