import columnedit.ColumnEditDbHelper
import com.alibaba.fastjson.JSON
import com.melnotro.forum.MyApplication
import com.melnotro.forum.util.ValueUtils
import com.qianfanyun.base.entity.home.HomeColumnsEntity
import java.io.File

/** Reads a home-columns response (args: file, belongId), merges it with the stored edits and prints it. */
fun main(args: Array<String>) {
    // args[0] is the response file and args[1] the belongId. Fewer than two args throws.
    val belongId = args[1]
    val response = JSON.parseObject(File(args[0]).readText(), HomeColumnsEntity::class.java)
    // Must be on before the merge. With it off, nothing is saved to the store.
    MyApplication.setHasColumnEdit(true)
    val columns = ValueUtils.getEditedColumns(ValueUtils.filterColumnsByType(response, belongId, true), belongId, true)!!
    println(JSON.toJSONString(columns))
    // The store is written in the background: wait, 5 s at most, until it holds the result and no
    // coroutine worker is still running.
    val deadline = System.currentTimeMillis() + 5000
    // List equality compares col_id only, so this waits for the same ids in the same order, not
    // the same fields.
    while (System.currentTimeMillis() < deadline
        && (ColumnEditDbHelper.getLocalRecommendColumns(belongId, true) != columns.recommend
                || Thread.getAllStackTraces().keys.any { it.name.startsWith("DefaultDispatcher") && it.state == Thread.State.RUNNABLE })
    ) {
        Thread.sleep(20)
    }
}
