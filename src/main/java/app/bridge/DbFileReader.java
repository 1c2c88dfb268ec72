package app.bridge;

import android.util.Base64;

import java.io.File;

import common.CommonUtils;
import coroutine.context.Continuation;
import coroutine.impl.SuspendLambdaBase;
import coroutine.intrinsics.SuspendState;
import coroutine.scope.Scope;
import fileio.CoroutineUtils;
import functions.TwoArgFunction;
import json.JsonObject;
import security.Unit;
import text.StringUtils;

/**
 * Reads a file from a memory slot's database directory and hands it to a JS callback as Base64.
 */
public final class DbFileReader extends SuspendLambdaBase implements TwoArgFunction {

        public final AndroidMemoryManager $manager;

        public final int $slot;

        public final String $fileName;

        public final String $callbackName;

        /**
         * create copies all four captured values into each new instance, so every invocation reads
         * the same slot, name and callback.
         */
        public DbFileReader(AndroidMemoryManager manager, int slot, String fileName, String callbackName, Continuation completion) {
            super(2, completion);
            $manager = manager;
            $slot = slot;
            $fileName = fileName;
            $callbackName = callbackName;
        }

        @Override
        public final Continuation create(Object value, Continuation completion) {
            return new DbFileReader($manager, $slot, $fileName, $callbackName, completion);
        }

        @Override
        public final Object invoke(Object scope, Object completion) {
            return ((DbFileReader) create((Scope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
        }

        @Override
        public final Object invokeSuspend(Object result) {
            Unit unit = Unit.INSTANCE;
            AndroidMemoryManager manager = $manager;
            String callbackName = $callbackName;
            SuspendState suspended = SuspendState.COROUTINE_SUSPENDED;
            CommonUtils.throwOnFailure(result);
            try {
                boolean hasCallback = false;
                // The slot number is part of the directory name; slot 3 resolves to
                // memory_core_slot3.db under the files directory, which is used as a directory
                // holding the requested file.
                File dbDir = new File(manager.context.getFilesDir(), "memory_core_slot" + $slot + ".db");
                File file = new File(dbDir, $fileName);
                // Both paths are made canonical before any existence check, so ".." segments and
                // symbolic links are resolved first and a name cannot probe files outside the
                // directory.
                String canonicalPath = file.getCanonicalPath();
                String dbDirPath = dbDir.getCanonicalPath();
                // reject names that resolve outside the slot's database directory
                if (!StringUtils.startsWith(canonicalPath, dbDirPath, false)) {
                    // This goes to the catch below, so a rejected name reaches the callback as an
                    // ordinary error payload.
                    throw new SecurityException("非法路径: 超出数据库目录范围");
                } else if (!file.exists()) {
                    // An empty callback name means nothing is reported. The third evaluateCallback
                    // argument is false on every failure path and true only for file data.
                    if (callbackName.length() > 0) {
                        JsonObject json = new JsonObject();
                        json.putValue("文件不存在", "error");
                        String payload = json.toString();
                        manager.evaluateCallback(callbackName, payload, false);
                    }
                    return unit;
                } else {
                    // Flag 2 is Base64.NO_WRAP, so the whole file becomes a single line without
                    // line breaks. The file is read and encoded even when no callback was given.
                    String base64Str = Base64.encodeToString(CoroutineUtils.readBytes(file), 2);
                    if (callbackName.length() > 0) {
                        hasCallback = true;
                    }

                    if (hasCallback) {
                        manager.evaluateCallback(callbackName, base64Str, true);
                    }
                }
            } catch (Exception e) {
                FileLogger.INSTANCE.error("AndroidMemoryManager", "readDbFileAsync 失败", e);
                if (callbackName.length() > 0) {
                    JsonObject json = new JsonObject();
                    json.putValue(e.getMessage(), "error");
                    String payload = json.toString();
                    manager.evaluateCallback(callbackName, payload, false);
                }
            }

            return unit;
        }
    }
