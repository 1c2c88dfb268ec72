package app.bridge;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.util.Locale;

import androidx.lifecycle.TextEncoder;
import b3.CommonUtils;
import k5.Function2;
import l5.LambdaBase;
import q6.JsonObject;
import s5.ResumableCall;
import s5.ResumableCallImpl;
import s5.Unfinished;
import security.Unit;
import x4.ArrayUtils;
import y3.Intrinsics;

/**
 * One class, two behaviours chosen by label. Label 0 hashes a file into a JsonObject payload. Any
 * other label resumes a ResumableCall payload with a copy result.
 */
public final class ChecksumOrCopyCallback extends LambdaBase implements Function2 {
    public final int label;
    public final Object payload;

    public ChecksumOrCopyCallback(int i, Object obj) {
        super(2);
        this.label = i;
        this.payload = obj;
    }

    @Override // k5.Function2
    public final Object invoke(Object obj, Object obj2) {
        try {
            Unit unit = Unit.INSTANCE;
            switch (this.label) {
                case 0: {
                    // MD5 of the file, stored in the JSON object under its relative path
                    String str = (String) obj;
                    File file = (File) obj2;
                    Intrinsics.checkNotNullParameter(str, "relPath");
                    Intrinsics.checkNotNullParameter(file, "file");
                    FileInputStream fileInputStream = new FileInputStream(file);
                    String lowerCase;
                    try {
                        MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                        // Reads in 8192-byte chunks, so the file is never held in memory whole.
                        byte[] bArr = new byte[8192];
                        while (true) {
                            int i = fileInputStream.read(bArr);
                            if (i == -1) {
                                break;
                            }
                            messageDigest.update(bArr, 0, i);
                        }
                        byte[] bArrDigest = messageDigest.digest();
                        Intrinsics.checkNotNullExpressionValue(bArrDigest, "digest.digest()");
                        String strHexify = ArrayUtils.joinBytes(bArrDigest, TextEncoder.HEX_DIGITS);
                        // Locale.ROOT keeps the hex digits the same on every device locale.
                        lowerCase = strHexify.toLowerCase(Locale.ROOT);
                        Intrinsics.checkNotNullExpressionValue(lowerCase, "this as java.lang.String).toLowerCase(Locale.ROOT)");
                    } catch (Throwable th) {
                        // The stream is closed on failure as well, then the original error is
                        // rethrown.
                        try {
                            throw th;
                        } finally {
                            CommonUtils.closeFinally(fileInputStream, th);
                        }
                    }
                    CommonUtils.closeFinally(fileInputStream, null);
                    ((JsonObject) this.payload).putValue(lowerCase, str);
                    return unit;
                }
                default: {
                    // Model copy finished: resume the waiting call with the path, or "" on failure
                    boolean booleanValue = (Boolean) obj;
                    String str = (String) obj2;
                    Intrinsics.checkNotNullParameter(str, "absPath");
                    FileLogger.INSTANCE.debug("LocalTTSEngine", "模型复制结果: success=" + booleanValue + ", path=" + str);
                    ResumableCall resumableCall = (ResumableCall) this.payload;
                    // Failure resumes the call with "" rather than an exception. The waiting side
                    // must treat an empty path as a failed copy.
                    if (!booleanValue) {
                        str = "";
                    }
                    Intrinsics.checkNotNullParameter(resumableCall, "<this>");
                    ResumableCallImpl resumableCallImpl = (ResumableCallImpl) resumableCall;
                    // Resumes only while the call is still unfinished, so a cancelled or already
                    // resumed call is left alone.
                    if (ResumableCallImpl.STATE.get(resumableCallImpl) instanceof Unfinished) {
                        resumableCallImpl.resumeValue(str, TextEncoder.ON_CANCEL);
                    }
                    return unit;
                }
            }
        } catch (Throwable th) {
            throw rethrow(th);
        }
    }

    /**
     * Throws the checked exceptions from hashing and file reading, such as IOException, unchanged
     * through invoke, without declaring or wrapping them.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable th) throws T {
        throw (T) th;
    }
}
