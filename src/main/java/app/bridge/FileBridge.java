/*
 * Implements JavaScript-facing helpers for a WebView. It reads, writes, checks and lists files
 * confined to the app's files directory, saves text into the shared Downloads collection, dumps
 * matching SharedPreferences entries, and lists installed user apps by label. File paths go
 * through resolveInFilesDir, which returns null for anything outside the files directory; callers
 * turn that null into false, null or an empty string. The two picker methods keep their data and
 * callback names in static fields and post work to the activity held in activityRef.
 * getInstalledApps falls back to listUserAppNames when the launcher query throws.
 */
package app.bridge;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.JavascriptInterface;

import com.obdalio.urbanfriendshipstory.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;

import kotlin.collections.ArraysKt;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import org.json.JSONArray;

/**
 * File and app-list helpers exposed to the WebView's JavaScript.
 */
public final class FileBridge {
        /**
         * Set by saveFilePicker before the save dialog is posted. Because the field is static,
         * every FileBridge instance shares it, and the next call overwrites it.
         */
        public static String pendingSaveContent;

        public static String saveCallback;

        /**
         * Stored by openFilePicker even when no activity is available, so it always holds the
         * latest requested callback name.
         */
        public static String openCallback;

        /**
         * Both picker methods read this reference. When it is null or its activity has been
         * collected, they return after storing their static fields and show nothing.
         */
        public static WeakReference activityRef;

        public final Context context;

        public FileBridge(Context context) {
            super();
            this.context = context;
        }

