/*
 * Supplies default bodies that route a RustBuffer-typed converter's lift and lower to its
 * RustBuffer forms, which in turn use FfiConverter's shared helpers.
 */
package uniffi.memory_uniffi;

/**
 * A converter whose FFI form is a RustBuffer: lift and lower are the RustBuffer forms.
 */
public interface FfiConverterRustBuffer<KotlinType> extends FfiConverter<KotlinType, RustBuffer.ByValue> {

    final class DefaultImpls {
        private DefaultImpls() {
        }

        /**
         * Lifting frees the buffer, so a buffer must be lifted only once.
         */
        public static <K> K lift(FfiConverterRustBuffer<K> converter, RustBuffer.ByValue value) {
            return converter.liftFromRustBuffer(value);
        }

        public static <K> RustBuffer.ByValue lower(FfiConverterRustBuffer<K> converter, K value) {
            return converter.lowerIntoRustBuffer(value);
        }

        public static <K> K liftFromRustBuffer(FfiConverterRustBuffer<K> converter, RustBuffer.ByValue value) {
            return FfiConverter.DefaultImpls.liftFromRustBuffer(converter, value);
        }

        /**
         * Sizes the buffer by allocationSize and records the bytes actually written as its length.
         */
        public static <K> RustBuffer.ByValue lowerIntoRustBuffer(FfiConverterRustBuffer<K> converter, K value) {
            return FfiConverter.DefaultImpls.lowerIntoRustBuffer(converter, value);
        }
    }
}
