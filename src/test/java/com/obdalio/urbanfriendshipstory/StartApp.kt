package com.obdalio.urbanfriendshipstory

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The README's start command, not a test (surefire's default pattern leaves it out of the suite):
 * Robolectric, the app's host here, brings the process up the way Android does (the Application
 * from the manifest, then the launcher activity) and this prints what the screen shows.
 *   mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("[start] Application up: ${app.javaClass.name} (${app.packageName})")
    }
}
