/*
 * Checks AndroidMemoryManager's asynchronous memory jobs as the page drives them through
 * MemoryPage, which holds an activity and its manager. page.ok, page.rejected and page.resolved
 * wrap a call that takes a callback and hand back what the page got, switchTo chooses the current
 * slot, add stores one memory and nodes lists the current slot's nodes as id and content pairs,
 * newest first. Jobs that need a slot are rejected while none is chosen, so most tests switch
 * first. The chosen slot is the manager's currentSlot, which several tests check stays or returns
 * to the expected value after cross-slot work.
 */
package app.bridge

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The memory jobs of AndroidMemoryManager, on the memory_uniffi stand-in, as the page calls them. */
@RunWith(RobolectricTestRunner::class)
class AndroidMemoryManagerTest {
    /**
     * One MemoryPage per test instance; activity and memory are its parts, shared by every helper
     * below.
     */
    private val page = MemoryPage()
    private val activity = page.activity
    private val memory = page.memory

    @Test
    fun addMemoryRepliesWithIdCountsAndUsage() {
        page.switchTo(1)
        val first = page.add("我喜欢猫")
        // A first memory in a fresh slot: the id starts with rust_, one node is saved, no edge yet
        // and nothing embedded, so token usage is zero.
        assertTrue(first.getString("id").startsWith("rust_"))
        assertEquals(1, first.getInt("nodesSaved"))
        assertEquals(0, first.getInt("edgesSaved"))
        assertEquals(0, first.getInt("nodesEmbedded"))
        assertEquals(0, first.getJSONObject("embeddingTokenUsage").getInt("totalTokens"))
        // The second memory yields one edge, linking it to the one before.
        assertEquals(1, page.add("今天下雨了").getInt("edgesSaved"))
    }

    @Test
    fun listNodesPagesFiltersAndSwitchesSlot() {
        page.switchTo(1)
        listOf("猫在睡觉", "下雨", "猫在吃饭").forEach { page.add(it) }
        // Two of the three nodes contain 猫, so total is 2; listed newest first they are 猫在吃饭,
        // 猫在睡觉, and offset 1 with limit 1 returns 猫在睡觉.
        val data = page.ok { memory.listNodesAsync("""{"slotId":1,"offset":1,"limit":1,"search":"猫"}""", it) }.getJSONObject("data")
        assertEquals(2, data.getInt("total"))
        assertEquals("猫在睡觉", data.getJSONArray("nodes").getJSONObject(0).getString("content"))
        assertEquals("event", data.getJSONArray("nodes").getJSONObject(0).getString("nodeType"))
        // A slotId in the params switches the manager to that slot as a side effect: slot 2 is
        // empty and stays current afterwards.
        val other = page.ok { memory.listNodesAsync("""{"slotId":2}""", it) }.getJSONObject("data")
        assertEquals(0, other.getInt("total"))
        assertEquals(2, memory.currentSlot)
    }

    @Test
    fun searchMatchesTextAndSaveFactStoresConcept() {
        page.switchTo(1)
        page.add("明天去海边")
        page.add("喜欢吃苹果")
        // saveFact with empty options stores one node, which the stats later count as the single
        // concept, while the two add calls count as events.
        assertEquals(1, page.ok { memory.saveFactAsync("用户生日是五月", "{}", it) }.getInt("nodesSaved"))
        val found = page.ok { memory.searchMemoriesAsync("海边", """{"topK":5}""", it) }.getJSONObject("data")
        assertEquals(1, found.getInt("count"))
        // The one match is formatted as a line "- " plus its content.
        assertEquals("- 明天去海边", found.getString("formattedContext"))
        assertEquals("明天去海边", found.getJSONArray("memories").getJSONObject(0).getString("content"))
        // getAllMemories with empty options returns all three nodes, the fact included.
        val all = page.ok { memory.getAllMemoriesAsync("{}", it) }.getJSONObject("data")
        assertEquals(3, all.getInt("count"))
        assertEquals(1, page.ok { memory.getStatsAsync(it) }.getJSONObject("data").getInt("conceptCount"))
    }

    @Test
    fun statsAndNodeEdgesDescribeTheGraph() {
        page.switchTo(1)
        page.add("第一句")
        page.add("第二句")
        val stats = page.ok { memory.getStatsAsync(it) }.getJSONObject("data")
        assertEquals(2, stats.getInt("totalNodes"))
        assertEquals(2, stats.getInt("eventCount"))
        assertEquals(1, stats.getInt("edgeCount"))
        assertTrue(stats.getLong("dbSizeBytes") > 0)
        // nodes() lists newest first, so first() is the second sentence; its edge runs from the
        // first sentence to it.
        val second = page.nodes().first().first
        val edge = page.ok { memory.getNodeEdgesAsync(second, it) }.getJSONArray("data").getJSONObject(0)
        assertEquals(second, edge.getString("targetId"))
        assertEquals("第一句", edge.getString("sourceLabel"))
        assertEquals("第二句", edge.getString("targetLabel"))
    }

