package app.crash;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.apm.lite.CoreContext;
import com.apm.lite.nativecrash.NativeImpl;
import com.apm.lite.runtime.ConfigManager;

import anr.AnrConfig;
import appstate.AppStateHolder;
import appstate.CallbackState;
import appstate.StateListener;
import signal.SignalHandlerRegistry;
import support.InitHelper;
import util.CoroutineUtils;

/**
 * Runs the crash-monitoring startup steps in a fixed order. sigQuitEnabled decides whether the
 * app-state listener and the ANR monitor thread are set up.
 */
public final class NpthInitTask implements Runnable {

    public final boolean sigQuitEnabled;

    public NpthInitTask(boolean sigQuitEnabled) {
        this.sigQuitEnabled = sigQuitEnabled;
    }

    @Override
    public final void run() {
        Context context;
        ConfigManager configManager = CoreContext.configManager;

        // The main-thread post needs all three: the config allows SIGQUIT, this task's flag is
        // set, and NpthState.sigQuitBlocked is false.
        if (configManager.isSigQuitEnable()) {
            boolean sigQuitEnabled = this.sigQuitEnabled;
            if (sigQuitEnabled) {
                if (!NpthState.sigQuitBlocked) {

                    new Handler(Looper.getMainLooper()).post(new androidx.activity.e_2(15, this));
                }
            }
        }

        context = CoreContext.context;
        InitHelper.init();

        NativeImpl.createCallbackThread();

        SignalHandlerRegistry.getInstance().register(context);
        ComponentUtils.getWorker().postDelayed(new androidx.activity.e_2(13, context), 0);

        if (this.sigQuitEnabled) {

            // Double-checked creation, so concurrent runs share one AppStateHolder.
            if (AppStateHolder.instance == null) {
                synchronized (AppStateHolder.class) {
                    if (AppStateHolder.instance == null) {
                        AppStateHolder.instance = new AppStateHolder(context);
                    }
                }
            }

            CallbackState state = (CallbackState) AppStateHolder.instance.state;
            // The registered flag keeps a second run from replacing the listener and target.
            if (!state.registered) {
                state.listener = new StateListener(state);
                state.target = CoreContext.callbackTarget;
                state.registered = true;
            }
            NpthState.sigQuitEnabled = this.sigQuitEnabled;
            // The config is asked again here, so the monitor thread starts only if it still allows
            // SIGQUIT.
            if (configManager.isSigQuitEnable()) {
                NativeImpl.startThreadForAnrMonitor();
            }
        }

        ComponentUtils.loadConfigFile();
        // The refresh task is posted only when isConfigUpdateNeeded reports a missing, stale or
        // unreadable record.
        if (ComponentUtils.isConfigUpdateNeeded()) {
            AnrConfig.interval = 40;
            ComponentUtils.getWorker().post(AnrConfig.task);
        }

        NativeImpl.initPThreadDump();

        CoroutineUtils.logEvent("afterNpthInitAsync", "noValue");
    }
}
