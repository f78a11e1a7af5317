/*
 * Tests ValueUtils against the real java.util.prefs node and the SQLite column edit store, both of
 * which persist between runs, so each test clears what it uses first. Small builders make
 * entities, module items and id lists. waitFor polls for store writes that getEditedColumns makes
 * in the background. The tests share the static MyApplication switch and turn it back off in
 * finally.
 */
package com.melnotro.forum.util

import columnedit.ColumnEditDbHelper
import com.alibaba.fastjson.JSONObject
import com.melnotro.forum.MyApplication
import com.qianfanyun.base.entity.home.HomeColumnsEntity
import com.qianfanyun.base.entity.infoflowmodule.base.ModuleItemEntity
import com.wangjing.dbhelper.model.ColumnEditEntity
import org.junit.Assert.*
import org.junit.Test
import prefs.PrefsHelper
import java.util.prefs.Preferences

class ValueUtilsTest {

    private fun column(id: Int, type: Int = 1, isRecommend: Int = 0, isDelete: Boolean = false) =
        ColumnEditEntity().apply { col_id = id; col_type = type; is_recommend = isRecommend; setIs_delete(isDelete) }

    /**
     * Copies into new ArrayLists, so the entity holds mutable lists of its own rather than the
     * read-only listOf results.
     */
    private fun columns(topped: List<ColumnEditEntity>, recommend: List<ColumnEditEntity>, others: List<ColumnEditEntity>) =
        HomeColumnsEntity().apply { this.topped = ArrayList(topped); this.recommend = ArrayList(recommend); this.others = ArrayList(others) }

    private fun item(type: Int, data: Any) = ModuleItemEntity().apply { this.type = type; this.data = data }

    private fun json(id: Int) = JSONObject().apply { put("id", id) }

    private fun ids(list: List<ColumnEditEntity>) = list.map { it.col_id }

