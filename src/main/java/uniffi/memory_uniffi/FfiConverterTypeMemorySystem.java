package uniffi.memory_uniffi;

import com.sun.jna.Pointer;

import java.nio.ByteBuffer;

/**
 * Converts MemorySystem objects to and from the native pointer behind them. In buffers the pointer
 * travels as a single 8-byte long.
 */
public final class FfiConverterTypeMemorySystem implements FfiConverter<MemorySystem, Pointer> {

    public static final FfiConverterTypeMemorySystem INSTANCE = new FfiConverterTypeMemorySystem();

    private FfiConverterTypeMemorySystem() {
    }

    /**
     * Lower a value into its native pointer.
     * @param value The value to lower.
     * @return A cloned pointer to the native object
     */
    @Override
    public Pointer lower(MemorySystem value) {
        // Hands out a clone rather than the pointer this object holds, so the handle passed across
        // is separate from the one the object keeps.
        return value.uniffiClonePointer();
    }

    /**
     * Determine the size required to fit the allocated buffer.
     * @param value The value to calculate the size for.
     * @return The required capacity for the buffer
     */
    @Override
    public long allocationSize(MemorySystem value) {
        // Always 8 bytes, because write emits exactly one long for the pointer, whatever the
        // object holds.
        return 8L;
    }

    /**
     * Lift a value from its native pointer.
     * @param value The pointer to lift
     * @return The lifted value
     */
    @Override
    public MemorySystem lift(Pointer value) {
        return new MemorySystem(value);
    }

    /**
     * Converts bytes from a rust allocated byte buffer to the value.
     * @param value The byte buffer to lift
     * @return The value
     */
    @Override
    public MemorySystem liftFromRustBuffer(RustBuffer.ByValue value) {
        return FfiConverter.DefaultImpls.liftFromRustBuffer(this, value);
    }

    /**
     * Lowers the value to a byte buffer.
     * @param system The value to lower
     * @return The allocated and lowered byte buffer
     */
    @Override
    public RustBuffer.ByValue lowerIntoRustBuffer(MemorySystem system) {
        return FfiConverter.DefaultImpls.lowerIntoRustBuffer(this, system);
    }

    /**
     * Read a value from a byte buffer, advancing its position.
     * @param buf The byte buffer to read from
     * @return The value read
     */
    @Override
    public MemorySystem read(ByteBuffer buf) {
        // Consumes exactly 8 bytes and wraps them in a new MemorySystem. This must stay in step
        // with write.
        return lift(new Pointer(buf.getLong()));
    }

    /**
     * Write the value into the allocated byte buffer.
     * @param value The value to write.
     * @param buf The byte buffer to write to.
     */
    @Override
    public void write(MemorySystem value, ByteBuffer buf) {
        // Stores the lowered pointer's address as a long, which is the 8 bytes counted by
        // allocationSize.
        buf.putLong(Pointer.nativeValue(lower(value)));
    }

}
