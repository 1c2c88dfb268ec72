/*
 * Tests AndroidMemoryManager's per-slot database directories under filesDir, named
 * memory_core_slotN.db with .staging and .backup siblings. A slot is restored by writing files
 * into staging and committing, which replaces the slot's data and leaves neither sibling behind;
 * single files are written, read as base64, hashed and deleted by relative path, and paths that
 * leave the slot directory are refused. Further tests cover deleting a slot, uploading and
 * downloading through a StubServer with a StorageRoute, and the recovery run when a slot is
 * chosen: a legacy memory_core.db becomes slot 1, leftover staging is removed, and a backup takes
 * the place of a missing database.
 */
package app.bridge

import android.util.Base64
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubserver.StorageRoute
import stubserver.StubServer

/** AndroidMemoryManager's slot databases as files: staging, commit, hashes and URL transfers. */
@RunWith(RobolectricTestRunner::class)
class AndroidMemorySlotFilesTest {
    private val page = MemoryPage()
    private val activity = page.activity
    private val memory = page.memory
    /**
     * A slot directory or sibling by name, directly under filesDir.
     */
    private fun slotDir(name: String) = File(activity.filesDir, name)
    /**
     * File payloads cross the bridge as base64 without line breaks, the same form readDbFile
     * replies with.
     */
    private fun b64(text: String) = Base64.encodeToString(text.toByteArray(), Base64.NO_WRAP)

    @Test
    fun stagedCopyOfAnotherSlotIsCommitted() {
        page.switchTo(2)
        page.add("来自云端的记忆")
        // Slot 2's memory.bin as base64, the form writeStagingFile takes, to serve as a remote
        // copy.
        val remote = page.resolved { memory.readDbFileAsync("memory.bin", "2", it) }
        page.switchTo(1)
        page.add("本地旧记忆")
        // Staging slot 1 with that copy and committing replaces slot 1's contents, so only slot
        // 2's memory remains visible.
        assertTrue(page.ok { memory.writeStagingFileAsync("memory.bin", remote, "1", it) }.getBoolean("success"))
        assertTrue(page.ok { memory.commitStagingAsync("1", it) }.getBoolean("success"))
        assertEquals(listOf("来自云端的记忆"), page.nodes().map { it.second })
        assertFalse(slotDir("memory_core_slot1.db.staging").exists())
        assertFalse(slotDir("memory_core_slot1.db.backup").exists())
    }

    @Test
    fun cleanupStagingRemovesTheStagedDirectory() {
        page.switchTo(1)
        // Subfolders in the relative path are created inside the staging directory.
        page.ok { memory.writeStagingFileAsync("part/a.bin", b64("x"), "1", it) }
        assertTrue(File(slotDir("memory_core_slot1.db.staging"), "part/a.bin").exists())
        assertTrue(page.ok { memory.cleanupStagingAsync("1", it) }.getBoolean("success"))
        assertFalse(slotDir("memory_core_slot1.db.staging").exists())
    }

    @Test
    fun dbFilesAreWrittenHashedReadAndDeleted() {
        page.switchTo(1)
        page.add("写入 memory.bin")
        page.ok { memory.writeDbFileAsync("notes/a.txt", b64("hello"), "1", it) }
        val hashes = page.ok { memory.computeFileHashesAsync("1", it) }
        // Hashes are keyed by relative path; the value for notes/a.txt is the MD5 hex digest of
        // the bytes of "hello", and the slot's memory.bin is listed too.
        assertEquals("5d41402abc4b2a76b9719d911017c592", hashes.getString("notes/a.txt"))
        assertTrue(hashes.has("memory.bin"))
        assertEquals(b64("hello"), page.resolved { memory.readDbFileAsync("notes/a.txt", "1", it) })
        page.ok { memory.deleteDbFileAsync("notes/a.txt", "1", it) }
        // After deletion, reading the same path rejects with the file-missing error text.
        assertEquals("文件不存在", page.rejected { memory.readDbFileAsync("notes/a.txt", "1", it) }.getString("error"))
    }

