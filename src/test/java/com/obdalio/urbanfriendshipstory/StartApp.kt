package com.obdalio.urbanfriendshipstory

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import stubserver.ChatRoute
import stubserver.PushRoute
import stubserver.RtcRoute
import stubserver.StorageRoute
import stubserver.StubServer
import stubserver.TtsRoute

/**
 * The README's start command, not a test (surefire's default pattern leaves it out of the suite):
 * Robolectric, the app's host here, brings the process up the way Android does (the Application
 * from the manifest, then the launcher activity) and this prints what the screen shows. The
 * stand-in server (stubs/) runs beside it on loopback, port from -Dstubserver.port.
 *   mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val server = StubServer(StorageRoute(), ChatRoute(), TtsRoute(),
            PushRoute(System.getProperty("stubserver.token", "local-token")), RtcRoute()).start()
        println("[start] Stand-in server up: ${server.url()}")
        val app = RuntimeEnvironment.getApplication()
        println("[start] Application up: ${app.javaClass.name} (${app.packageName})")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launch.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(activityClass, launch).setup().get()
        println("[start] Launcher activity up: ${activity.javaClass.name}")
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.let { dialog ->
            println("[start] Dialog on screen:")
            printTexts(dialog.window!!.decorView)
        }
        server.close()
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println("[start]   ${view.text}")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
