/*
 * Shared static helpers for styled views, asset files, focus-search geometry, sorted-array search
 * and crash-config state. createThemeOverlayContext wraps a Context in a theme overlay.
 * obtainThemedAttributes first runs checkComponentThemes and checkTextAppearance, which throw
 * IllegalArgumentException when the theme lacks required attributes, and only then returns the
 * styled attributes. Among the focus helpers, isInFocusBeam feeds isBetterFocusCandidate, which
 * measures distances with getDirectionalGap. loadConfigFile and isConfigUpdateNeeded share files
 * under apmlite/configCrash in the root dir, plus the static flags and cached map below, while
 * getWorker lazily creates one started WorkerHolder.
 */
package app.crash;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LegacySavedStateHandleController;
import androidx.lifecycle.ViewModel;
import androidx.savedstate.SavedStateRegistry;

import com.apm.lite.ConfigEntry;
import com.apm.lite.ConfigLoader;
import com.apm.lite.CoreContext;
import com.apm.lite.CrashProcess;
import com.apm.lite.WorkerHolder;
import com.obdalio.urbanfriendshipstory.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlinx.coroutines.internal.Symbol;
import com.apm.lite.NpthLog;
import kotlin.io.FilesKt;
import kotlin.text.Charsets;
import org.json.JSONArray;
import kotlin.jvm.internal.Intrinsics;
import com.apm.lite.ProcessRegistry;
import com.apm.lite.CoroutineUtils;

public abstract class ComponentUtils {
    /**
     * Cache of process key to stored-time string. isConfigUpdateNeeded fills it from the
     * configInvalid file on first use, or with an empty map when that read gives null, and reuses
     * it afterwards.
     */
    public static Map invalidConfigs;
    /**
     * Order matters: createThemeOverlayContext reads index 0 as android:theme and index 1 as the
     * app theme.
     */
    public static final int[] themeAttrs = new int[]{android.R.attr.theme, R.attr.theme};
    /**
     * Holds a single attribute, so the overlay id is read at index 0.
     */
    public static final int[] materialOverlayAttrs = new int[] {
            R.attr.materialThemeOverlay
    };
    public static final int[] emptyIntArray = new int[0];
    public static final Object[] emptyObjectArray = new Object[0];
    public static final Symbol completingAlreadyState = new Symbol("COMPLETING_ALREADY");
    public static final Symbol completingWaitingState = new Symbol("COMPLETING_WAITING_CHILDREN");
    public static final Symbol completingRetryState = new Symbol("COMPLETING_RETRY");
    public static final Symbol tooLateToCancelState = new Symbol("TOO_LATE_TO_CANCEL");
    public static final Symbol sealedState = new Symbol("SEALED");
    /**
     * Passed to assertThemeAttributes; checkComponentThemes requires every theme to define this
     * attribute.
     */
    public static final int[] colorPrimaryAttrs = new int[]{
            R.attr.colorPrimary
    };
    /**
     * Required only when the ThemeEnforcement flag at index 1 is true and the theme is not marked
     * as a material theme.
     */
    public static final int[] colorPrimaryVariantAttrs = new int[]{
            R.attr.colorPrimaryVariant
    };
    /**
     * Set on every loadConfigFile call that gets past the loaded check, even when the file is
     * missing.
     */
    public static volatile boolean configLoadAttempted = false;
    /**
     * True only after a successful parse; until then each loadConfigFile call tries again.
     */
    public static volatile boolean configLoaded = false;
    /**
     * Path of the configInvalid file, built on first use by isConfigUpdateNeeded.
     */
    public static File invalidConfigFile;
    /**
     * Volatile so the double-checked read in getWorker sees a fully published holder.
     */
    public static volatile WorkerHolder sWorker;

    /**
     * The overlay id is resolved from attrs, the default style attribute or the default style
     * resource, and 0 means none is set.
     */
    public static Context createThemeOverlayContext(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, materialOverlayAttrs, defStyleAttr, defStyleRes);
        int themeOverlayResourceId = a.getResourceId(0, 0);
        a.recycle();