    @Test
    fun pathsLeavingTheSlotDirectoryAreRefused() {
        page.switchTo(1)
        page.ok { memory.writeStagingFileAsync("secret.txt", b64("s"), "1", it) }
        // Climbs out of slot 1's directory into its staging sibling, so the path names a real file
        // and must still be refused.
        val outside = "../memory_core_slot1.db.staging/secret.txt"
        assertTrue(page.rejected { memory.readDbFileAsync(outside, "1", it) }.getString("error").contains("非法路径"))
        assertTrue(page.rejected { memory.writeDbFileAsync("../evil.txt", b64("e"), "1", it) }.getString("error").contains("非法路径"))
        assertTrue(page.rejected { memory.deleteDbFileAsync(outside, "1", it) }.getString("error").contains("非法路径"))
        // The refused write created nothing outside the slot, and the refused delete left the
        // staged file in place.
        assertFalse(File(activity.filesDir, "evil.txt").exists())
        assertTrue(File(slotDir("memory_core_slot1.db.staging"), "secret.txt").exists())
    }

    @Test
    fun commitWithoutStagingKeepsTheDatabase() {
        page.switchTo(1)
        page.add("保留的记忆")
        // Committing without a staging directory rejects with a message naming staging and leaves
        // the data in place.
        assertTrue(page.rejected { memory.commitStagingAsync("1", it) }.getString("error").contains("staging"))
        assertEquals(listOf("保留的记忆"), page.nodes().map { it.second })
    }

    @Test
    fun deleteSlotDatabaseDropsTheSlotAndItsSystem() {
        page.switchTo(2)
        page.add("要删除的存档")
        // Deleting the current slot's database drops the loaded system and the directory; the
        // reply names the slot.
        val reply = page.ok { memory.deleteSlotDatabaseAsync("2", it) }
        assertEquals(2, reply.getInt("slot"))
        assertNull(memory.system)
        assertFalse(slotDir("memory_core_slot2.db").exists())
        // The non-numeric slot "x" is not rejected: the reply reports slot 1, and the current
        // slot's listing is then empty.
        assertEquals(1, page.ok { memory.deleteSlotDatabaseAsync("x", it) }.getInt("slot"))
        assertTrue(page.nodes().isEmpty())
    }

    @Test
    fun urlTransfersGoThroughTheStorageServer() {
        val storage = StorageRoute()
        val server = StubServer(storage).start()
        try {
            val url = server.url() + "/bucket/slot1.bin?sig=1"
            // putToUrl sends the decoded bytes with the given content type and resolves with the
            // HTTP status.
            val put = page.ok { memory.putToUrlAsync(url, b64("备份数据"), "application/octet-stream", it) }
            assertEquals(200, put.getInt("status"))
            // The route keys objects by path plus query, so the signed query string is part of the
            // key.
            assertArrayEquals("备份数据".toByteArray(), storage.objects.getValue("/bucket/slot1.bin?sig=1"))
            assertEquals(b64("备份数据"), page.resolved { memory.getFromUrlAsync(url, it) })
            // A 404 answer rejects with "HTTP " followed by the status code.
            assertEquals("HTTP 404", page.rejected { memory.getFromUrlAsync(server.url() + "/bucket/none", it) }.getString("error"))
        } finally {
            // Closed in finally so a failed assertion still frees the port.
            server.close()
        }
    }

    @Test
    fun startMovesTheLegacyDatabaseAndRecoversSlotFiles() {
        // Seeds the old layout before any slot is chosen; switchTo(1) then runs the recovery.
        File(slotDir("memory_core.db"), "legacy.txt").apply { parentFile!!.mkdirs(); writeText("old") }
        // Slot 3 gets staging and backup but no database, so its backup must become the database.
        File(slotDir("memory_core_slot3.db.staging"), "x").apply { parentFile!!.mkdirs(); writeText("x") }
        File(slotDir("memory_core_slot3.db.backup"), "y").apply { parentFile!!.mkdirs(); writeText("y") }
        // Slot 4 has both a database and a backup; the database is kept and the backup removed.
        slotDir("memory_core_slot4.db").mkdirs()
        slotDir("memory_core_slot4.db.backup").mkdirs()
        page.switchTo(1)
        assertEquals("old", File(slotDir("memory_core_slot1.db"), "legacy.txt").readText())
        assertFalse(slotDir("memory_core.db").exists())
        assertFalse(slotDir("memory_core_slot3.db.staging").exists())
        assertEquals("y", File(slotDir("memory_core_slot3.db"), "y").readText())
        assertFalse(slotDir("memory_core_slot4.db.backup").exists())
        assertTrue(slotDir("memory_core_slot4.db").exists())
    }
}
