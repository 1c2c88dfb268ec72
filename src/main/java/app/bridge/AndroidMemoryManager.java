/*
 * Bridges WebView JavaScript to a Rust-backed memory store and to per-slot database files. Almost
 * every async entry point returns at once after launching a coroutine on an IO scope under a
 * supervisor job, and the result goes back through evaluateCallback. That method posts a resolve
 * or reject script, keyed by callbackId, to the main thread. The MemorySystem is created lazily by
 * initSystemIfNeeded, which needs switchSlotAsync to have set currentSlot to 1 or more first.
 * Before opening that slot's database it runs the legacy migration and the slot-file recovery. The
 * auth token is shared state: it is applied to a live system at once and to a system created
 * later.
 */
package app.bridge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.RandomAccess;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.SupervisorKt;
import files.FileHelpers;
import files.PathSegments;
import org.json.JSONException;
import org.json.JSONObject;
import slots.SlotFileNames;
import app.dispatch.TaskDispatcher;
import uniffi.memory_uniffi.MemorySystem;
import uniffi.memory_uniffi.Memory_uniffiKt;

/**
 * Rust 记忆系统的 Android 接口层。
 * 通过 @JavascriptInterface 暴露给 WebView JavaScript 使用。
 *
 * 异步设计：所有操作均立即返回，后台协程完成后通过 JS 回调 {callbackId} 返回结果。
 */
public final class AndroidMemoryManager {

    /**
     * Stays null until initSystemIfNeeded builds and initializes a system. It is written only
     * while the manager's monitor is held, and volatile lets coroutines on other threads read it
     * without the lock.
     */
    public volatile MemorySystem system;
    /**
     * Null means no token, because setAuthToken turns an empty string into null. It is read both
     * when a system is created and by getEmbeddingMode.
     */
    public volatile String authToken;
    // 用于在协程中回调 JS 的 WebView 引用
    public WeakReference<WebView> webViewRef;
    public final Context context;
    /**
     * parseSlot falls back to this value, and the slot-file APIs use it directly when their
     * callbackId argument is empty.
     */
    public volatile int currentSlot = -1; // 由 JS 通过 switchSlotAsync 设置，-1 表示未设置（禁止 Rust 初始化）
    /**
     * A supervisor job lets one failed coroutine end without cancelling the other requests running
     * in this scope.
     */
    public final CompletableJob job = SupervisorKt.SupervisorJob(null);
    public final CoroutineScope scope = CoroutineScopeKt.CoroutineScope(Dispatchers.getIO().plus(job));
    /**
     * Callback scripts are posted here because WebView methods have to be called on the main
     * thread, while the coroutines run on IO threads.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AndroidMemoryManager(Context context) {
        this.context = context;

        // Catching Throwable rather than Exception is required, because a missing native library
        // shows up as UnsatisfiedLinkError, which is an Error.
        try {
            // 显式初始化 Rust 运行时，捕获可能的 UnsatisfiedLinkError
            Memory_uniffiKt.initRuntime();
        } catch (Throwable e) {
            // 只记录日志，不崩溃
            FileLogger.error("AndroidMemoryManager", "Rust 运行时初始化失败: " + e.getMessage(), null);
        }

    }

    /**
     * 首次访问时初始化当前槽位的 Rust 记忆系统（已初始化则跳过）。
     * 当前槽位未设置时抛出 IllegalStateException。
     */
    public static final void initSystemIfNeeded(AndroidMemoryManager manager) {
        // Holding the manager's lock makes the null check and the assignment below one step, so
        // coroutines that race here create at most one MemorySystem.
        synchronized (manager) {
            if (manager.system == null) {
                // Both -1 (never set) and 0 are rejected, so no database file is ever opened for
                // an invalid slot.
                if (manager.currentSlot < 1) {
                    throw new IllegalStateException("AndroidMemoryManager: 槽位未设置（currentSlot="
                            + manager.currentSlot
                            + "），禁止初始化。请先通过 switchSlotAsync 推送 JS 当前槽位。");
                }
                // Both steps rename or delete files on disk, so they must finish before Rust opens
                // the slot database. For example, a legacy memory_core.db becomes slot 1's file
                // before slot 1 is opened.
                manager.migrateLegacyDatabase();
                manager.recoverSlotFiles();
                String dbName = SlotFileNames.forSlot(manager.currentSlot);
                String absolutePath = new File(manager.context.getFilesDir(), dbName).getAbsolutePath();
                FileLogger.info("AndroidMemoryManager",
                        "初始化 Rust 记忆系统，数据库: " + absolutePath + " (slot" + manager.currentSlot + ")");
                MemorySystem memorySystem = new MemorySystem(absolutePath);
                // The field is set only after initialize returns. If initialize throws, system
                // stays null and the next caller tries again from the start.
                memorySystem.initialize();
                // The stored token is applied before the system is published, so no caller ever
                // sees a system that is missing a token set earlier.
                String token = manager.authToken;
                if (token != null && token.length() > 0) {
                    memorySystem.setAuthToken(token);
                }
                manager.system = memorySystem;
                FileLogger.info("AndroidMemoryManager",
                        "Rust 记忆系统初始化完成 (slot" + manager.currentSlot + ")");
            }
        }
    }

