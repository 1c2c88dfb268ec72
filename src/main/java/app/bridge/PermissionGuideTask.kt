/*
 * Sends the user to the system screen for one permission step: a vendor auto-start or
 * background-launch page, the request to exempt the app from battery optimization, or the
 * notification permission prompt. The task is a no-argument function object, so the caller builds
 * it with the guide activity and an action code and then invokes it. The activity serves as the
 * context for intents, toasts, preferences and the permission request. On the auto-start path, the
 * device brand decides which packages and component intents go to AutoStartLauncher, and a
 * preference flag is written afterwards.
 */
package app.bridge

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import autostart.AutoStartLauncher
import com.obdalio.urbanfriendshipstory.PermissionGuideActivity
import java.util.Locale

/**
 * Holds nothing beyond the constructor values, so each invocation runs exactly one branch of the
 * action switch.
 */
class PermissionGuideTask(private val activity: PermissionGuideActivity, private val action: Int) : () -> Unit {

    override operator fun invoke() {
        // Action 0 is the auto-start guide and 1 is the battery guide; every other value, such as
        // 2 or -1, falls through to the notification branch.
        when (action) {
            0 -> { // autoStart
                AutoStartLauncher.instance
                // Lowercasing with Locale.ROOT lets a brand such as "Xiaomi" or "HUAWEI" equal the
                // literals below whatever the device's default locale is; a brand that matches no
                // literal launches nothing here.
                val brand = Build.BRAND.lowercase(Locale.ROOT)
                if (brand == "asus") {
                    // Each brand passes its vendor packages and an ordered list of candidate
                    // component intents; only the OPPO and OnePlus branches use the returned
                    // Boolean.
                    AutoStartLauncher.autoStart(activity, listOf("com.asus.mobilemanager"), listOf(
                        AutoStartLauncher.buildIntent("com.asus.mobilemanager", "com.asus.mobilemanager.powersaver.PowerSaverSettings", false),
                        AutoStartLauncher.buildIntent("com.asus.mobilemanager", "com.asus.mobilemanager.autostart.AutoStartActivity", false)
                    ), true)
                } else if (brand == "xiaomi" || brand == "poco" || brand == "redmi") {
                    AutoStartLauncher.autoStart(activity, listOf("com.miui.securitycenter"), listOf(
                        AutoStartLauncher.buildIntent("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity", false)
                    ), true)
                } else if (brand == "letv") {
                    AutoStartLauncher.autoStart(activity, listOf("com.letv.android.letvsafe"), listOf(
                        AutoStartLauncher.buildIntent("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity", false)
                    ), true)
                } else if (brand == "honor") {
                    AutoStartLauncher.autoStart(activity, listOf("com.huawei.systemmanager"), listOf(
                        AutoStartLauncher.buildIntent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity", false)
                    ), true)
                } else if (brand == "huawei") {
                    AutoStartLauncher.autoStart(activity, listOf("com.huawei.systemmanager"), listOf(
                        AutoStartLauncher.buildIntent("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity", false),
                        AutoStartLauncher.buildIntent("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity", false)
                    ), true)
                } else if (brand == "oppo") {
                    // When autoStart returns false for the OPPO candidates, the generic
                    // application details screen for this package opens instead.
                    if (!AutoStartLauncher.autoStart(activity, listOf("com.coloros.safecenter", "com.oppo.safe"), listOf(
                            AutoStartLauncher.buildIntent("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity", false),
                            AutoStartLauncher.buildIntent("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity", false),
                            AutoStartLauncher.buildIntent("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity", false)
                        ), true)) {
                        // A failure to start the details screen, such as no matching activity, is
                        // only printed, so the preference below is still written.
                        try {
                            var intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                            intent.addCategory("android.intent.category.DEFAULT")
                            intent.setData(Uri.parse("package:" + activity.getPackageName()))
                            activity.startActivity(intent)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                } else if (brand == "vivo") {
                    AutoStartLauncher.autoStart(activity, listOf("com.iqoo.secure", "com.vivo.permissionmanager"), listOf(
                        AutoStartLauncher.buildIntent("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity", false),
                        AutoStartLauncher.buildIntent("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity", false),
                        AutoStartLauncher.buildIntent("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager", false)
                    ), true)
                } else if (brand == "nokia") {
                    AutoStartLauncher.autoStart(activity, listOf("com.evenwell.powersaving.g3"), listOf(
                        AutoStartLauncher.buildIntent("com.evenwell.powersaving.g3", "com.evenwell.powersaving.g3.exception.PowerSaverExceptionActivity", false)
                    ), true)
                } else if (brand == "samsung") {
                    AutoStartLauncher.autoStart(activity, listOf("com.samsung.android.lool"), listOf(
                        AutoStartLauncher.buildIntent("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity", false),
                        AutoStartLauncher.buildIntent("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.usage.CheckableAppListActivity", false),
                        AutoStartLauncher.buildIntent("com.samsung.android.lool", "com.samsung.android.sm.battery.ui.BatteryActivity", false)
                    ), true)
                } else if (brand == "oneplus") {
                    if (!AutoStartLauncher.autoStart(activity, listOf("com.oneplus.security"), listOf(
                            AutoStartLauncher.buildIntent("com.oneplus.security", "com.oneplus.security.chainlaunch.view.ChainLaunchAppListActivity", false)
                        ), true)) {
                        // The OnePlus fallback is an intent that carries only an action, with no
                        // component or data, and it is passed to startIntents.
                        var intent = Intent()
                        intent.setAction("com.android.settings.action.BACKGROUND_OPTIMIZE")
                        AutoStartLauncher.startIntents(activity, listOf(intent))
                    }
                }
                // This runs for every brand, matched or not, and whether or not a screen opened,
                // so the flag records that the auto-start guide was attempted; apply writes it
                // asynchronously.
                activity.getSharedPreferences("notification_polling", Context.MODE_PRIVATE).edit().putBoolean("auto_start_opened", true).apply()
            }
            1 -> { // batteryOpt
                var pm = activity.getSystemService(Context.POWER_SERVICE) as PowerManager
                // If the package is already exempt, only a short toast appears and no settings
                // screen opens.
                if (pm.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                    Toast.makeText(activity, "已在电池优化白名单中", Toast.LENGTH_SHORT).show()
                } else {
                    // Otherwise the system dialog that asks to exempt this package opens,
                    // addressed by a package: URI built from the app's own package name.
                    var intent = Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS")
                    intent.setData(Uri.parse("package:" + activity.getPackageName()))
                    activity.startActivity(intent)
                }
            }
            else -> { // notification
                // The POST_NOTIFICATIONS runtime permission exists only from API 33; on older
                // versions the code goes straight to the toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                        // The grant or denial arrives later through the activity's
                        // permission-result callback with request code 10086; the return skips the
                        // confirmation toast while the request is pending.
                        ActivityCompat.requestPermissions(activity, arrayOf(Manifest.permission.POST_NOTIFICATIONS), 10086)
                        return
                    }
                }
                Toast.makeText(activity, "通知权限已开启", Toast.LENGTH_SHORT).show()
            }
        }
    }
}