        // If the context is already wrapped with the same overlay, avoid re-wrapping.
        boolean alreadyWrapped =
                (context instanceof ContextThemeWrapper)
                        && ((ContextThemeWrapper) context).getThemeResId() == themeOverlayResourceId;

        // With no overlay id the context is returned as is.
        if (themeOverlayResourceId != 0 && !alreadyWrapped) {
            // An overlay is defined directly, so wrap the current Context with it
            ContextThemeWrapper wrapped = new ContextThemeWrapper(context, themeOverlayResourceId);

            // The view's own theme is read from attrs only, with no default style applied.
            TypedArray themeArray = context.obtainStyledAttributes(attrs, themeAttrs);
            int androidThemeId = themeArray.getResourceId(0, 0);
            int appThemeId = themeArray.getResourceId(1, 0);
            themeArray.recycle();

            // android:theme wins when both are set; for example android 0 and app 5 gives 5.
            int themeId = androidThemeId != 0 ? androidThemeId : appThemeId;
            if (themeId != 0) {
                // Applied on top of the overlay with force, so values from the view's own theme
                // replace those the overlay set.
                wrapped.getTheme().applyStyle(themeId, /* force= */ true);

            }

            return wrapped;
        }

        return context;
    }


    /**
     * Throws IllegalArgumentException naming theme when the context's theme lacks any of
     * attributes; an empty array passes. The TypedArray is recycled exactly once on either path,
     * before any throw.
     */
    public static void assertThemeAttributes(Context context, int[] attributes, String theme) {
        TypedArray a = context.obtainStyledAttributes(attributes);
        int index = 0;
        boolean success = true;

        while (index < attributes.length) {
            // Stops at the first missing attribute, so the rest are not checked.
            if (!a.hasValue(index)) {
                a.recycle();

                success = false;
                break;
            }
            index++;
        }

        if (success) {
            a.recycle();
        }

        if (!success) {
            throw new IllegalArgumentException("The style on this component requires your app theme to be " + theme + " (or a descendant).");
        }
    }

    /**
     * Index 1 of the ThemeEnforcement attributes is a boolean, false by default, that turns on the
     * material check.
     */
    public static void checkComponentThemes(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeEnforcement, defStyleAttr, defStyleRes);
        boolean usingMaterialTheme = a.getBoolean(1, false);
        a.recycle();

        if (usingMaterialTheme) {
            TypedValue themeMaterialAttrValue = new TypedValue();
            // The variant color is required when isMaterialTheme cannot be resolved or resolves to
            // a boolean false; any other resolved value skips that check.
            if (!context.getTheme()
                    .resolveAttribute(R.attr.isMaterialTheme, themeMaterialAttrValue, /* resolveRefs= */ true)
                    || (themeMaterialAttrValue.type == TypedValue.TYPE_INT_BOOLEAN && themeMaterialAttrValue.data == 0)) {
                assertThemeAttributes(
                        context, colorPrimaryVariantAttrs, "Theme.MaterialComponents");
            }
        }

        // Runs whether or not the flag was set.
        assertThemeAttributes(context, colorPrimaryAttrs, "Theme.AppCompat");
    }


    /**
     * Checks only when the boolean at ThemeEnforcement index 2 is true; otherwise it returns at
     * once.
     */
    public static void checkTextAppearance(
            Context context, AttributeSet attrs, int[] attrsToCheck, int defStyleAttr, int defStyleRes, int... styleAttributes) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ThemeEnforcement, defStyleAttr, defStyleRes);
        boolean checkTextAppearance = a.getBoolean(2, false);

        if (!checkTextAppearance) {
            a.recycle();
            return;
        }

        boolean foundAppearance = true;
        // Each entry of styleAttributes is an index into attrsToCheck, and all of them must hold a
        // resource id, with -1 marking unset. For example {0, 2} fails if index 2 is unset.
        if (styleAttributes.length != 0) {
            TypedArray t = context.obtainStyledAttributes(attrs, attrsToCheck, defStyleAttr, defStyleRes);
            for (int styleAttribute : styleAttributes) {
                if (t.getResourceId(styleAttribute, -1) == -1) {
                    foundAppearance = false;
                    break;
                }
            }

            t.recycle();
        } else {
            // Without styleAttributes, index 0 of ThemeEnforcement must hold a resource id
            // instead.
            foundAppearance = a.getResourceId(0, -1) != -1;
        }

        // a stays open through the else branch, which reads it, so it is recycled only here.
        a.recycle();

        if (!foundAppearance) {
            throw new IllegalArgumentException(
                    "This component requires that you specify a valid TextAppearance attribute. Update your app theme to inherit from Theme.MaterialComponents (or a descendant).");
        }
    }

    /**
     * Copies the asset at sourcePath into targetPath, keeping the asset path below it; directories
     * recurse child by child.
     */
    public static void copyAssetsRecursive(
            AssetManager assets,
            String sourcePath,
            String targetPath,
            byte[] buffer)
            throws IOException {

        Intrinsics.checkNotNullParameter(sourcePath, "path");
        boolean isDir;
        try {
            String[] paths = assets.list(sourcePath);
            // list gives an empty array for plain files, so a non-empty listing is what marks a
            // directory.
            isDir = paths != null
                    && !(paths.length == 0);     // true if list exists and non-empty

        } catch (IOException e) {
            e.printStackTrace();
            isDir = false;                        // if list() throws, treat as file
        }

        if (isDir) {
            // mkdirs also makes missing parents; this fails only when the directory neither exists
            // nor could be made.
            File targetDir = new File(targetPath+ File.separator + sourcePath);
            boolean ok = targetDir.exists() || targetDir.mkdirs();
            if (!ok) throw new IllegalStateException("mkdir failed".toString());

            String[] children = assets.list(sourcePath);
            Intrinsics.checkNotNull(children);

            for (String child : children) {
                // Asset paths join with "/", and each child carries its full path, so the output
                // tree matches the asset tree.
                copyAssetsRecursive(assets,
                        sourcePath + "/" + child,
                        targetPath,
                        buffer);
            }
            return;
        }

        InputStream in = assets.open(sourcePath);
        Intrinsics.checkNotNullExpressionValue(in, "assets.open(path)");
        try {
            File outFile = new File(targetPath,sourcePath);

            // An existing output file is left untouched rather than overwritten.
            if (!outFile.exists()) {

                File parent = outFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }

                FileOutputStream out = new FileOutputStream(outFile);
                try {

                    int read;
                    // With a zero-length buffer, read would return 0 forever, so a 64 KiB buffer
                    // replaces it for this call only.
                    boolean check = buffer.length == 0;

                    if(check){
                        buffer = new byte[64*1024];
                    }


                    // read returns -1 at end of stream, which ends the loop.
                    while ((read = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, read);
                    }
                } finally {
                    // Flush and sync run before close even when writing throws, pushing data to
                    // the device; a failing sync is ignored.
                    out.flush();
                    try {
                        out.getFD()
                                .sync();
                    } catch (IOException e) {
                    }
                    out.close();
                }
            }
        } finally {
            in.close();
        }
    }

    /**
     * Children are deleted before their parent because a directory must be empty for delete to
     * succeed. listFiles returns null for plain files, which skips the loop, and delete's result
     * is ignored.
     */
    public static void deleteRecursively(File file) {
        File[] children = file.listFiles();
        if (file.isDirectory() && children != null) {
            for (File child : children) {
                Intrinsics.checkNotNullExpressionValue(child, "child");
                deleteRecursively(child);
            }
        }
        file.delete();
    }


    /**
     * registry and lifecycle must be non-null, or the checks below throw.
     */
    public static final void attachSavedStateHandle(ViewModel viewModel, SavedStateRegistry registry, Lifecycle lifecycle) {
        Intrinsics.checkNotNullParameter(registry, "registry");
        Intrinsics.checkNotNullParameter(lifecycle, "lifecycle");
        // The controller found under the view model's saved-state tag is attached to the registry;
        // recreation is scheduled at once when the state is INITIALIZED or at least STARTED.
        LegacySavedStateHandleController.attachHandleIfNeeded(viewModel, registry, lifecycle);
    }


    /**
     * Double-checked locking: the lock lets only one caller create the holder and start its
     * thread, and later calls return the same instance without locking.
     */
    public static WorkerHolder getWorker() {
        if (sWorker == null) {
            if (sWorker == null) {
                synchronized (ComponentUtils.class) {
                    if (sWorker == null) {
                        sWorker = new WorkerHolder();
                        sWorker.thread.start();
                    }
                }
            }
        }
        return sWorker;
    }

    /**
     * Returns true only when rect1 lies in the beam from source, rect2 does not, and rect2 does
     * not win on distance.
     */
    public static boolean isBetterFocusCandidate(int direction, Rect source, Rect rect1, Rect rect2) {
        boolean candidate1InBeam = isInFocusBeam(direction, source, rect1);

        boolean candidate2InBeam = isInFocusBeam(direction, source, rect2);

        // If both, neither or only rect2 lie in the beam, the result is false at the end.
        if (!candidate2InBeam && candidate1InBeam) {

            // whether rect2 lies completely in the given direction from the source
            boolean candidate2InDirection;
            switch (direction) {
                case View.FOCUS_LEFT:
                    candidate2InDirection = source.left >= rect2.right;
                    break;
                case View.FOCUS_UP:
                    candidate2InDirection = source.top >= rect2.bottom;
                    break;
                case View.FOCUS_RIGHT:
                    candidate2InDirection = source.right <= rect2.left;
                    break;
                case View.FOCUS_DOWN:
                    candidate2InDirection = source.bottom <= rect2.top;
                    break;
                default:
                    throw new IllegalArgumentException(
                            "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            }
            // A rect2 not wholly past source's edge loses to the in-beam rect1.
            if (!candidate2InDirection) {
                return true;
            }

            // A horizontal beam candidate always wins, and only vertical moves compare
            // distances.
            if (direction == View.FOCUS_LEFT || direction == View.FOCUS_RIGHT) {
                return true;
            }

            // Reached only for vertical moves: rect1's near-edge gap is compared with the distance
            // to rect2's far edge. Example UP: source.top 100 and rect1.bottom 90 give 10,
            // rect2.top 40 gives 60, so rect1 wins.
            int distance1 = getDirectionalGap(direction, source, rect1);

            // distance from the source to the far edge of rect2
            int minAllowedDistance;
            switch (direction) {
                case View.FOCUS_LEFT:
                    minAllowedDistance = source.left - rect2.left;
                    break;
                case View.FOCUS_UP:
                    minAllowedDistance = source.top - rect2.top;
                    break;
                case View.FOCUS_RIGHT:
                    minAllowedDistance = rect2.right - source.right;
                    break;
                case View.FOCUS_DOWN:
                    minAllowedDistance = rect2.bottom - source.bottom;
                    break;
                default:
                    throw new IllegalArgumentException(
                            "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
            }

            // max(1, …) lets a touching rect1 (gap 0) still win when rect2's far edge is at or
            // behind source's edge.
            return distance1 < Math.max(1, minAllowedDistance);
        }
        return false;
    }

    /**
     * Vertical moves test horizontal overlap and horizontal moves test vertical overlap. Touching
     * edges count, so source 0..100 and rect 100..150 are in the beam.
     */
    public static boolean isInFocusBeam(int direction, android.graphics.Rect source, android.graphics.Rect rect) {
        boolean beam = true;
        switch (direction) {
            case View.FOCUS_DOWN:
            case View.FOCUS_UP:
                if (rect.right < source.left || rect.left > source.right) {
                    beam = false;
                }
                break;
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                if (rect.bottom < source.top || rect.top > source.bottom) {
                    beam = false;
                }
                break;
            default:
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return beam;
    }

    // Returns the index of value, or the bitwise complement of its insertion point.
    public static int binarySearchInt(int count, int value, int[] array) {
        // Searches the first count entries of array, which must be sorted ascending. With
        // duplicates, any matching index may be returned. Example: {2,5,9}, count 3, value 6
        // returns ~2 = -3.
        int right = count - 1;
        int left = 0;

        while (left <= right) {
            // The unsigned shift halves the sum correctly even if left + right overflows int.
            int mid = (left + right) >>> 1;
            int cur = array[mid];
            if (cur < value) {
                left = mid + 1;
            } else if (cur > value) {
                right = mid - 1;
            } else {
                return mid;
            }
        }

        return ~left;
    }

    /**
     * Same contract as binarySearchInt for longs: count is the count of sorted entries and key is
     * the value searched for.
     */
    public static int binarySearchLong(long[] array, int count, long key) {
        int lower = 0;
        // A count of 0 skips the loop and returns ~0, that is -1.
        int upper = count - 1;
        while (lower <= upper) {
            int mid = (lower + upper) >>> 1;
            long value = array[mid];
            if (value < key) {
                lower = mid + 1;
            } else if (value > key) {
                upper = mid - 1;
            } else {
                return mid;
            }
        }
        return ~lower;
    }

    /**
     * Clamped to 0 when the rectangles overlap along direction. Example: LEFT with source.left 100
     * and rect.right 80 gives 20.
     */
    public static int getDirectionalGap(int direction, Rect source, Rect rect) {
        int gap;
        switch (direction) {
            case View.FOCUS_LEFT:
                gap = source.left - rect.right;
                break;
            case View.FOCUS_RIGHT:
                gap = rect.left - source.right;
                break;
            case View.FOCUS_UP:
                gap = source.top - rect.bottom;
                break;
            case View.FOCUS_DOWN:
                gap = rect.top - source.bottom;
                break;
            default:
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
        return Math.max(0, gap);
    }

    /**
     * Distance between centers on the axis across the move, with halves rounded down; DOWN with
     * source 0..100 and rect 80..120 gives |50 - 100| = 50.
     */
    public static int getOrthogonalCenterDistance(int direction, Rect source, Rect rect) {
        switch (direction) {
            case View.FOCUS_DOWN:
            case View.FOCUS_UP:
                return Math.abs(
                        (source.left + source.width() / 2) - (rect.left + rect.width() / 2));
            case View.FOCUS_LEFT:
            case View.FOCUS_RIGHT:
                return Math.abs(
                        (source.top + source.height() / 2) - (rect.top + rect.height() / 2));
            default:
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }

    /**
     * True when rect lies further in direction: its far edge must be beyond source's, and either
     * source's trailing edge passes rect's or rect is wholly beyond source. With LEFT and source
     * 100..200, rect 50..150 qualifies but rect 120..250 does not.
     */
    public static boolean isCandidate(int direction, android.graphics.Rect source, android.graphics.Rect rect) {
        switch (direction) {
            case View.FOCUS_LEFT:
                return (source.right > rect.right || source.left >= rect.right) && source.left > rect.left;
            case View.FOCUS_UP:
                return (source.bottom > rect.bottom || source.top >= rect.bottom) && source.top > rect.top;
            case View.FOCUS_RIGHT:
                return (source.left < rect.left || source.right <= rect.left) && source.right < rect.right;
            case View.FOCUS_DOWN:
                return (source.top < rect.top || source.bottom <= rect.top) && source.bottom < rect.bottom;
            default:
                throw new IllegalArgumentException(
                        "direction must be one of {FOCUS_UP, FOCUS_DOWN, FOCUS_LEFT, FOCUS_RIGHT}.");
        }
    }


    /**
     * Both checks throw IllegalArgumentException before anything is returned; the caller owns the
     * returned TypedArray and must recycle it.
     */
    public static TypedArray obtainThemedAttributes(
            Context context,
            AttributeSet attrs,
            int[] attrsToCheck,
            int defStyleAttr,
            int defStyleRes,
            int... styleAttributes) {
        checkComponentThemes(context, attrs, defStyleAttr, defStyleRes);
        checkTextAppearance(
                context, attrs, attrsToCheck, defStyleAttr, defStyleRes, styleAttributes);
        return context.obtainStyledAttributes(attrs, attrsToCheck, defStyleAttr, defStyleRes);
    }


    /**
     * Reads all of configFile as UTF-8 JSON and hands it to ConfigLoader.parse; a missing file or
     * any parse error leaves configLoaded false.
     */
    public static void loadConfigFile() {
        if (configLoaded) {
            return;
        }
        configLoadAttempted = true;
        File file = new File(CoroutineUtils.getRootDir(CoreContext.context), "apmlite/configCrash/configFile");
        if (!file.exists()) {
            return;
        }
        try {
            JSONArray jSONArray = new JSONArray(FilesKt.readText(file, Charsets.UTF_8));
            ConfigLoader.parse(jSONArray, false);
            // Set only after parse returns without throwing.
            configLoaded = true;
        } catch (Throwable th) {
        }
    }

    /**
     * Decides whether crash config should be fetched again, returning true when stored data is
     * missing, incomplete, stale or unreadable.
     */
    public static boolean isConfigUpdateNeeded() {
        if (invalidConfigFile == null) {
            invalidConfigFile = new File(CoroutineUtils.getRootDir(CoreContext.context), "apmlite/configCrash/configInvalid");
        }
        File file = invalidConfigFile;
        try {
            Map map;
            // Once read, the in-memory map is reused, so later changes to the file are not seen
            // here.
            Map map2 = invalidConfigs;
            if (map2 != null) {
                map = map2;
            } else {
                map = ConfigLoader.readMap(file);
            }
            invalidConfigs = map;
            // A missing map is replaced by an empty one, so later calls return true at the size
            // check while any process is registered.
            if (map == null) {
                invalidConfigs = new HashMap();
                return true;
            }
            ConcurrentLinkedQueue<CrashProcess> processes = ProcessRegistry.processes;
            // Fewer entries than registered processes means at least one process has none.
            if (map.size() < processes.size()) {
                return true;
            }
            ArrayList<String> processKeys = new ArrayList<>();
            // Keys are gathered only up to the first null process.
            for (CrashProcess crashProcess : processes) {
                if (crashProcess == null) {
                    break;
                }
                processKeys.add(crashProcess.getKey());
            }
            for (String key : processKeys) {
                if (!invalidConfigs.containsKey(key)) {
                    return true;
                }
            }
            long currentTimeMillis = System.currentTimeMillis();
            boolean updateNeeded = false;
            // an update is needed when any known entry is older than its refresh interval
            for (Object item : invalidConfigs.entrySet()) {
                Map.Entry entry = (Map.Entry) item;
                // The default interval is one hour in milliseconds.
                long updateInterval = 3600000L;
                try {
                    // Long.decode accepts decimal, 0x hex or leading-zero octal; a non-string or
                    // unparsable value throws, and that entry is only logged.
                    long storedTime = Long.decode((String) entry.getValue())
                            .longValue();
                    HashMap entries = ConfigEntry.entries;
                    // Keys without a registered ConfigEntry are skipped.
                    if (entries.get((String) entry.getKey()) == null) {
                        continue;
                    }
                    ConfigEntry configEntry = (ConfigEntry) entries.get((String) entry.getKey());
                    if (configEntry != null) {
                        try {
                            // The configured interval is in seconds: "600" becomes 600000 ms, so
                            // stored time 1000000 and now 1700001 differ by 700001 and mark an
                            // update. Any failure falls back to one hour.
                            updateInterval = Long.decode(NpthLog.getNestedString(configEntry.config, "over_all", "get_settings_interval"))
                                    .longValue() * 1000;
                        } catch (Throwable th) {
                            updateInterval = 3600000L;
                        }
                    }
                    if (currentTimeMillis - storedTime > updateInterval) {
                        updateNeeded = true;
                    }
                } catch (Throwable e) {
                    NpthLog.logThrowable(e);
                }
            }
            if (updateNeeded) {
                NpthLog.logDebug("config should be updated");
            } else {
                NpthLog.logDebug("config should not be updated");
            }
            return updateNeeded;
        } catch (Throwable e) {
            // Any unexpected failure answers true, leaning toward updating.
            Log.e("npth", "err", e);
            return true;
        }
    }

}
