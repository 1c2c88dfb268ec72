/*
 * Runs as a coroutine body that reads one file from a slot's database directory under the app's
 * files directory and hands its bytes, Base64-encoded, to a named JavaScript callback through the
 * manager. create copies the captured manager, slot, file name and callback name into a fresh
 * instance, invoke builds that instance and runs invokeSuspend at once, and respond does the work.
 * A path outside the directory, a missing file or a read failure is sent back as a JSON object
 * with an error field and a false flag. An empty callback name suppresses every reply.
 */
package app.bridge;

import kotlin.text.StringsKt;
import kotlin.io.FilesKt;
import android.util.Base64;

import java.io.File;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a file from a memory slot's database directory and hands it to a JS callback as Base64.
 */
public final class DbFileReader extends SuspendLambda implements Function2<Object, Object, Object> {

        public final AndroidMemoryManager manager;

        public final int slot;

        public final String fileName;

        public final String callbackName;

        public DbFileReader(AndroidMemoryManager manager, int slot, String fileName, String callbackName, Continuation completion) {
            // The arity 2 matches the two arguments that invoke receives: the coroutine scope and
            // the completion.
            super(2, completion);
            this.manager = manager;
            this.slot = slot;
            this.fileName = fileName;
            this.callbackName = callbackName;
        }

        @Override
        public final Continuation create(Object value, Continuation completion) {
            return new DbFileReader(this.manager, this.slot, this.fileName, this.callbackName, completion);
        }

        @Override
        public final Object invoke(Object scope, Object completion) {
            return ((DbFileReader) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            try {
                // JSONObject.put declares the checked JSONException, so respond's failure is
                // rethrown unchecked to keep the overridden signature.
                return respond(result);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }

        private Object respond(Object result) throws JSONException {
            Unit unit = Unit.INSTANCE;
            AndroidMemoryManager manager = this.manager;
            String callbackName = this.callbackName;
            Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
            // If the coroutine was resumed with a failure, this rethrows it before any file is
            // touched.
            ResultKt.throwOnFailure(result);
            try {
                boolean hasCallback = false;
                // For slot 3 this is files/memory_core_slot3.db, which is used as a directory even
                // though its name ends in .db.
                File dbDir = new File(manager.context.getFilesDir(), "memory_core_slot" + this.slot + ".db");
                File file = new File(dbDir, this.fileName);
                // Canonical paths resolve "." and ".." segments and symbolic links. A name such as
                // "../other" therefore ends up outside dbDirPath, and the check below can catch
                // it.
                String canonicalPath = file.getCanonicalPath();
                String dbDirPath = dbDir.getCanonicalPath();
                // reject names that resolve outside the slot's database directory
                if (!StringsKt.startsWith(canonicalPath, dbDirPath + File.separator, false)) {
                    // The trailing separator in the prefix stops a sibling such as
                    // memory_core_slot3.dbx from passing. It also rejects a name that resolves to
                    // the directory itself. The exception is caught below and reported to the
                    // callback as an error.
                    throw new SecurityException("非法路径: 超出数据库目录范围");
                } else if (!file.exists()) {
                    // A missing file is not treated as an exception. It gets its own error reply
                    // and returns early, without going through the logger.
                    if (callbackName.length() > 0) {
                        JSONObject json = new JSONObject();
                        json.put("error", "文件不存在");
                        String payload = json.toString();
                        manager.evaluateCallback(callbackName, payload, false);
                    }
                    return unit;
                } else {
                    // Base64.NO_WRAP makes the whole file a single line without line breaks.
                    // The file is read and encoded even when no callback was given.
                    String base64Str = Base64.encodeToString(FilesKt.readBytes(file), Base64.NO_WRAP);
                    if (callbackName.length() > 0) {
                        hasCallback = true;
                    }

                    if (hasCallback) {
                        // On success the payload is the raw Base64 text, not JSON, and the flag is
                        // true.
                        manager.evaluateCallback(callbackName, base64Str, true);
                    }
                }
            } catch (Exception e) {
                // This catches the path rejection, canonicalization errors and read errors alike.
                // If the message is null, Android's JSONObject.put drops the key, and the payload
                // becomes an empty object.
                FileLogger.INSTANCE.error("AndroidMemoryManager", "readDbFileAsync 失败", e);
                if (callbackName.length() > 0) {
                    JSONObject json = new JSONObject();
                    json.put("error", e.getMessage());
                    String payload = json.toString();
                    manager.evaluateCallback(callbackName, payload, false);
                }
            }

            return unit;
        }
    }
