/*
 * Drives PermissionGuideActivity through Robolectric and checks its three permission cards and its
 * finish button by the text they show. views flattens the window's view tree depth-first, text
 * finds a TextView by its exact label, and notificationCard finds the card that holds the
 * notification title; a missing label throws and fails the test. Settings screens are checked as
 * the intents the activity started, and the notification flow as the permission requests and the
 * toast it produced.
 */
package com.obdalio.urbanfriendshipstory

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.card.MaterialCardView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PermissionGuideActivityTest {
    private val guide: PermissionGuideActivity = Robolectric.buildActivity(PermissionGuideActivity::class.java).setup().get()
    private val prefs = guide.getSharedPreferences("notification_polling", Context.MODE_PRIVATE)

    private fun views(view: View = guide.window.decorView): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { views(group.getChildAt(it)) } } ?: emptyList())

    private fun text(label: String) = views().first { it is TextView && it.text.toString() == label } as TextView

    private fun notificationCard() = views().first { card -> card is MaterialCardView && views(card).any { it is TextView && it.text == "通知权限" } }

    @Test
    fun showsThreeCardsAndDoneStoresFlagAndFinishes() {
        listOf("自启动权限", "电池优化白名单", "通知权限").forEach { text(it) }
        text("完成").performClick()
        assertTrue(prefs.getBoolean("permission_guide_shown", false))
        assertTrue(guide.isFinishing)
    }

    @Test
    fun autoStartCardFallsBackToThisAppsDetailsScreen() {
        val brand = Build.BRAND
        // Build.BRAND is a static final field, so it is changed by reflection and restored in
        // finally for the tests that follow. No maker's auto-start package is installed here, so
        // the card has to fall back.
        ReflectionHelpers.setStaticField(Build::class.java, "BRAND", "OPPO")
        try {
            text("去开启").performClick()
        } finally {
            ReflectionHelpers.setStaticField(Build::class.java, "BRAND", brand)
        }
        val opened = shadowOf(guide).nextStartedActivity
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", opened.action)
        assertEquals("package:" + guide.packageName, opened.dataString)
        assertTrue(prefs.getBoolean("auto_start_opened", false))
    }

    @Test
    fun batteryCardAsksForExemption() {
        text("去设置").performClick()
        val opened = shadowOf(guide).nextStartedActivity
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", opened.action)
        assertEquals("package:" + guide.packageName, opened.dataString)
    }

    @Test
    fun notificationCardFollowsPermission() {
        text("未开启")
        // Holds whatever request onCreate left, possibly none, so the assertion shows that the
        // click makes a fresh one.
        val onCreate = shadowOf(guide).lastRequestedPermission
        notificationCard().performClick()
        val request = shadowOf(guide).lastRequestedPermission
        assertNotSame(onCreate, request)
        assertEquals(10086, request.requestCode)
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0])
        // Robolectric shows no permission dialog, so the grant is set on the shadow and the result
        // is delivered by hand with the same request code. The label then switches, and a second
        // click only shows a toast.
        shadowOf(guide.application).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        guide.onRequestPermissionsResult(10086, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        text("已开启")
        notificationCard().performClick()
        assertEquals("通知权限已开启", ShadowToast.getTextOfLatestToast())
    }
}