        /**
         * This is the fallback list used by getInstalledApps. It covers every installed
         * application rather than only launchable ones, and passes through four steps: filter
         * system apps, resolve labels, drop blank labels, then dedupe and sort. The result is a
         * JSON array string.
         */
        public final String listUserAppNames() {
            PackageManager packageManager = context.getPackageManager();
            Iterable<ApplicationInfo> installedApplications = packageManager.getInstalledApplications(0);
            ArrayList<ApplicationInfo> userApps = new ArrayList<>();

            for (ApplicationInfo info : installedApplications) {
                int flags = info.flags;
                // skip system apps unless they were updated by the user
                boolean isSystem = (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                boolean isUpdatedSystem = (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                // A preinstalled app that the user has updated carries both flags and is kept. An
                // untouched system app carries only FLAG_SYSTEM and is dropped.
                if (!isSystem || isUpdatedSystem) {
                    userApps.add(info);
                }
            }

            ArrayList<String> labels = new ArrayList<>();

            for (ApplicationInfo info : userApps) {
                String label;
                try {
                    label = packageManager.getApplicationLabel(info).toString();
                } catch (Exception e) {
                    // An app whose label cannot be loaded is skipped rather than failing the whole
                    // list.
                    label = null;
                }

                if (label != null) {
                    labels.add(label);
                }
            }

            ArrayList<String> nonBlankLabels = new ArrayList<>();

            for (String label : labels) {
                if (!StringsKt.isBlank(label)) {
                    nonBlankLabels.add(label);
                }
            }

            // The LinkedHashSet keeps the first occurrence of each label. Two apps both labelled
            // "Notes" yield one entry. The Collator then orders the labels by the device locale's
            // rules rather than raw character codes.
            ArrayList<String> distinctLabels = new ArrayList<>(new LinkedHashSet<>(nonBlankLabels));
            Collator collator = Collator.getInstance(Locale.getDefault());
            if (distinctLabels.size() > 1) {
                Collections.sort(distinctLabels, collator);
            }

            JSONArray jsonArray = new JSONArray();
            for (String label : distinctLabels) {
                jsonArray.put(label);
            }

            FileLogger.INSTANCE.debug("FileManagerInterface", "兜底方案：获取到 " + jsonArray.length() + " 个用户应用");
            return jsonArray.toString();
        }

        /**
         * Inserts a new entry into MediaStore.Downloads, an API available from Android 10, with
         * the given display name, a JSON MIME type and the Downloads relative path, then writes
         * the content as UTF-8. The result is a status string starting with "SUCCESS:" or
         * "ERROR:".
         */
        public final String writeToDownloads(String content, String fileName) {
            try {
                ContentResolver resolver = context.getContentResolver();
                ContentValues values = new ContentValues();
                values.put("_display_name", fileName);
                values.put("mime_type", "application/json");
                values.put("relative_path", Environment.DIRECTORY_DOWNLOADS);
                Uri uri = resolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
                // A null URI means the provider refused the insert, so no stream is opened.
                if (uri == null) {
                    return "ERROR: 无法创建文件";
                }

                OutputStream stream = resolver.openOutputStream(uri);
                if (stream != null) {
                    try {
                        byte[] bytes = content.getBytes(Charsets.UTF_8);
                        stream.write(bytes);
                    } catch (Throwable failure) {
                        // closeFinally closes the stream and attaches any close error as
                        // suppressed to the original failure. The failure is then rethrown and
                        // becomes an "ERROR:" string in the outer catch.
                        CloseableKt.closeFinally(stream, failure);
                        throw failure;
                    }
                    CloseableKt.closeFinally(stream, null);
                }

                return "SUCCESS: 文件已保存到下载目录";
            } catch (Exception e) {
                return "ERROR: " + e.getMessage();
            }
        }

        @JavascriptInterface
        public final String debugStorage() {
            String result;
            try {
                // Only keys containing "urbanFriendshipStory" are
                // described in detail.
                Map<String, ?> all = context.getSharedPreferences("WebViewStorage", Context.MODE_PRIVATE).getAll();
                StringBuilder builder = new StringBuilder();
                boolean found = false;
                builder.append("SharedPreferences keys: " + all.size() + "\n");
                for (Map.Entry<String, ?> entry : all.entrySet()) {
                    String key = entry.getKey();
                    Object value = entry.getValue();
                    if (StringsKt.contains(key, "urbanFriendshipStory", false)) {
                        found = true;
                        builder.append("Found game save key: " + key + "\n");
                        // String.valueOf turns a null value into "null", so its reported length is
                        // 4 rather than an error.
                        builder.append("Value length: " + String.valueOf(value).length() + "\n");
                        String text = String.valueOf(value);
                        // A 250-character value shows its first 100 characters followed by "...";
                        // a value of 100 characters or fewer is shown whole.
                        builder.append(new StringBuilder().append("Value preview: ").append(StringsKt.take(text, 100))
                                .append(text.length() > 100 ? "..." : "").append('\n').toString());
                    }
                }
                if (!found) {
                    result = "No game save data found in SharedPreferences";
                } else {
                    result = builder.toString();
                }
            } catch (Exception e) {
                result = "Debug error: " + e.getMessage();
            }
            return result;
        }

        @JavascriptInterface
        public final boolean fileExists(String fileName) {
            try {
                File file = resolveInFilesDir(fileName);
                return file != null && file.exists();
            } catch (IOException e) {
                return false;
            }
        }

        // resolves a name against the files directory; null if it points outside of it
        private File resolveInFilesDir(String name) throws IOException {
            File base = context.getFilesDir();
            File file = new File(base, name);
            String basePath = base.getCanonicalPath();
            String path = file.getCanonicalPath();
            // The equality test admits the files directory itself, as for ".". The separator
            // suffix rejects a sibling directory whose path merely starts with the same text, for
            // example files2.
            if (!path.equals(basePath) && !path.startsWith(basePath + File.separator)) {
                return null;
            }
            return file;
        }

        @JavascriptInterface
        public final String getFilesDir() {
            return context.getFilesDir().getAbsolutePath();
        }

        @JavascriptInterface
        public final String getInstalledApps() {
            String result;
            try {
                PackageManager packageManager = context.getPackageManager();
                Intent mainIntent = new Intent("android.intent.action.MAIN");
                mainIntent.addCategory("android.intent.category.LAUNCHER");
                // An app with several launcher activities appears once per activity here. Its
                // repeated label is collapsed by the LinkedHashSet step below.
                Iterable<ResolveInfo> activities = packageManager.queryIntentActivities(mainIntent, 0);
                ArrayList<String> labels = new ArrayList<>();

                for (ResolveInfo resolveInfo : activities) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    String label = null;
                    ApplicationInfo applicationInfo;
                    // resolveInfo.activityInfo may be null, so the application info is read only
                    // when it is present. Otherwise the entry gets no label and is skipped.
                    if (activityInfo != null) {
                        applicationInfo = activityInfo.applicationInfo;
                    } else {
                        applicationInfo = null;
                    }
                    if (applicationInfo != null) {
                        int flags = applicationInfo.flags;
                        // skip system apps unless they were updated by the user
                        boolean isSystem = (flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                        boolean isUpdatedSystem = (flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0;
                        if (!isSystem || isUpdatedSystem) {
                            try {
                                label = packageManager.getApplicationLabel(applicationInfo).toString();
                            } catch (Exception e) {
                                // an app without a readable label is left out
                            }
                        }
                    }
                    if (label != null) {
                        labels.add(label);
                    }
                }

                ArrayList<String> nonBlankLabels = new ArrayList<>();
                for (String label : labels) {
                    if (!StringsKt.isBlank(label)) {
                        nonBlankLabels.add(label);
                    }
                }

                ArrayList<String> distinctLabels = new ArrayList<>(new LinkedHashSet<>(nonBlankLabels));
                Collator collator = Collator.getInstance(Locale.getDefault());
                if (distinctLabels.size() > 1) {
                    Collections.sort(distinctLabels, collator);
                }

                JSONArray jsonArray = new JSONArray();
                for (String label : distinctLabels) {
                    jsonArray.put(label);
                }

                FileLogger.INSTANCE.debug("FileManagerInterface", "获取到 " + jsonArray.length() + " 个可启动的用户应用");
                result = jsonArray.toString();
                return result;
            } catch (Exception e) {
                FileLogger.INSTANCE.error("FileManagerInterface", "获取应用列表失败", e);
                try {
                    result = listUserAppNames();
                } catch (Exception fallbackError) {
                    FileLogger.INSTANCE.error("FileManagerInterface", "兜底方案也失败", fallbackError);
                    result = "[]";
                }
            }
            return result;
        }

        @JavascriptInterface
        public final String listFiles(String dirName) {
            try {
                File dir = resolveInFilesDir(dirName);
                if (dir != null && dir.exists() && dir.isDirectory()) {
                    File[] files = dir.listFiles();
                    if (files != null) {
                        return ArraysKt.joinToString(files, ",", "", "", -1, "...", (Function1<File, CharSequence>) File::getName);
                    }
                }
            } catch (Exception e) {
                // any failure yields an empty listing
            }
            return "";
        }

        @JavascriptInterface
        public final void openFilePicker(String callbackFunction) {
            openCallback = callbackFunction;
            Reference ref = activityRef;
            MainActivity activity;
            if (ref != null) {
                activity = (MainActivity) ref.get();
            } else {
                activity = null;
            }

            if (activity == null) {
                return;
            }

            // JavascriptInterface methods run on a WebView background thread, so the chooser is
            // posted to the UI thread.
            activity.runOnUiThread(new FileChooserRunnable(activity, 0));
        }

        @JavascriptInterface
        public final String readFile(String fileName) {
            try {
                File file = resolveInFilesDir(fileName);
                if (file != null && file.exists()) {
                    return FilesKt.readText(file, Charsets.UTF_8);
                }
            } catch (IOException e) {
                // unreadable files are reported as missing
            }
            return null;
        }

        @JavascriptInterface
        public final boolean writeFile(String fileName, String content) {
            boolean written = false;
            try {
                File file = resolveInFilesDir(fileName);
                if (file == null) {
                    return false;
                }
                File parentFile = file.getParentFile();
                if (parentFile != null) {
                    parentFile.mkdirs();
                }
                FilesKt.writeText(file, content, Charsets.UTF_8);
                written = true;
            } catch (IOException e) {
                // a failed write is reported as false
            }
            return written;
        }

        @JavascriptInterface
        public final String saveToDownloads(String content, String fileName) {
            String result;
            try {
                result = writeToDownloads(content, fileName);
            } catch (Exception e) {
                result = "ERROR: " + e.getMessage();
            }
            return result;
        }

        @JavascriptInterface
        public final void saveFilePicker(String content, String defaultFileName, String callbackFunction) {
            pendingSaveContent = content;
            saveCallback = callbackFunction;
            Reference ref = activityRef;
            MainActivity activity;
            if (ref != null) {
                activity = (MainActivity) ref.get();
            } else {
                activity = null;
            }

            if (activity == null) {
                return;
            }

            activity.runOnUiThread(new CreateBackupRunnable(activity, defaultFileName, 0));
        }
    }
