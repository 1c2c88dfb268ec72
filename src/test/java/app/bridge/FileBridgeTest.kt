/*
 * Exercises FileBridge, which MainActivity exposes to the page as AndroidFileManager. Direct calls
 * cover app-private file I/O confined to filesDir, MediaStore Downloads writes and the list of
 * launcher apps. Picker calls start a chooser for a result and answer by evaluating a callback
 * script, which StartedApp.lastScript reads back. Streams registered on the shadow content
 * resolver turn the bridge's reads and writes into in-memory buffers.
 */
package app.bridge

import android.app.Activity
import android.content.ComponentName
import android.content.ContentUris
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.ResolveInfo
import android.content.pm.ActivityInfo
import android.net.Uri
import android.provider.MediaStore
import com.obdalio.urbanfriendshipstory.MainActivity
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.File
import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FileBridgeTest {
    private val activity: MainActivity = StartedApp.start()
    private val files: FileBridge = StartedApp.js(activity, "AndroidFileManager")

    @Test
    fun filesInsideFilesDirAreWrittenReadAndListed() {
        assertEquals(activity.filesDir.absolutePath, files.getFilesDir())
        assertTrue(files.writeFile("saves/slot1.json", "{\"a\":1}"))
        assertTrue(files.fileExists("saves/slot1.json"))
        assertEquals("{\"a\":1}", files.readFile("saves/slot1.json"))
        assertTrue(files.writeFile("saves/slot2.json", "{}"))
        // listFiles returns names joined by commas in no fixed order, so the test compares them as
        // sets.
        assertEquals(setOf("slot1.json", "slot2.json"), files.listFiles("saves").split(",").toSet())
    }

    @Test
    fun pathLeavingFilesDirIsRefused() {
        // A real file one level above filesDir, so a refusal comes from the path check and not
        // from a missing file.
        File(activity.filesDir.parentFile, "outside.txt").writeText("secret")
        assertFalse(files.fileExists("../outside.txt"))
        assertNull(files.readFile("../outside.txt"))
        // The sibling files2 begins with the same text as files, so this refusal can't rest on a
        // bare string-prefix comparison; the file must not exist afterwards.
        assertFalse(files.writeFile("../files2/x.txt", "x"))
        assertFalse(File(activity.filesDir.parentFile, "files2/x.txt").exists())
        // Listing outside filesDir yields an empty string rather than an error.
        assertEquals("", files.listFiles(".."))
    }

    @Test
    fun saveToDownloadsWritesThroughMediaStore() {
        val resolver = shadowOf(activity.contentResolver)
        val written = ByteArrayOutputStream()
        // Registering the Downloads URI with id 1 captures the bytes the bridge writes to the row
        // it inserts through the shadow resolver.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Downloads.EXTERNAL_CONTENT_URI, 1), written)
        assertEquals("SUCCESS: 文件已保存到下载目录", files.saveToDownloads("{\"slot\":1}", "backup.json"))
        val values = resolver.insertStatements.last().contentValues
        assertEquals("backup.json", values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertEquals("Download", values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        assertEquals("{\"slot\":1}", written.toString("UTF-8"))
    }

    @Test
    fun installedAppsListsLaunchableUserAppsOnly() {
        // Installs a package and registers a launcher ResolveInfo for it with the given
        // ApplicationInfo flags.
        fun launcherApp(pkg: String, label: String, flags: Int) {
            val app = ApplicationInfo().apply { packageName = pkg; nonLocalizedLabel = label; this.flags = flags }
            shadowOf(activity.packageManager).installPackage(PackageInfo().apply { packageName = pkg; applicationInfo = app })
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            shadowOf(activity.packageManager).addResolveInfoForIntent(launcher, ResolveInfo().apply {
                activityInfo = ActivityInfo().apply { packageName = pkg; name = "$pkg.Main"; applicationInfo = app }
            })
        }
        launcherApp("com.example.notes", "Notes", 0)
        // A plain system app must be left out.
        launcherApp("com.android.settings", "Settings", ApplicationInfo.FLAG_SYSTEM)
        // A system app that has been updated counts as a user app and must be listed.
        launcherApp("com.example.updated", "Updated", ApplicationInfo.FLAG_SYSTEM or ApplicationInfo.FLAG_UPDATED_SYSTEM_APP)
        val apps = JSONArray(files.getInstalledApps())
        val labels = List(apps.length()) { apps.getString(it) }
        assertTrue(labels.containsAll(listOf("Notes", "Updated")))
        assertFalse(labels.contains("Settings"))
    }

    @Test
    fun openPickerHandsPickedTextToCallback() {
        files.openFilePicker("onOpen")
        val started = shadowOf(activity).nextStartedActivityForResult
        // 1002 is the request code for opening and 1001 for saving; results are matched by these
        // codes.
        assertEquals(1002, started.requestCode)
        // The started intent is a chooser that wraps the GET_CONTENT request in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.action)
        val picked = Uri.parse("content://picked/save.json")
        // The content holds a double quote and a newline, so the callback shows them escaped
        // inside a JavaScript string literal.
        shadowOf(activity.contentResolver).registerInputStream(picked, ByteArrayInputStream("say \"hi\"\n".toByteArray()))
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(picked))
        assertEquals("onOpen({success: true, content: \"say \\\"hi\\\"\\n\"})", StartedApp.lastScript(activity))
    }

    @Test
    fun cancelledPickerAnswersCallback() {
        files.openFilePicker("onOpen")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        // Cancelling answers with success false and a fixed message.
        assertEquals("onOpen({success: false, message: '选择取消'})", StartedApp.lastScript(activity))
    }

    @Test
    fun savePickerWritesContentAndAnswersCallback() {
        files.saveFilePicker("{\"slot\":2}", "slot2.json", "onSave")
        val started = shadowOf(activity).nextStartedActivityForResult
        assertEquals(1001, started.requestCode)
        val request = started.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, request.action)
        assertEquals("slot2.json", request.getStringExtra(Intent.EXTRA_TITLE))
        val chosen = Uri.parse("content://documents/slot2.json")
        val written = ByteArrayOutputStream()
        // Registered before the result arrives so the bridge's write to the chosen document is
        // captured.
        shadowOf(activity.contentResolver).registerOutputStream(chosen, written)
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, Intent().setData(chosen))
        assertEquals("{\"slot\":2}", written.toString("UTF-8"))
        assertEquals("onSave({success: true, message: '文件保存成功'})", StartedApp.lastScript(activity))
    }

    @Test
    fun debugStorageReportsGameSaveKeys() {
        // commit() writes synchronously; one game-save key holding 150 characters and one
        // unrelated key.
        activity.getSharedPreferences("WebViewStorage", 0).edit()
            .putString("urbanFriendshipStory_save", "x".repeat(150)).putString("other", "y").commit()
        val report = files.debugStorage()
        assertTrue(report.startsWith("SharedPreferences keys: 2\n"))
        // The preview is cut to the first 100 characters and followed by "...".
        assertTrue(report.contains("Found game save key: urbanFriendshipStory_save\nValue length: 150\nValue preview: ${"x".repeat(100)}...\n"))
        // Other keys are counted in the total but never printed.
        assertFalse(report.contains("other"))
    }
}