    @Test
    fun deleteMemoryDeleteNodeAndClearAll() {
        page.switchTo(1)
        listOf("一", "二", "三").forEach { page.add(it) }
        val ids = page.nodes().map { it.first }
        // ids[0] is 三 and ids[1] is 二, so deleting both leaves 一, and the edges touching them go
        // with them, bringing edgeCount to 0.
        assertTrue(page.ok { memory.deleteMemoryAsync(ids[0], it) }.getBoolean("success"))
        assertTrue(page.ok { memory.deleteNodeAsync(ids[1], it) }.getBoolean("success"))
        assertEquals(listOf("一"), page.nodes().map { it.second })
        assertEquals(0, page.ok { memory.getStatsAsync(it) }.getJSONObject("data").getInt("edgeCount"))
        assertEquals("所有记忆已清空", page.ok { memory.clearAllAsync(it) }.getString("message"))
        assertTrue(page.nodes().isEmpty())
    }

    @Test
    fun copyNodesSkipsDuplicatesAndRestoresTheSlot() {
        // The same text is stored in slot 2 first, so copying it from slot 1 finds a duplicate.
        page.switchTo(2)
        page.add("共同的记忆")
        page.switchTo(1)
        page.add("共同的记忆")
        page.add("只在一号")
        val ids = page.nodes().map { it.first }
        val params = JSONObject().put("nodeIds", org.json.JSONArray(ids)).put("sourceSlotId", 1).put("targetSlotId", 2)
        val data = page.ok { memory.copyNodesToSlotAsync(params.toString(), it) }.getJSONObject("data")
        // Of the two nodes, the shared text counts as a duplicate and only the other is copied;
        // the current slot returns to 1 and slot 1 keeps both nodes.
        assertEquals(1, data.getInt("copied"))
        assertEquals(1, data.getInt("duplicates"))
        assertEquals(1, memory.currentSlot)
        assertEquals(2, page.nodes().size)
        page.switchTo(2)
        assertEquals(setOf("共同的记忆", "只在一号"), page.nodes().map { it.second }.toSet())
    }

    @Test
    fun copyBeforeAnySlotIsChosenResolvesAndLeavesTheSlotUnset() {
        page.switchTo(2)
        page.add("标题画面的记忆")
        page.add("另一条")
        val params = JSONObject().put("nodeIds", org.json.JSONArray(page.nodes().map { it.first })).put("sourceSlotId", 2).put("targetSlotId", 4)
        val started = MemoryPage() // the app started again: the page has chosen no slot yet
        // With no slot chosen the copy still runs between the slots given, both nodes land in slot
        // 4, and currentSlot stays -1, the unset value.
        assertEquals(2, started.ok { started.memory.copyNodesToSlotAsync(params.toString(), it) }.getJSONObject("data").getInt("copied"))
        assertEquals(-1, started.memory.currentSlot)
        started.switchTo(4)
        assertEquals(setOf("标题画面的记忆", "另一条"), started.nodes().map { it.second }.toSet())
    }

    @Test
    fun reinitializeSwitchSlotTokenAndPauseKeepTheData() {
        // switchTo replies with the slot it set.
        assertEquals(2, page.switchTo(2).getInt("slot"))
        page.add("暂停前的记忆")
        // A non-empty token sets the embedding mode to server; the empty token below clears
        // hasToken.
        memory.setAuthToken("token")
        assertEquals("server", JSONObject(memory.embeddingMode).getString("mode"))
        assertTrue(page.ok { memory.reinitializeAsync(it) }.getBoolean("success"))
        assertNotNull(memory.system)
        memory.setAuthToken("")
        assertFalse(JSONObject(memory.embeddingMode).getBoolean("hasToken"))
        // onPause is invoked by reflection and drops the manager's system; the next job builds it
        // again for the same slot with the stored memory intact.
        activity.javaClass.getDeclaredMethod("onPause").apply { isAccessible = true }.invoke(activity)
        assertNull(memory.system)
        assertEquals(listOf("暂停前的记忆"), page.nodes().map { it.second })
        assertNotNull(memory.system)
        // Slot "0" is refused and currentSlot keeps 2.
        assertFalse(page.rejected { memory.switchSlotAsync("0", it) }.getBoolean("success"))
        assertEquals(2, memory.currentSlot)
    }

    @Test
    fun errorsReachThePageAsRejects() {
        // Without a slot, addMemory is rejected with the slot-unset error text.
        assertTrue(page.rejected { memory.addMemoryAsync("没有槽位", "{}", it) }.getString("error").contains("槽位未设置"))
        page.switchTo(1)
        // Errors from the memory layer reach the page as their message, e.g. msg=node not found,
        // for both edge lookup and node deletion.
        assertEquals("msg=node not found", page.rejected { memory.getNodeEdgesAsync("node_404", it) }.getString("error"))
        assertEquals("msg=node not found", page.rejected { memory.deleteNodeAsync("node_404", it) }.getString("error"))
        // Malformed JSON options or params are rejected with success false instead of throwing.
        assertFalse(page.rejected { memory.searchMemoriesAsync("猫", "{bad", it) }.getBoolean("success"))
        assertFalse(page.rejected { memory.listNodesAsync("not json", it) }.getBoolean("success"))
        page.add("留在一号")
        val copy = JSONObject().put("nodeIds", org.json.JSONArray(page.nodes().map { it.first })).put("sourceSlotId", 0).put("targetSlotId", 2)
        // Source slot 0 is refused as unset, and the current slot is still 1 after the failed
        // copy.
        assertTrue(page.rejected { memory.copyNodesToSlotAsync(copy.toString(), it) }.getString("error").contains("槽位未设置"))
        assertEquals(1, memory.currentSlot)
    }
}
