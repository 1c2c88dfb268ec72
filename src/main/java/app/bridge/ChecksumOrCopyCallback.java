/*
 * Packs two unrelated two-argument callbacks into one Kotlin Function2, where the label fixed at
 * construction picks the branch on every invoke and the payload is the object that branch writes
 * into. The hashing branch reads a File in chunks, formats its MD5 as 32 hex digits and records it
 * in the shared JSONObject. The other branch logs the outcome and hands a path string to a
 * suspended caller. Both branches return Unit, and any Throwable, checked or not, leaves invoke
 * unwrapped.
 */
package app.bridge;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Locale;

import java.math.BigInteger;

import kotlin.Unit;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlinx.coroutines.CancellableContinuation;
import org.json.JSONObject;

/**
 * One class, two behaviours chosen by label. Label 0 hashes a file into a JSONObject payload. Any
 * other label resumes a CancellableContinuation payload with a copy result.
 */
public final class ChecksumOrCopyCallback extends Lambda<Object> implements Function2<Object, Object, Object> {
    /**
     * The payload's runtime type has to match the label, or invoke fails with a
     * ClassCastException.
     */
    public final int label;
    public final Object payload;

    public ChecksumOrCopyCallback(int label, Object payload) {
        super(2);
        this.label = label;
        this.payload = payload;
    }

    @Override
    public final Object invoke(Object first, Object second) {
        try {
            Unit unit = Unit.INSTANCE;
            switch (this.label) {
                case 0: {
                    // MD5 of the file, stored in the JSON object under its relative path
                    String relPath = (String) first;
                    File file = (File) second;
                    Intrinsics.checkNotNullParameter(relPath, "relPath");
                    Intrinsics.checkNotNullParameter(file, "file");
                    FileInputStream fileInputStream = new FileInputStream(file);
                    String md5;
                    try {
                        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                        // At most 8192 bytes are read per pass, and only the bytes actually read
                        // are fed to the digest. A 20000-byte file is digested as 8192, 8192 and
                        // 3616 bytes before read returns -1.
                        byte[] buffer = new byte[8192];
                        while (true) {
                            int read = fileInputStream.read(buffer);
                            if (read == -1) {
                                break;
                            }
                            messageDigest.update(buffer, 0, read);
                        }
                        byte[] digest = messageDigest.digest();
                        Intrinsics.checkNotNullExpressionValue(digest, "digest.digest()");
                        // BigInteger(1, ...) treats the digest as a positive number, and %032x
                        // pads it back to 32 digits. A digest whose first byte is 0x0a therefore
                        // still starts with "0a" instead of losing the leading zero.
                        String hex = String.format("%032x", new BigInteger(1, digest));
                        md5 = hex.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(md5, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    } catch (Throwable th) {
                        try {
                            throw th;
                        } finally {
                            CloseableKt.closeFinally(fileInputStream, th);
                        }
                    }
                    // The stream is closed before the hash is recorded. Putting a relPath that is
                    // already present replaces its earlier hash.
                    CloseableKt.closeFinally(fileInputStream, null);
                    ((JSONObject) this.payload).put(relPath, md5);
                    return unit;
                }
                default: {
                    // Model copy finished: resume the waiting call with the path, or "" on failure
                    boolean success = (Boolean) first;
                    String absPath = (String) second;
                    Intrinsics.checkNotNullParameter(absPath, "absPath");
                    FileLogger.INSTANCE.debug("LocalTTSEngine", "模型复制结果: success=" + success + ", path=" + absPath);
                    CancellableContinuation resumableCall = (CancellableContinuation) this.payload;
                    if (!success) {
                        absPath = "";
                    }
                    Intrinsics.checkNotNullParameter(resumableCall, "<this>");
                    // Only an active continuation is resumed, so a waiter that was cancelled or
                    // already resumed is skipped rather than resumed twice.
                    if (resumableCall.isActive()) {
                        resumableCall.resume(absPath, null);
                    }
                    return unit;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Casting to the inferred type parameter lets checked exceptions, such as an IOException from
     * the file read, escape invoke without being declared or wrapped.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
