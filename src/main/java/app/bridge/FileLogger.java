/*
 * Mirrors log calls to Logcat and, once init has succeeded, to two append-mode text files per
 * launch in a logs folder under the app's external files directory. The level methods write to the
 * main file. The live2d method writes only to the second file. init must run first. Until it
 * finishes, enabled is false and file writes are skipped, but Logcat output still happens. Both
 * files share one timestamped name and get a header when opened, and older files of each kind are
 * pruned to eight. All state is static, and the level methods, init and live2d run synchronized on
 * the class, directly or by delegation.
 */
package app.bridge;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import util.LastModifiedComparator;

/**
 * 文件日志系统
 *
 * 提供日志记录到文件的功能
 */
public final class FileLogger {

    /**
     * All members are static, so calls made through INSTANCE resolve to the static methods, and
     * the instance carries no state.
     */
    public static final FileLogger INSTANCE = new FileLogger();
    public static BufferedWriter mainWriter;
    public static BufferedWriter live2dWriter;
    public static File mainLogFile;
    public static File liveLogFile;
    /**
     * Set only as the last step of a successful init. It gates both file writers and makes a
     * repeated init return early.
     */
    public static boolean enabled = false;
    /**
     * Both file names of one launch use this second-precision stamp. Two inits within the same
     * second would therefore reuse the same files, which are opened for appending.
     */
    public static final SimpleDateFormat FILE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.getDefault());
    public static final SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault());

    /**
     * 超过 8 个文件时，按排序删除靠前的多余文件，只保留最后 8 个。
     */
    public static void trimOldFiles(File[] files) {
        File[] sorted = files;
        // A null listing or eight or fewer matches leaves every file in place.
        if (files != null && files.length > 8) {
            // The ordering comes entirely from this comparator, because the first length-8 entries
            // of the sorted copy are the ones deleted.
            LastModifiedComparator comparator = new LastModifiedComparator(2);
            if (files.length != 0) {
                sorted = Arrays.copyOf(files, files.length);
                if (sorted.length > 1) {
                    Arrays.sort(sorted, comparator);
                }
            }
            List<File> list = Arrays.asList(sorted);
            // For example, 11 files give deleteCount 3, so sorted indices 0 to 2 are deleted and 3
            // to 10 are kept.
            int deleteCount = list.size() - 8;
            for (int i = 0; i < deleteCount; i++) {
                File file = list.get(i);
                // A failed delete is skipped silently, so more than eight files can remain.
                if (file.delete()) {
                    Log.d("FileLogger", "删除旧日志: " + file.getName());
                }
            }
        }
    }

    /**
     * Prunes the two kinds independently, so up to eight of each survive. The filters cannot
     * overlap, because "live2d-log_" does not start with "log_". Any exception is only logged.
     */
    public static void cleanOldLogs(File logDir) {
        try {
            trimOldFiles(logDir.listFiles(new FilenameFilter() {
                @Override
                public final boolean accept(File dir, String name) {
                    return name.startsWith("log_") && name.endsWith(".txt");
                }
            }));
            trimOldFiles(logDir.listFiles(new FilenameFilter() {
                @Override
                public final boolean accept(File dir, String name) {
                    return name.startsWith("live2d-log_") && name.endsWith(".txt");
                }
            }));
        } catch (Exception e) {
            Log.e("FileLogger", "清理旧日志失败", e);
        }
    }

    /**
     * Writes a launch banner with time, device, Android release and API level, and the app version
     * from PackageManager. It goes into the main file only. It runs inside init before enabled is
     * set, so it writes to the writer directly rather than through writeLog.
     */
    public static void writeHeader(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String versionName = packageInfo.versionName;
            long longVersionCode = packageInfo.getLongVersionCode();
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            StringBuilder sb = new StringBuilder();
            sb.append("========================================\n").append("应用启动: " + simpleDateFormat.format(new Date()) + "\n").append("设备: " + Build.MANUFACTURER + " " + Build.MODEL + "\n").append("Android版本: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n").append("应用版本: " + versionName + " (versionCode: " + longVersionCode + ")\n").append("========================================\n\n");
            String header = sb.toString();
            BufferedWriter bufferedWriter = mainWriter;
            if (bufferedWriter != null) {
                bufferedWriter.write(header);
            }
            BufferedWriter bufferedWriter2 = mainWriter;
            if (bufferedWriter2 != null) {
                bufferedWriter2.flush();
            }
        } catch (Exception e) {
            // A failure here, such as a missing package entry, is only logged, and init carries
            // on.
            Log.e("FileLogger", "写入日志头失败", e);
        }
    }

    /**
     * Live2D counterpart of writeHeader, with a shorter banner that opens with a blank line. It
     * writes straight to the writer for the same reason.
     */
    public static void writeLive2dHeader() {
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            StringBuilder sb = new StringBuilder();
            sb.append("\n========================================\n").append("Live2D日志会话开始: " + simpleDateFormat.format(new Date()) + "\n").append("========================================\n");
            String header = sb.toString();
            BufferedWriter bufferedWriter = live2dWriter;
            if (bufferedWriter != null) {
                bufferedWriter.write(header);
            }
            BufferedWriter bufferedWriter2 = live2dWriter;
            if (bufferedWriter2 != null) {
                bufferedWriter2.flush();
            }
        } catch (Exception e) {
            Log.e("FileLogger", "写入Live2D日志头失败", e);
        }
    }

    /**
     * Appends one line shaped like "[12:03:04.567] D/RTCManager: text" and then the full stack
     * trace when a throwable is given. It flushes after every call so that entries reach the file
     * at once.
     */
    public static void writeLog(String level, String tag, String msg, Throwable throwable) {
        // Nothing is written before init succeeds or while the writer is absent.
        if (!enabled || mainWriter == null) {
            return;
        }
        try {
            String timestamp = LOG_TIME_FORMAT.format(new Date());
            String logLine = "[" + timestamp + "] " + level + "/" + tag + ": " + msg;
            BufferedWriter bufferedWriter = mainWriter;
            if (bufferedWriter != null) {
                bufferedWriter.append((CharSequence) logLine).append('\n');
            }
            if (throwable != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                String stackTrace = sw.toString();
                BufferedWriter bufferedWriter2 = mainWriter;
                if (bufferedWriter2 != null) {
                    bufferedWriter2.append((CharSequence) stackTrace).append('\n');
                }
            }
            BufferedWriter bufferedWriter3 = mainWriter;
            if (bufferedWriter3 != null) {
                bufferedWriter3.flush();
            }
        } catch (Exception e) {
            // Write failures are reported only to Logcat and never reach the caller.
            Log.e("FileLogger", "写入日志失败", e);
        }
    }

    /**
     * Same steps as writeLog, but with the fixed level L2D and the Live2D file as target. Nothing
     * is sent to Logcat here.
     */
    public static void writeLive2dLog(String tag, String msg, Throwable throwable) {
        if (!enabled || live2dWriter == null) {
            return;
        }
        try {
            String timestamp = LOG_TIME_FORMAT.format(new Date());
            String logLine = "[" + timestamp + "] L2D/" + tag + ": " + msg;
            BufferedWriter bufferedWriter = live2dWriter;
            if (bufferedWriter != null) {
                bufferedWriter.append((CharSequence) logLine).append('\n');
            }
            if (throwable != null) {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                throwable.printStackTrace(pw);
                String stackTrace = sw.toString();
                BufferedWriter bufferedWriter2 = live2dWriter;
                if (bufferedWriter2 != null) {
                    bufferedWriter2.append((CharSequence) stackTrace).append('\n');
                }
            }
            BufferedWriter bufferedWriter3 = live2dWriter;
            if (bufferedWriter3 != null) {
                bufferedWriter3.flush();
            }
        } catch (Exception e) {
            Log.e("FileLogger", "写入Live2D日志失败", e);
        }
    }

    /**
     * Logcat comes first, so output exists even before init.
     */
    public static synchronized void debug(String tag, String msg) {
        Log.d(tag, msg);
        writeLog("D", tag, msg, null);
    }

    /**
     * The Logcat overload is chosen by whether a throwable is present. The file receives the stack
     * trace through writeLog.
     */
    public static synchronized void error(String tag, String msg, Throwable e) {
        if (e != null) {
            Log.e(tag, msg, e);
        } else {
            Log.e(tag, msg);
        }
        writeLog("E", tag, msg, e);
    }

    public static void error(String tag, String msg) {
        error(tag, msg, null);
    }

    public static synchronized void info(String tag, String msg) {
        Log.i(tag, msg);
        writeLog("I", tag, msg, null);
    }

    /**
     * Opens both writers in append mode, writes their headers, prunes old files and only then sets
     * enabled. A failure at any step therefore leaves file logging off.
     */
    public static synchronized void init(Context context) {
        if (enabled) {
            Log.w("FileLogger", "FileLogger已经初始化");
            return;
        }

        try {
            File externalDir = context.getExternalFilesDir(null);
            File logDir = new File(externalDir, "logs");
            if (!logDir.exists()) {
                logDir.mkdirs();
            }
            String timestamp = FILE_TIME_FORMAT.format(new Date());
            File mainFile = new File(logDir, "log_" + timestamp + ".txt");
            mainLogFile = mainFile;
            File liveFile = new File(logDir, "live2d-log_" + timestamp + ".txt");
            liveLogFile = liveFile;
            BufferedWriter mainBufferedWriter = new BufferedWriter(new FileWriter(mainLogFile, true));
            mainWriter = mainBufferedWriter;
            BufferedWriter liveBufferedWriter = new BufferedWriter(new FileWriter(liveLogFile, true));
            live2dWriter = liveBufferedWriter;
            writeHeader(context);
            writeLive2dHeader();
            // The listing taken here already includes the two files just created.
            cleanOldLogs(logDir);
            enabled = true;
            Log.i("FileLogger", "日志系统初始化成功: main=" + mainLogFile.getAbsolutePath() + ", live2d=" + liveLogFile.getAbsolutePath());
        } catch (Exception e) {
            Log.e("FileLogger", "日志系统初始化失败", e);
            // A writer opened before the failure is closed, so a retry does not leave it open.
            kotlin.io.CloseableKt.closeFinally(mainWriter, e);
            // closeFinally skips a null writer and attaches any close failure to e as suppressed.
            // The fields keep their references, but enabled stays false, so later writes skip
            // them.
            kotlin.io.CloseableKt.closeFinally(live2dWriter, e);
        }
    }

    /**
     * Live2D entries go only to the Live2D file, not to Logcat.
     */
    public static synchronized void live2d(String tag, String msg, Throwable e) {
        writeLive2dLog(tag, msg, e);
    }

    /**
     * Same pattern as error, with level W.
     */
    public static synchronized void warn(String tag, String msg, Throwable e) {
        if (e != null) {
            Log.w(tag, msg, e);
        } else {
            Log.w(tag, msg);
        }
        writeLog("W", tag, msg, e);
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, null);
    }
}
