/*
 * Computes uppercase hex SHA-256 digests of the app's signing certificates and holds a one-element
 * set of expected digests for callers to compare against. For a single signer the certificates
 * come from the signing history, with the current signers as a fallback; with multiple signers the
 * current signers are used.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public abstract class SignatureDigests {
    /**
     * Entries use the same uppercase hex form that getSigningDigests produces, so they can be
     * matched with equals.
     */
    public static final Set trustedDigests = Collections.singleton("ECF75BB364E096C133BE1658A15D768FC6149E2BECF3AA859F15DA2651F92386");

    // SHA-256 digests of the certificates that signed this APK, duplicates removed
    public static List getSigningDigests(Context context) throws PackageManager.NameNotFoundException, IOException, NoSuchAlgorithmException {
        Signature[] apkContentsSigners;
        SigningInfo signingInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 134217728).signingInfo;
        // Missing signing info leaves the array null, which the empty check below turns into an
        // exception.
        if (signingInfo == null) {
            apkContentsSigners = null;
        } else if (!signingInfo.hasMultipleSigners()) {
            // With one signer, the whole certificate history is hashed so that earlier, rotated
            // keys are included. A null history falls back to the current signers.
            apkContentsSigners = signingInfo.getSigningCertificateHistory();
            if (apkContentsSigners == null) {
                apkContentsSigners = signingInfo.getApkContentsSigners();
            }
        } else {
            apkContentsSigners = signingInfo.getApkContentsSigners();
        }
        // Throws rather than returning an empty list, so callers never receive zero digests.
        if (apkContentsSigners == null || apkContentsSigners.length == 0) {
            throw new SecurityException("\u65e0\u6cd5\u83b7\u53d6APK\u7b7e\u540d");
        }
        MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
        ArrayList arrayList = new ArrayList(apkContentsSigners.length);
        for (Signature signature : apkContentsSigners) {
            // digest() resets the MessageDigest after each call, so one instance serves every
            // certificate in the loop.
            byte[] digest = messageDigest.digest(signature.toByteArray());
            StringBuilder hex = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                // %02X on a byte prints two uppercase digits, for example byte -1 becomes FF. Each
                // 32-byte SHA-256 digest therefore becomes a 64-character string.
                hex.append(String.format("%02X", b));
            }
            arrayList.add(hex.toString());
        }
        // LinkedHashSet drops repeated certificates while keeping the order in which they were
        // first seen.
        return new ArrayList(new LinkedHashSet(arrayList));
    }
}
