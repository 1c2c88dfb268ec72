/*
 * Errors from the native memory library, as one abstract checked exception with six final
 * subclasses: NotInitialized, plus five that each carry a msg string. ErrorHandler plugs into
 * uniffiCheckCallStatus. When a call's status reports an error, its lift decodes the status buffer
 * into a MemoryException through FfiConverterTypeMemoryError.
 */
package uniffi.memory_uniffi;

import kotlin.jvm.internal.DefaultConstructorMarker;

public abstract class MemoryException extends Exception {
    /**
     * Shared stateless handler instance to pass to any call that can fail with a MemoryException.
     */
    public static final ErrorHandler ErrorHandler = new ErrorHandler(null);

    private MemoryException() {
    }

    /**
     * Subclasses call this with null; the marker argument only separates it from the private
     * no-argument constructor.
     */
    public MemoryException(DefaultConstructorMarker defaultConstructorMarker) {
        this();
    }

    public static final class NotInitialized extends MemoryException {
        public NotInitialized() {
            super(null);
        }

        /**
         * NotInitialized carries no text, so its message is always the empty string.
         */
        @Override
        public String getMessage() {
            return "";
        }
    }

    public static final class StorageException extends MemoryException {
        private final String msg;

        public StorageException(String msg) {
            super(null);
            this.msg = msg;
        }

        /**
         * Each message-carrying subclass formats its message as "msg=" plus the text, so "disk
         * full" gives "msg=disk full" and a null msg gives "msg=null".
         */
        @Override
        public String getMessage() {
            return "msg=" + msg;
        }

        public final String getMsg() {
            return msg;
        }
    }

    public static final class RetrievalException extends MemoryException {
        private final String msg;

        public RetrievalException(String msg) {
            super(null);
            this.msg = msg;
        }

        @Override
        public String getMessage() {
            return "msg=" + msg;
        }

        public final String getMsg() {
            return msg;
        }
    }

    public static final class EmbeddingException extends MemoryException {
        private final String msg;

        public EmbeddingException(String msg) {
            super(null);
            this.msg = msg;
        }

        @Override
        public String getMessage() {
            return "msg=" + msg;
        }

        public final String getMsg() {
            return msg;
        }
    }

    public static final class InvalidInput extends MemoryException {
        private final String msg;

        public InvalidInput(String msg) {
            super(null);
            this.msg = msg;
        }

        @Override
        public String getMessage() {
            return "msg=" + msg;
        }

        public final String getMsg() {
            return msg;
        }
    }

    public static final class Unknown extends MemoryException {
        private final String msg;

        public Unknown(String msg) {
            super(null);
            this.msg = msg;
        }

        @Override
        public String getMessage() {
            return "msg=" + msg;
        }

        public final String getMsg() {
            return msg;
        }
    }

    public static final class ErrorHandler implements UniffiRustCallStatusErrorHandler<MemoryException> {
        public ErrorHandler(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private ErrorHandler() {
        }

        /**
         * Decoding the buffer is left entirely to FfiConverterTypeMemoryError.INSTANCE; this
         * handler adds nothing of its own.
         */
        @Override
        public MemoryException lift(RustBuffer.ByValue error_buf) {
            return FfiConverterTypeMemoryError.INSTANCE.lift(error_buf);
        }
    }
}
