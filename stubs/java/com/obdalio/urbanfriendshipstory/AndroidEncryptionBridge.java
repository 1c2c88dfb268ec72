package com.obdalio.urbanfriendshipstory;

import java.io.IOException;

/**
 * Stand-in (stubs/) for the app's native archive decoder, a JNI library that is not rebuilt. It
 * decodes nothing: staging keeps no entry, so no path is ever in the ledger, and fetching one
 * fails. Only the members MainActivity calls.
 */
public final class AndroidEncryptionBridge {

    private AndroidEncryptionBridge() {
    }

    /** Takes the archive's files (names[i] with payloads[i]); the stand-in keeps none of them. */
    public static void stageLedger(String[] names, byte[][] payloads) {
    }

    public static boolean hasLedger(String path) {
        return false;
    }

    public static byte[] fetchLedger(String path) throws IOException {
        throw new IOException("no archive decoder in this build: " + path);
    }
}