    /**
     * 执行 JS 回调：在主线程执行回调脚本
     */
    public final void evaluateCallback(String callbackId, String jsonData, boolean isSuccess) {
        // The WebView is held weakly, so it may already be gone. In that case the result is only
        // logged and never reaches JavaScript.
        WebView webView = webViewRef != null ? webViewRef.get() : null;
        if (webView == null) {
            FileLogger.warn("AndroidMemoryManager", "WebView 已被回收，无法执行回调: " + callbackId, null);
            return;
        }
        // 转义回调 ID 与 JSON 字符串以嵌入 JS 单引号字符串
        String escapedId = escapeJsString(callbackId);
        String escaped = escapeJsString(jsonData);
        String code = isSuccess
            ? "window.AndroidMemoryCallback && window.AndroidMemoryCallback.resolve('" + escapedId + "', '" + escaped + "')"
            : "window.AndroidMemoryCallback && window.AndroidMemoryCallback.reject('" + escapedId + "', '" + escaped + "')";
        // The script is only posted here and runs later on the main thread, so this method never
        // blocks the calling coroutine.
        mainHandler.post(new TaskDispatcher(webView, 10, code));
    }

    /** Starts a job on the manager's scope (Dispatchers.IO), as launch(scope) { ... } does. */
    private void launch(Function2<? super CoroutineScope, ? super kotlin.coroutines.Continuation<? super Unit>, ?> block) {
        BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, block);
    }

    /**
     * Backslashes are replaced first, so the backslashes added by later replacements are not
     * doubled; for example, it's becomes it\'s. U+2028 and U+2029 count as line terminators in JS
     * string literals, so they are escaped as well. Double quotes are left alone because the
     * literal is single-quoted.
     */
    private static String escapeJsString(String value) {
        return value
            .replace("\\", "\\\\")
            .replace("'", "\\'")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
            .replace("\u2028", "\\u2028")
            .replace("\u2029", "\\u2029");
    }

    /**
     * 设置认证 Token（空字符串表示清除）
     * 设置后使用服务端 embedding，未设置时回落到 SiliconFlow
     */
    @JavascriptInterface
    public final void setAuthToken(String token) {
        // An empty or null token is stored as null, so every later check only needs to test for
        // null.
        authToken = token != null && token.length() > 0 ? token : null;
        MemorySystem sys = system;
        if (sys != null) {
            // A live system receives an empty string to clear its token, because the null stored
            // here is not passed through to it.
            sys.setAuthToken(authToken != null ? authToken : "");
        }
        FileLogger.info("AndroidMemoryManager", "Auth token 已" + (authToken != null ? "设置（服务端 embedding）" : "清除（回落 SiliconFlow）"));
    }

    /**
     * 切换当前槽位（异步，立即返回）
     */
    @JavascriptInterface
    public final void switchSlotAsync(String slotId, String callbackId) {
        launch(new SwitchSlotCoroutine(this, slotId, callbackId, null));
    }

    /**
     * 返回当前 Embedding 模式信息（JS 调用，同步只读操作）
     * 返回 JSON: { mode: "server"|"siliconflow", hasToken: boolean }
     */
    @JavascriptInterface
    public final String getEmbeddingMode() throws JSONException {
        JSONObject json = new JSONObject();
        // The mode depends only on whether a non-empty token is stored, and hasToken is always the
        // opposite of the siliconflow mode.
        json.put("mode", authToken == null || authToken.length() == 0
            ? "siliconflow"
            : "server");
        json.put("hasToken", authToken != null && authToken.length() > 0);
        return json.toString();
    }

    /**
     * 删除记忆
     */
    @JavascriptInterface
    public final void deleteMemoryAsync(String memoryId, String callbackId) {
        launch(new DeleteMemoryCoroutine(this, memoryId, callbackId, null));
    }

    /**
     * 搜索记忆（异步，通过 promise 风格回调返回结果）
     * 调用时立即返回，完成后通过 JS 回调 {callbackId} 返回结果。
     */
    @JavascriptInterface
    public final void searchMemoriesAsync(String query, String optionsJson,
                                     String callbackId) {
        launch(new SearchMemoriesTask(this, optionsJson, query, callbackId, null));
    }

    /**
     * 获取所有记忆（异步）
     */
    @JavascriptInterface
    public final void getAllMemoriesAsync(String optionsJson, String callbackId) {
        // Listing everything is a search with an empty query that passes the caller's options
        // through unchanged.
        searchMemoriesAsync("", optionsJson, callbackId);
    }

    /**
     * 按 ID 获取记忆（异步）—— 保留 callback 签名
     */
    @JavascriptInterface
    public final void getMemoryAsync(String memoryId, String callbackId) {
        // No lookup happens here. A non-empty callbackId is resolved at once with the JSON literal
        // null, and an empty one gets no callback.
        if (callbackId.length() > 0) evaluateCallback(callbackId, "null", true);
    }

    // ============================================================
    // 异步写入 API（callbackId 回调）
    // ============================================================

    /**
     * 添加记忆（异步，立即返回）
     * 完成后回调 {callbackId}
     */
    @JavascriptInterface
    public final void addMemoryAsync(String content, String optionsJson,
                                String callbackId) {
        launch(new AddMemoryJob(this, content, callbackId, null));
    }

    /**
     * 添加事实（异步，立即返回）
     */
    @JavascriptInterface
    public final void saveFactAsync(String content, String optionsJson,
                               String callbackId) {
        launch(new SaveFactTask(this, content, callbackId, null));
    }

    /**
     * 清空所有记忆（异步，立即返回）
     */
    @JavascriptInterface
    public final void clearAllAsync(String callbackId) {
        launch(new ClearAllMemoryJob(this, callbackId, null));
    }

    @JavascriptInterface
    public final void getStatsAsync(String callbackId) {
        launch(new GetStatsTask(this, callbackId, null));
    }

    /**
     * 重建记忆系统（异步，立即返回）
     */
    @JavascriptInterface
    public final void reinitializeAsync(String callbackId) {
        launch(new MemoryReinitializer(this, callbackId, null));
    }

    /** 解析 slot ID，无效时回落到当前槽位 */
    public final int parseSlot(String slotStr) {
        // For example, "3" gives 3. But "0", "-2", "abc" and null all give currentSlot, which may
        // itself be -1.
        Integer parsed = slotStr != null ? StringsKt.toIntOrNull(slotStr) : null;
        return parsed != null && parsed > 0 ? parsed : currentSlot;
    }

    /**
     * 旧版记忆库一次性迁移：将 memory_core.db 重命名为槽位 1 的数据库文件。
     *
     * 在 [#initSystemIfNeeded]（Rust 系统首次初始化前）调用。
     * 条件：旧文件存在 AND slot1 目标文件不存在（避免重复迁移）。
     * 失败只记录日志，不阻塞正常流程。
     */
    public final void migrateLegacyDatabase() {
        android.content.Context ctx = context;
        try {
            java.io.File legacyDb = new java.io.File(ctx.getFilesDir(), "memory_core.db");
            java.io.File slot1Db = new java.io.File(ctx.getFilesDir(), SlotFileNames.forSlot(1));

            // Migration happens only when the slot 1 file is absent, so an existing slot 1
            // database is never overwritten, and a second run does nothing.
            if (legacyDb.exists() && !slot1Db.exists()) {
                FileLogger.info("AndroidMemoryManager", "检测到旧版记忆库 memory_core.db，迁移为 " + slot1Db.getName());
                legacyDb.renameTo(slot1Db);
                FileLogger.info("AndroidMemoryManager", "旧版记忆库迁移完成");
            }
        } catch (Exception e) {
            FileLogger.error("AndroidMemoryManager", "旧版记忆库迁移失败", e);
        }
    }

    /**
     * 启动清理（槽位 1..10）：删除残留的 .staging；
     * 存在 .backup 时，若正式文件缺失则用 backup 恢复，否则删除 backup。
     * 出现异常时记录日志并停止处理后续槽位。
     */
    public final void recoverSlotFiles() {
        Context ctx = this.context;
        // Only slots 1 through 10 are checked. Files for any higher slot are never recovered or
        // cleaned here.
        for (int slot = 1; slot < 11; slot++) {
            try {
                File live = new File(ctx.getFilesDir(), SlotFileNames.forSlot(slot));
                File staging = new File(ctx.getFilesDir(), SlotFileNames.forSlot(slot) + ".staging");
                File backup = new File(ctx.getFilesDir(), SlotFileNames.forSlot(slot) + ".backup");
                // A leftover staging file is always deleted, never promoted. Only the backup can
                // restore the live file.
                if (staging.exists()) {
                    FileHelpers.deleteRecursively(staging);
                    FileLogger.info("AndroidMemoryManager", "启动清理: 删除残留 staging (slot" + slot + ")");
                }
                // If the live file is missing, the backup becomes the live file; if both exist,
                // the backup is treated as stale and deleted.
                if (backup.exists()) {
                    if (!live.exists()) {
                        backup.renameTo(live);
                        FileLogger.info("AndroidMemoryManager", "启动恢复: backup → live (slot" + slot + ")");
                    } else {
                        FileHelpers.deleteRecursively(backup);
                        FileLogger.info("AndroidMemoryManager", "启动清理: 删除残留 backup (slot" + slot + ")");
                    }
                }
            } catch (Exception e) {
                FileLogger.error("AndroidMemoryManager", "清理 staging 目录失败", e);
                // The loop stops at the first slot that fails, so the slots after it are skipped
                // until the next initialization.
                break;
            }
        }
    }

    /**
     * 递归遍历 dir，把每个文件相对 baseDir 的路径（统一以 / 分隔）连同文件本身交给 visitor。
     */
    public static void collectFiles(File baseDir, File dir, Function2<? super String, ? super File, ?> visitor) {
        // listFiles returns null when dir is not a directory or cannot be read, and this method
        // then visits nothing.
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            // Directories are never passed to the visitor themselves. Recursion keeps the same
            // baseDir, so every path stays relative to the top directory.
            if (child.isDirectory()) {
                collectFiles(baseDir, child, visitor);
                continue;
            }
            // Builds child's path relative to baseDir. For example, base segments [data, files, s]
            // and child segments [data, files, s, a, b.txt] share 3 segments; no ".." is added and
            // no separator either (common equals baseCount), and the result is a/b.txt.
            PathSegments childParts = FileHelpers.normalize(FileHelpers.toPathComponents(child));
            PathSegments baseParts = FileHelpers.normalize(FileHelpers.toPathComponents(baseDir));
            // child 相对 baseDir 的路径；根不同或 base 中残留 ".." 时为 null
            String relative = null;
            if (Intrinsics.areEqual(childParts.root, baseParts.root)) {
                List baseSegments = baseParts.segments;
                int baseCount = baseSegments.size();
                List childSegments = childParts.segments;
                int childCount = childSegments.size();
                int limit = Math.min(childCount, baseCount);
                int common = 0;
                while (common < limit && Intrinsics.areEqual(childSegments.get(common), baseSegments.get(common))) {
                    common++;
                }
                StringBuilder builder = new StringBuilder();
                boolean resolvable = true;
                // Adds one ".." for each base segment past the shared prefix. For example, base
                // /x/y and child /x/z/f share 1 segment, which gives .. then a separator, then
                // z/f, so the result is ../z/f.
                for (int j = baseCount - 1; j >= common; j--) {
                    // A ".." left in the base after normalization cannot be undone by adding more
                    // "..", so relative stays null and the child is reported as having a different
                    // root.
                    if (Intrinsics.areEqual(((File) baseSegments.get(j)).getName(), "..")) {
                        resolvable = false;
                        break;
                    }
                    builder.append("..");
                    if (j != common) {
                        builder.append(File.separatorChar);
                    }
                }
                if (resolvable) {
                    if (common < childCount) {
                        if (common < baseCount) {
                            builder.append(File.separatorChar);
                        }
                        if (common < 0) {
                            throw new IllegalArgumentException("Requested element count " + common
                                    + " is less than zero.");
                        }
                        // child 中去掉公共前缀后剩余的路径段
                        List remaining;
                        // The child segments after the shared prefix are copied by index when the
                        // list allows random access, and through an iterator otherwise.
                        if (common == 0) {
                            remaining = CollectionsKt.toList(childSegments);
                        } else {
                            int restCount = childSegments.size() - common;
                            if (restCount <= 0) {
                                remaining = CollectionsKt.emptyList();
                            } else if (restCount == 1) {
                                remaining = CollectionsKt.listOf(CollectionsKt.last(childSegments));
                            } else {
                                ArrayList copy = new ArrayList<>(restCount);
                                if (childSegments instanceof RandomAccess) {
                                    int total = childSegments.size();
                                    for (int k = common; k < total; k++) {
                                        copy.add(childSegments.get(k));
                                    }
                                } else {
                                    Iterator iterator = childSegments.listIterator(common);
                                    while (iterator.hasNext()) {
                                        copy.add(iterator.next());
                                    }
                                }
                                remaining = copy;
                            }
                        }
                        CollectionsKt.joinTo(remaining, builder, File.separator, "", "", -1, "...", null);
                    }
                    relative = builder.toString();
                }
            }
            // Reached when the roots differ or the base contains "..". The exception ends the
            // whole walk, including any sibling files not yet visited.
            if (relative == null) {
                throw new IllegalArgumentException("this and base files have different roots: " + child + " and " + baseDir + ".");
            }
            String path = new File(relative).getPath();
            // Separators are changed to '/', so the visitor gets the same key format on every
            // platform.
            visitor.invoke(path.replace('\\', '/'), child);
        }
    }

    /** 从 URL 获取数据（异步，带 callbackId） */
    @JavascriptInterface
    public final void getFromUrlAsync(String url, String callbackId) {
        UrlFetchTask task = new UrlFetchTask(this, url, callbackId);
        // The task's blocking run call is wrapped in a coroutine body, so it runs on an IO thread
        // instead of the JavaScript bridge thread.
        launch((scope, continuation) -> { task.run(); return Unit.INSTANCE; });
    }

    /** 上传 Base64 数据到 URL（异步，带 callbackId）
     * @param putUrl 上传地址
     * @param base64Data Base64 编码的文件数据
     * @param contentType 内容类型 MIME
     * @param callbackId JS 回调 ID
     */
    @JavascriptInterface
    public final void putToUrlAsync(String putUrl, String base64Data, String contentType, String callbackId) {
        // The task's constructor takes these values in the reverse order of this method's
        // parameters.
        UrlUploadTask task = new UrlUploadTask(callbackId, contentType, base64Data, putUrl, this);
        launch((scope, continuation) -> { task.run(); return Unit.INSTANCE; });
    }

    /** 删除指定槽位的数据库文件（异步，带 callbackId） */
    @JavascriptInterface
    public final void deleteSlotDatabaseAsync(String slotId, String callbackId) {
        launch(new DeleteSlotTask(this, slotId, callbackId, null));
    }

    // ============================================================
    // 槽位文件 API（异步）
    // callbackId 为空时，slotStr 作为 callbackId，槽位取当前槽位
    // ============================================================

    /** 暂存文件写入（指定 slot） */
    @JavascriptInterface
    public final void writeStagingFileAsync(String relPath, String base64Data,
                                       String slotStr, String callbackId) {
        // With a non-empty callbackId, slotStr is parsed as the slot. With an empty one, slotStr
        // is the callback id and the slot is currentSlot. For example, ("2", "cb7") gives slot 2,
        // and ("cb7", "") gives currentSlot with callback cb7.
        Pair slotAndCallback;
        if (callbackId.length() > 0) {
            slotAndCallback = new Pair(parseSlot(slotStr), callbackId);
        } else {
            slotAndCallback = new Pair(currentSlot, slotStr);
        }
        int slot = ((Number) slotAndCallback.getFirst()).intValue();
        String cb = (String) slotAndCallback.getSecond();
        launch(new WriteStagingFileCoroutine(this, slot, relPath, base64Data, cb, null));
    }

    /** 提交暂存文件（staging → db，指定 slot） */
    @JavascriptInterface
    public final void commitStagingAsync(String slotStr, String callbackId) {
        // The same two-way resolution as the staging write: an empty callbackId turns slotStr into
        // the callback id and uses currentSlot.
        Pair slotAndCallback;
        if (callbackId.length() > 0) {
            slotAndCallback = new Pair(parseSlot(slotStr), callbackId);
        } else {
            slotAndCallback = new Pair(currentSlot, slotStr);
        }
        int slot = ((Number) slotAndCallback.getFirst()).intValue();
        String cb = (String) slotAndCallback.getSecond();
        launch(new CommitStagingCoroutine(this, slot, cb, null));
    }

    /** 清理暂存文件（指定 slot） */
    @JavascriptInterface
    public final void cleanupStagingAsync(String slotStr, String callbackId) {
        // The slot and callback are resolved by the same rule as the other slot-file calls, before
        // the cleanup is launched.
        Pair slotAndCallback;
        if (callbackId.length() > 0) {
            slotAndCallback = new Pair(parseSlot(slotStr), callbackId);
        } else {
            slotAndCallback = new Pair(currentSlot, slotStr);
        }
        int slot = ((Number) slotAndCallback.getFirst()).intValue();
        String cb = (String) slotAndCallback.getSecond();
        launch(new StagingCleanupJob(this, slot, cb, null));
    }

    /** 写入活跃文件（指定 slot） */
    @JavascriptInterface
    public final void writeDbFileAsync(String relPath, String base64Data,
                                  String slotStr, String callbackId) {
        // The slot and callback are resolved the same way; an unparsable slotStr falls back to
        // currentSlot through parseSlot.
        Pair slotAndCallback;
        if (callbackId.length() > 0) {
            slotAndCallback = new Pair(parseSlot(slotStr), callbackId);
        } else {
            slotAndCallback = new Pair(currentSlot, slotStr);
        }
        int slot = ((Number) slotAndCallback.getFirst()).intValue();
        String cb = (String) slotAndCallback.getSecond();
        launch(new WriteDbFileCoroutine(this, slot, relPath, base64Data, cb, null));
    }

    /** 读取槽位文件（智能参数解析） */
    @JavascriptInterface
    public final void readDbFileAsync(String relPath, String slotStr,
                                 String callbackId) {
        // The slot and callback are resolved the same way, so a two-argument call from JS reads
        // from the current slot.
        Pair slotAndCallback;
        if (callbackId.length() > 0) {
            slotAndCallback = new Pair(parseSlot(slotStr), callbackId);
        } else {
            slotAndCallback = new Pair(currentSlot, slotStr);
        }
        int slot = ((Number) slotAndCallback.getFirst()).intValue();
        String cb = (String) slotAndCallback.getSecond();
        launch(new DbFileReader(this, slot, relPath, cb, null));
    }

    /** 计算槽位内文件哈希（指定 slot） */
    @JavascriptInterface
    public final void computeFileHashesAsync(String slotStr, String callbackId) {
        // The slot and callback are resolved by the same rule as the other slot-file calls.
        Pair slotAndCallback;
        if (callbackId.length() > 0) {
            slotAndCallback = new Pair(parseSlot(slotStr), callbackId);
        } else {
            slotAndCallback = new Pair(currentSlot, slotStr);
        }
        int slot = ((Number) slotAndCallback.getFirst()).intValue();
        String cb = (String) slotAndCallback.getSecond();
        launch(new ComputeFileHashesAsync(this, slot, cb, null));
    }

    /** 删除槽位文件（指定 slot） */
    @JavascriptInterface
    public final void deleteDbFileAsync(String relPath, String slotStr, String callbackId) {
        // The slot and callback are resolved by the same rule before the delete is launched.
        Pair slotAndCallback;
        if (callbackId.length() > 0) {
            slotAndCallback = new Pair(parseSlot(slotStr), callbackId);
        } else {
            slotAndCallback = new Pair(currentSlot, slotStr);
        }
        int slot = ((Number) slotAndCallback.getFirst()).intValue();
        String cb = (String) slotAndCallback.getSecond();
        launch(new DeleteDbFileAsync(this, slot, relPath, cb, null));
    }

    // ============================================================
    // 节点 API
    // ============================================================

    /**
     * 复制节点到目标槽位（异步，立即返回）
     *
     * @param paramsJson 参数 JSON
     * @param callbackId JS 回调 ID
     */
    @JavascriptInterface
    public final void copyNodesToSlotAsync(String paramsJson, String callbackId) {
        // The parameters are passed to the coroutine as raw JSON, and parsing happens there, off
        // the bridge thread.
        launch(new CopyNodesAsync(this, paramsJson, callbackId, null));
    }

    /**
     * 查询节点列表（异步，立即返回）
     * @param paramsJson 查询参数 JSON
     * @param callbackId JS 回调 ID
     */
    @JavascriptInterface
    public final void listNodesAsync(String paramsJson, String callbackId) {
        launch(new ListNodesJob(this, paramsJson, callbackId, null));
    }

    /**
     * 通过 ID 删除节点（异步，立即返回）
     */
    @JavascriptInterface
    public final void deleteNodeAsync(String nodeId, String callbackId) {
        launch(new DeleteNodeTask(this, nodeId, callbackId, null));
    }

    /**
     * 获取节点的边（异步，立即返回）
     */
    @JavascriptInterface
    public final void getNodeEdgesAsync(String nodeId, String callbackId) {
        launch(new GetNodeEdgesTask(this, nodeId, callbackId, null));
    }
}
