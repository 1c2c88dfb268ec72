/*
 * Checks the mission object the page reaches as AndroidTRPG. It covers scanning bundled assets and
 * the app's external TRPG folder, reading mission files from either place, refusing paths that
 * climb out of that folder, and deleting external missions. Tests create external missions on disk
 * through externalMission. missions() turns the JSON answer of refreshMissions into a map keyed by
 * mission id, so a test can look up one mission's path and external flag.
 */
package app.bridge

import com.obdalio.urbanfriendshipstory.MainActivity
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrpgBridgeTest {
    private val activity: MainActivity = StartedApp.start()
    private val trpg: TrpgBridge = StartedApp.js(activity, "AndroidTRPG")
    /**
     * A getter, so each use calls getExternalFilesDir on the activity afresh.
     */
    private val external: File get() = activity.getExternalFilesDir("TRPG")!!

    private fun missions(): Map<String, JSONObject> {
        val result = JSONObject(trpg.refreshMissions())
        assertTrue(result.getBoolean("success"))
        val list = result.getJSONArray("missions")
        return List(list.length()) { list.getJSONObject(it) }.associateBy { it.getString("id") }
    }

    /**
     * Writes a registry.json holding only an id and a name into the subfolder dir. The folder name
     * and the mission id differ, so tests can tell which one an API takes: deleteExternalMission
     * takes the folder name.
     */
    private fun externalMission(dir: String, id: String): File =
        File(external, dir).apply { mkdirs(); File(this, "registry.json").writeText("""{"id":"$id","name":"Night Market"}""") }

    @Test
    fun scanFindsAssetAndExternalMissions() {
        assertFalse(trpg.hasExternalTRPGFolder())
        assertEquals(external.absolutePath, trpg.getExternalTRPGPath())
        val folder = externalMission("night", "night_market")
        val found = missions()
        assertEquals("assets/TRPG/sample_mission", found.getValue("sample_mission").getString("path"))
        assertFalse(found.getValue("sample_mission").has("external"))
        assertEquals(folder.absolutePath, found.getValue("night_market").getString("path"))
        assertTrue(found.getValue("night_market").getBoolean("external"))
        assertTrue(trpg.hasExternalTRPGFolder())
    }

    @Test
    fun missionFilesAreReadFromAssetsOrExternalFolder() {
        assertTrue(trpg.readMissionFile("assets/TRPG/sample_mission/registry.json").contains("\"sample_mission\""))
        val folder = externalMission("night", "night_market")
        assertTrue(trpg.readMissionFile(File(folder, "registry.json").absolutePath).contains("night_market"))
    }

    @Test
    fun pathLeavingExternalFolderIsRefused() {
        val folder = externalMission("night", "night_market")
        val outside = File(activity.getExternalFilesDir(null), "secret.txt").apply { writeText("secret") }
        assertNull(trpg.readMissionFile(File(folder, "../../secret.txt").absolutePath))
        assertFalse(JSONObject(trpg.deleteExternalMission("..")).getBoolean("success"))
        assertTrue(outside.exists())
        assertTrue(external.exists())
    }

    @Test
    fun deleteRemovesExternalMission() {
        val folder = externalMission("night", "night_market")
        assertTrue(JSONObject(trpg.deleteExternalMission("night")).getBoolean("success"))
        assertFalse(folder.exists())
        assertFalse(missions().containsKey("night_market"))
    }
}