    /**
     * Polls every 20 ms for up to 5 s and returns quietly on timeout, leaving the assertion after
     * it to fail.
     */
    private fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < deadline) Thread.sleep(20)
    }

    @Test
    fun selectCityAdcodeIsTheStoredValueOrEmpty() {
        // This is the same node PrefsHelper writes to. The key is removed before and after, so a
        // value from another run cannot leak in.
        val node = Preferences.userRoot().node("com/melnotro/forum")
        node.remove("select_city_adcode")
        try {
            assertEquals("", ValueUtils.getSelectCityAdcode())
            PrefsHelper.getInstance().putString("select_city_adcode", "330100")
            assertEquals("330100", ValueUtils.getSelectCityAdcode())
        } finally {
            node.remove("select_city_adcode")
        }
    }

    @Test
    fun isShowableColumnHidesTen13NeedsShowChannelAndUnlistedTypes() {
        assertFalse(ValueUtils.isShowableColumn(10, true))
        assertTrue(ValueUtils.isShowableColumn(13, true))
        assertFalse(ValueUtils.isShowableColumn(13, false))
        assertFalse(ValueUtils.isShowableColumn(99, true))
        assertTrue(ValueUtils.isShowableColumn(1, false))
    }

    @Test
    fun joinWithSeparatorJoinsItemsAndGivesEmptyForNone() {
        assertEquals("a,1,true", ValueUtils.joinWithSeparator(listOf("a", 1, true), ','))
        assertEquals("", ValueUtils.joinWithSeparator(emptyList<Any>(), ','))
    }

    @Test
    fun filterColumnsByTypeDropsUnshowableAndTagsTheKeptOnes() {
        assertNull(ValueUtils.filterColumnsByType(null, "7", true))
        // Topped holds 1 and 2 (type 10), recommend holds 3 (type 13) and 4 (type 99), and others
        // holds 5 and 6 (type 10). Only 1, 3 and 5 survive, each tagged with its list's flag and
        // belong_cid 7.
        val result = ValueUtils.filterColumnsByType(
            columns(listOf(column(1), column(2, 10)), listOf(column(3, 13), column(4, 99)), listOf(column(5), column(6, 10))),
            "7", true
        )!!
        assertEquals(listOf(1), ids(result.topped))
        assertEquals(listOf(3), ids(result.recommend))
        assertEquals(listOf(5), ids(result.others))
        assertEquals(1, result.topped[0].is_top)
        assertEquals(1, result.recommend[0].is_recommend)
        assertEquals(0, result.others[0].is_recommend)
        assertTrue((result.topped + result.recommend + result.others).all { it.belong_cid == "7" })
    }

    @Test
    fun mergeModuleItemsDropsNewItemsOfTheSameTypeAndId() {
        // The test expects a new item to be dropped when an old one has the same type and JSON id.
        // So 110 with id 5 goes and 111 with id 5 stays, while 200 with id 6 stays even though the
        // old list has it.
        val old = listOf(item(110, json(5)), item(200, json(6)))
        val same = item(110, json(5))
        val otherType = item(111, json(5))
        val outsideRange = item(200, json(6))
        val new = arrayListOf(same, otherType, outsideRange)
        assertEquals(listOf(otherType, outsideRange), ValueUtils.mergeModuleItems(old, new))
        // An empty old list gives back the very same list. A null old list gives new, and a null
        // new list gives an empty list.
        assertSame(new, ValueUtils.mergeModuleItems(emptyList(), new))
        assertEquals(listOf(same), ValueUtils.mergeModuleItems(null, listOf(same)))
        assertEquals(emptyList<ModuleItemEntity>(), ValueUtils.mergeModuleItems(old, null))
        // Data that is not a JSONObject is never matched: an ArrayList comes back as is, and a
        // read-only list comes back as an equal list.
        val notJson = arrayListOf(item(110, "id=5"))
        assertSame(notJson, ValueUtils.mergeModuleItems(listOf(item(110, "id=5")), notJson))
        assertEquals(notJson, ValueUtils.mergeModuleItems(listOf(item(110, "id=5")), notJson.toList()))
    }

    @Test
    fun getEditedColumnsWithAnEmptyStoreSavesOnlyWhenColumnEditIsOn() {
        assertNull(ValueUtils.getEditedColumns(null, "b", true))
        // Both belongIds are cleared first, because the SQLite file keeps rows from earlier runs.
        ColumnEditDbHelper.clearColumns("b-off", true)
        ColumnEditDbHelper.clearColumns("b", true)
        val response = columns(listOf(), listOf(column(1, isRecommend = 1)), listOf(column(2)))
        try {
            ValueUtils.getEditedColumns(response, "b-off", true)
            MyApplication.setHasColumnEdit(true)
            assertSame(response, ValueUtils.getEditedColumns(response, "b", true))
            // The save runs in the background, so the test waits until others appear before
            // reading.
            waitFor { ColumnEditDbHelper.getDeleteColumns("b", true).isNotEmpty() }
            assertEquals(listOf(1), ids(ColumnEditDbHelper.getLocalRecommendColumns("b", true)))
            assertEquals(listOf(2), ids(ColumnEditDbHelper.getDeleteColumns("b", true)))
            // Checked after the save above, so that a save started with the switch off had its time.
            assertTrue(ColumnEditDbHelper.getLocalRecommendColumns("b-off", true).isEmpty())
            assertTrue(ColumnEditDbHelper.getDeleteColumns("b-off", true).isEmpty())
        } finally {
            // The switch is static, so it is reset for the tests that follow.
            MyApplication.setHasColumnEdit(false)
        }
    }

    @Test
    fun getEditedColumnsKeepsTheUsersEditsAndRewritesTheStore() {
        ColumnEditDbHelper.clearColumns("c", true)
        // The user ordered recommend 3, 1, 5 (5 added by hand) and removed 2; 6 was left in others.
        ColumnEditDbHelper.saveColumns(
            columns(listOf(), listOf(column(3, isRecommend = 1), column(1, isRecommend = 1), column(5, isRecommend = 1)),
                listOf(column(2, isDelete = true), column(6))), "c", true
        )
        // After filtering, the server sends topped 7, recommend 1, 2, 3, 4 and others 5, 6.
        val response = ValueUtils.filterColumnsByType(
            columns(listOf(column(7)), listOf(column(1), column(2), column(3), column(4)), listOf(column(5), column(6))),
            "c", true
        )
        val result = ValueUtils.getEditedColumns(response, "c", true)!!
        // The stored order 3, 1, 5 comes first, keeping 5 even though the server put it in others,
        // and then the new 4. 2 stays out of recommend because the user removed it, and it forms
        // others with 6, still marked deleted.
        assertEquals(listOf(3, 1, 5, 4), ids(result.recommend))
        assertEquals(listOf(2, 6), ids(result.others))
        assertEquals(listOf(true, false), result.others.map { it.is_delete })
        // The rewrite happens in the background. The store's rowid order shows the rows were
        // written again as 3, 1, 5, 4.
        waitFor { ids(ColumnEditDbHelper.getLocalRecommendColumns("c", true)) == listOf(3, 1, 5, 4) }
        assertEquals(listOf(3, 1, 5, 4), ids(ColumnEditDbHelper.getLocalRecommendColumns("c", true)))
        val stored = ColumnEditDbHelper.getDeleteColumns("c", true)
        assertEquals(listOf(2, 6), ids(stored))
        assertEquals(listOf(true, false), stored.map { it.is_delete })
    }
}
