/*
 * Prepares home column lists and module item lists for display. The two column methods change the
 * HomeColumnsEntity they are given and return that same object. filterColumnsByType drops columns
 * whose col_type is not showable and stamps flags and belong_cid on the ones it keeps.
 * getEditedColumns rebuilds the recommend and others lists from column-edit records kept through
 * ColumnEditDbHelper, then writes the result back in a background coroutine. mergeModuleItems
 * removes new module items that repeat an old item's id for a set of item types.
 */
package com.melnotro.forum.util

import columnedit.ColumnEditDbHelper
import com.alibaba.fastjson.JSONObject
import com.melnotro.forum.MyApplication
import com.qianfanyun.base.entity.home.HomeColumnsEntity
import com.qianfanyun.base.entity.infoflowmodule.base.ModuleItemEntity
import com.wangjing.dbhelper.model.ColumnEditEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.apache.commons.lang3.StringUtils
import prefs.PrefsHelper

object ValueUtils {

    fun getSelectCityAdcode(): String {
        // Gives an empty string when the key is absent or the stored value is null, so callers
        // never receive null.
        return PrefsHelper.getInstance().getString("select_city_adcode", "") ?: ""
    }

    fun getEditedColumns(
        supportColumns: HomeColumnsEntity?, belongId: String, isCid: Boolean
    ): HomeColumnsEntity? {
        if (supportColumns == null) {
            return null
        }
        // All three reads run on the calling thread; only the writes further down are moved to
        // Dispatchers.IO.
        val localRecommends = ColumnEditDbHelper.getLocalRecommendColumns(belongId, isCid)
        val servRecommends = ColumnEditDbHelper.getServerRecommendColumns(belongId, isCid)
        val deleteColumns = ColumnEditDbHelper.getDeleteColumns(belongId, isCid)
        if (!localRecommends.isNullOrEmpty()) {
            // These casts require the lists to be ArrayList instances. Another list type throws
            // ClassCastException.
            val top = supportColumns.topped as ArrayList<ColumnEditEntity>
            val newRecommends = supportColumns.recommend as ArrayList<ColumnEditEntity>
            val others = supportColumns.others as ArrayList<ColumnEditEntity>
            val waitCheckRecommends: ArrayList<ColumnEditEntity> = ArrayList()
            //已经删除的
            val deleteChannel: ArrayList<ColumnEditEntity> = ArrayList()
            // First pass: previously stored server recommends keep their stored order if they
            // still appear in recommend or others and are not topped. Entries missing from both
            // lists are dropped. Matching relies on ColumnEditEntity equality.
            for (oldColumn in servRecommends) {
                if (newRecommends.contains(oldColumn) || others.contains(oldColumn)) {
                    //不在置顶包含
                    if (!top.contains(oldColumn)) {
                        //在推荐包含,也不在删除包含
                        if (newRecommends.contains(oldColumn) && !deleteColumns.contains(oldColumn)) {
                            //把模型换成最新的
                            for (i in newRecommends.indices) {
                                // The instance from the new list is added, not the stored one, so
                                // the fresh model replaces the old data.
                                if (newRecommends[i] == oldColumn) {
                                    waitCheckRecommends.add(newRecommends[i])
                                }
                            }
                        } else if (others.contains(oldColumn)) {
                            //在全部中, 加入到推荐, 并且把模型换成最新的
                            for (i in others.indices) {
                                // This branch also runs for a recommend column that has a delete
                                // record, as long as it is listed in others too. The column is
                                // promoted back to recommended.
                                if (others[i] == oldColumn) {
                                    others[i].is_recommend = 1
                                    waitCheckRecommends.add(others[i])
                                }
                            }
                        }
                    }
                }
            }

            // Second pass over the remaining new recommends. Example: stored [A,B] and new
            // recommend [B,C,D], where D's delete record has is_delete true and A is in neither
            // list. The result is recommends [B,C] and deleteChannel starts with [D].
            for (newColumn in newRecommends) {
                if (!waitCheckRecommends.contains(newColumn)) {
                    // contains and indexOf both use equality, so the first equal delete record
                    // decides whether the column counts as deleted.
                    if (deleteColumns.contains(newColumn)
                        && deleteColumns[deleteColumns.indexOf(newColumn)].is_delete
                    ) {
                        newColumn.is_recommend = 0
                        newColumn.setIs_delete(true)
                        deleteChannel.add(newColumn)
                    } else {
                        waitCheckRecommends.add(newColumn)
                    }
                }
            }

            // Every leftover column in others ends up in deleteChannel. The delete record only
            // changes its is_recommend and is_delete flags.
            for (newColumn in others) {
                if (!deleteChannel.contains(newColumn) && !waitCheckRecommends.contains(
                        newColumn
                    )
                ) {
                    if (deleteColumns.contains(newColumn)
                        && deleteColumns[deleteColumns.indexOf(newColumn)].is_delete
                    ) {
                        newColumn.is_recommend = 0
                        newColumn.setIs_delete(true)
                    }
                    deleteChannel.add(newColumn)
                }
            }

            //进行数据去重
            val recommendDistinct = ArrayList<ColumnEditEntity>()
            // Keeps the first occurrence of each column. Duplicates can come from equal entries
            // among the stored server recommends.
            for (column in waitCheckRecommends) {
                if (!recommendDistinct.contains(column)) {
                    recommendDistinct.add(column)
                }
            }
            supportColumns.recommend = recommendDistinct
            // The new others list holds the demoted recommends first, then the leftover columns
            // from others.
            supportColumns.others = deleteChannel

            // Runs fire-and-forget, so the method returns before storage is updated. Clearing runs
            // before saving inside the same block, so the save is not wiped by the clear.
            GlobalScope.launch {
                withContext(Dispatchers.IO) {
                    //清空栏目编辑内容
                    ColumnEditDbHelper.clearColumns(
                        belongId, isCid
                    )
                    //同步列表数据
                    ColumnEditDbHelper.saveColumns(
                        supportColumns, belongId, isCid
                    )
                }
            }
        } else {
            //本地没有推荐栏目时也保存在本地
            if (MyApplication.isHasColumnEdit()) {
                //同步列表数据
                GlobalScope.launch {
                    // With no local recommends, the columns are returned unchanged. They are saved
                    // without a prior clear, and only when MyApplication.isHasColumnEdit() is
                    // true.
                    withContext(Dispatchers.IO) {
                        ColumnEditDbHelper.saveColumns(
                            supportColumns, belongId, isCid
                        )
                    }
                }
            }
        }

        return supportColumns
    }

