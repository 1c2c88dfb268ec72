/*
 * Exercises the save-backup object the page reaches as AndroidSaveBackup, taken from a
 * MainActivity started through StartedApp. Backups are keyed by slot id strings. The tests cover
 * the round trip of backing up, checking, restoring, describing and clearing a slot. They also
 * cover slot 1 falling back to an old preferences key, and refusal of input that is not JSON.
 */
package app.bridge

import com.obdalio.urbanfriendshipstory.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SaveBackupBridgeTest {
    private val activity: MainActivity = StartedApp.start()
    private val backup: SaveBackupBridge = StartedApp.js(activity, "AndroidSaveBackup")

    @Test
    fun slotIsBackedUpDescribedRestoredAndCleared() {
        val save = """{"version":"2.1.0","gold":5}"""
        assertTrue(backup.backupSaveData("3", save))
        assertTrue(backup.hasBackup("3"))
        assertFalse(backup.hasBackup("2"))
        assertEquals(save, backup.restoreSaveData("3"))
        val info = JSONObject(backup.getBackupInfo("3"))
        assertTrue(info.getBoolean("hasBackup"))
        assertEquals("3", info.getString("slotId"))
        assertEquals("2.1.0", info.getString("version"))
        // The timestamp is only required to be positive, because the write time is not fixed.
        assertTrue(info.getLong("timestamp") > 0)
        assertTrue(backup.clearBackup("3"))
        assertFalse(backup.hasBackup("3"))
        // After clearing, the info is still valid JSON and reports its date as N/A rather than
        // failing.
        assertEquals("N/A", JSONObject(backup.getBackupInfo("3")).getString("date"))
    }

    @Test
    fun emergencySaveOverwritesSlot() {
        backup.backupSaveData("2", """{"gold":1}""")
        backup.emergencySave("2", """{"gold":9}""")
        assertEquals("""{"gold":9}""", backup.restoreSaveData("2"))
    }

    @Test
    fun slotOneFallsBackToOldKeyAndOtherSlotsHaveNothing() {
        assertNull(backup.restoreSaveData("1"))
        // Writes straight into native_save_backup under the old save_data key. It uses commit
        // rather than apply so the value is stored before restoreSaveData reads it.
        activity.getSharedPreferences("native_save_backup", 0).edit().putString("save_data", """{"old":true}""").commit()
        assertEquals("""{"old":true}""", backup.restoreSaveData("1"))
        assertNull(backup.restoreSaveData("4"))
        assertTrue(backup.clearBackup("1"))
        assertNull(backup.restoreSaveData("1"))
    }

    @Test
    fun backupOfNonJsonIsRefused() {
        assertFalse(backup.backupSaveData("5", "not json"))
        assertFalse(backup.hasBackup("5"))
    }
}
