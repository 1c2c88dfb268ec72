package autostart;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.util.List;

/**
 * Stand-in (stubs/) for the outside auto-start helper library, which no registry serves. It opens
 * a phone maker's auto-start settings screen: the first of the given screens that can be started,
 * provided one of the maker's packages is installed. Only the members PermissionGuideTask calls.
 */
public final class AutoStartLauncher {

    public static final AutoStartLauncher instance = new AutoStartLauncher();

    private AutoStartLauncher() {
    }

    /** An explicit intent for one settings screen, started as a new task when newTask is set. */
    public static Intent buildIntent(String packageName, String className, boolean newTask) {
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(packageName, className));
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * True when one of packages is installed and, if open is set, one of intents was started.
     */
    public static boolean autoStart(Context context, List<String> packages, List<Intent> intents, boolean open) {
        PackageManager packageManager = context.getPackageManager();
        boolean installed = false;
        for (String packageName : packages) {
            try {
                packageManager.getPackageInfo(packageName, 0);
                installed = true;
                break;
            } catch (PackageManager.NameNotFoundException e) {
                // not this maker's package
            }
        }
        if (!installed) {
            return false;
        }
        return !open || startIntents(context, intents);
    }

    /** Starts the first intent that an installed activity answers; false when none does. */
    public static boolean startIntents(Context context, List<Intent> intents) {
        for (Intent intent : intents) {
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                continue;
            }
            try {
                context.startActivity(intent);
                return true;
            } catch (RuntimeException e) {
                // try the next screen
            }
        }
        return false;
    }
}