    /**
     * 判断是否可显示
     * @return true 显示
     */
    fun isShowableColumn(col_type: Int, showChannel: Boolean): Boolean {
        // Type 10 is always hidden. Type 13 needs showChannel as well as membership in allTypes.
        // For example, 13 with showChannel false gives false.
        return if (col_type == 10) {
            false
        } else {
            when (col_type) {
                13 -> showChannel && ColumnEditEntity.allTypes.contains(col_type)
                else -> ColumnEditEntity.allTypes.contains(col_type)
            }
        }
    }

    /**
     * 数组转分隔符
     */
    fun joinWithSeparator(list: List<*>, separator: Char): String? {
        // Elements are turned into text by StringUtils.join, which writes null elements as empty
        // strings.
        return StringUtils.join(list.toTypedArray(), separator)
    }

    fun mergeModuleItems(oldItems: List<ModuleItemEntity>?, newItems: List<ModuleItemEntity>?): ArrayList<ModuleItemEntity> {
        if (oldItems.isNullOrEmpty() || newItems.isNullOrEmpty()) {
            // If either list is null or empty, newItems is returned as is; a null newItems gives an
            // empty list, and a list that is not an ArrayList is copied into one.
            return newItems as? ArrayList<ModuleItemEntity> ?: ArrayList(newItems.orEmpty())
        }

        var allItems : ArrayList<ModuleItemEntity>
        try {

            allItems = ArrayList()
            allItems.addAll(newItems)

            val clearItem = ArrayList<ModuleItemEntity>()

            for (oldBean in oldItems) {
                for (newBean in newItems) {
                    // Only types 109 to 113 are compared, and only when the old and new items have
                    // the same type. The old items are never added, so the result contains only
                    // new items in their new order.
                    if ((oldBean != null && oldBean.type == 109 && (newBean != null && newBean.type == 109))
                                    || (oldBean != null && oldBean.type == 110 && (newBean != null && newBean.type == 110))
                                    || (oldBean != null && oldBean.type == 111 && (newBean != null && newBean.type == 111))
                                    || (oldBean != null && oldBean.type == 112 && (newBean != null && newBean.type == 112))
                                    || (oldBean != null && oldBean.type == 113 && (newBean != null && newBean.type == 113))) {
                        // getIntValue gives 0 when "id" is missing, so two items that both lack an
                        // id count as equal. A data value that is not a JSONObject throws and
                        // reaches the catch below.
                        if (((oldBean.data as JSONObject).getIntValue("id")
                                        == (newBean.data as JSONObject).getIntValue("id"))) {
                            // 新旧数据中id相同的项才会添加进移除列表集合里面
                            clearItem.add(newBean)
                        }
                    }
                }
            }
            // removeAll uses equality, so every item in allItems equal to a collected item is
            // removed. Example: old has a type 110 item with id 5, and new has type 110 items with
            // ids 5 and 6; the result is [id 6].
            allItems.removeAll(clearItem)
        } catch (e: Exception) {
            // On any failure, newItems is returned unfiltered.
            allItems = newItems as? ArrayList<ModuleItemEntity> ?: ArrayList(newItems)
            e.printStackTrace()
        }

        return allItems
    }

    /**
     * 对栏目进行整理筛选后, 更新到栏目实体的对应列表中
     */
    fun filterColumnsByType(response: HomeColumnsEntity?, belongId: String, showChannel : Boolean): HomeColumnsEntity? {
        if (response == null) {
            return null
        }
        //过滤数据
        val top = ArrayList<ColumnEditEntity>()
        val recommends = ArrayList<ColumnEditEntity>()
        val others = ArrayList<ColumnEditEntity>()

        if (!response.topped.isNullOrEmpty()) {
            for(i in 0 until response.topped.size) {
                val bean = response.topped[i]
                // Entries must be non-null, because bean!! throws on a null entry. Columns that
                // fail isShowableColumn are left out of the rebuilt list.
                if (isShowableColumn(bean!!.col_type, showChannel)) {
                    // The flags are written onto the response's own entity objects, not onto
                    // copies.
                    bean.is_top = 1
                    bean.belong_cid = belongId
                    top.add(bean)
                }
            }
        }
        if (!response.recommend.isNullOrEmpty()) {
            for(i in 0 until response.recommend.size) {
                val bean = response.recommend[i]
                if (isShowableColumn(bean!!.col_type, showChannel)) {
                    bean.is_recommend = 1
                    bean.belong_cid = belongId
                    recommends.add(bean)
                }
            }
        }
        if (!response.others.isNullOrEmpty()) {
            for(i in 0 until response.others.size) {
                val bean = response.others[i]
                if (isShowableColumn(bean!!.col_type, showChannel)) {
                    // Columns in others get belong_cid only; their is_top and is_recommend values
                    // stay as received.
                    bean.belong_cid = belongId
                    others.add(bean)
                }
            }
        }
        //重置数据
        response.topped = top
        response.recommend = recommends
        response.others = others

        return response
    }

}
