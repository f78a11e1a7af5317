/*
 * Keeps column edits in an SQLite table keyed by belong_id, is_cid and col_id, one row per column.
 * Each public call opens a fresh connection through open() and closes it when its try block ends.
 * saveColumns writes a HomeColumnsEntity's three lists in one transaction, clearColumns deletes
 * one belongId and isCid pair, and the getters read rows back through query, filtered by the
 * is_top and is_recommend flags. The writers and query are synchronized on the class, so calls
 * from several threads run one at a time.
 */
package columnedit;

import com.qianfanyun.base.entity.home.HomeColumnsEntity;
import com.wangjing.dbhelper.model.ColumnEditEntity;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The column edit store: for each belongId and isCid, the columns as last saved, with the user's
 * edits, in saved order. It is an SQLite file at the system property columnedit.db (default
 * column_edit.db in the working folder).
 */
public class ColumnEditDbHelper {

    private static Connection open() throws SQLException {
        Connection connection = DriverManager.getConnection(
                "jdbc:sqlite:" + System.getProperty("columnedit.db", "column_edit.db"));
        try (Statement statement = connection.createStatement()) {
            // Running CREATE TABLE IF NOT EXISTS on every open means no separate setup call has to
            // come first.
            statement.execute("CREATE TABLE IF NOT EXISTS column_edit (belong_id TEXT, is_cid INTEGER,"
                    + " col_id INTEGER, col_type INTEGER, is_top INTEGER, is_recommend INTEGER,"
                    + " is_delete INTEGER, PRIMARY KEY (belong_id, is_cid, col_id))");
        }
        return connection;
    }

    /** Writes topped, then recommend, then others, each column replacing its stored row. */
    public static synchronized void saveColumns(HomeColumnsEntity columns, String belongId, boolean isCid)
            throws SQLException {
        // The seven placeholders follow the table's column order: belong_id, is_cid, col_id,
        // col_type, is_top, is_recommend, is_delete. REPLACE deletes the row with the same key and
        // inserts anew, so the saved column gets a rowid after the existing rows. Since query
        // orders by rowid, saving 3, 1, 5 and later 3, 1, 5, 4 reads back as 3, 1, 5, 4.
        try (Connection connection = open(); PreparedStatement insert = connection.prepareStatement(
                "INSERT OR REPLACE INTO column_edit VALUES (?, ?, ?, ?, ?, ?, ?)")) {
            // With autocommit off, the rows become visible to other connections only at commit.
            connection.setAutoCommit(false);
            for (List<ColumnEditEntity> list : Arrays.asList(columns.getTopped(), columns.getRecommend(), columns.getOthers())) {
                // A null list is skipped. Columns absent from the given lists keep whatever row
                // they had.
                if (list == null) {
                    continue;
                }
                for (ColumnEditEntity column : list) {
                    insert.setString(1, belongId);
                    // is_cid is bound with setBoolean here, in clearColumns and in query alike, so
                    // the stored value and the WHERE value match.
                    insert.setBoolean(2, isCid);
                    insert.setInt(3, column.getCol_id());
                    insert.setInt(4, column.getCol_type());
                    insert.setInt(5, column.getIs_top());
                    insert.setInt(6, column.getIs_recommend());
                    insert.setBoolean(7, column.getIs_delete());
                    insert.executeUpdate();
                }
            }
            connection.commit();
        }
    }

    public static synchronized void clearColumns(String belongId, boolean isCid) throws SQLException {
        try (Connection connection = open(); PreparedStatement delete = connection.prepareStatement(
                "DELETE FROM column_edit WHERE belong_id = ? AND is_cid = ?")) {
            delete.setString(1, belongId);
            delete.setBoolean(2, isCid);
            delete.executeUpdate();
        }
    }

    /** The user's recommended columns as last saved. */
    public static List<ColumnEditEntity> getLocalRecommendColumns(String belongId, boolean isCid) throws SQLException {
        return query(belongId, isCid, "is_recommend = 1");
    }

    /** The recommended columns as last saved: the same rows as getLocalRecommendColumns. */
    public static List<ColumnEditEntity> getServerRecommendColumns(String belongId, boolean isCid) throws SQLException {
        return getLocalRecommendColumns(belongId, isCid);
    }

    /** The stored others, where is_delete marks the columns that the user removed. */
    public static List<ColumnEditEntity> getDeleteColumns(String belongId, boolean isCid) throws SQLException {
        // Every stored column that is neither topped nor recommended, deleted or not. Callers tell
        // them apart by is_delete.
        return query(belongId, isCid, "is_top = 0 AND is_recommend = 0");
    }

    /**
     * condition is pasted into the SQL text. The callers here pass only fixed strings.
     */
    private static synchronized List<ColumnEditEntity> query(String belongId, boolean isCid, String condition)
            throws SQLException {
        List<ColumnEditEntity> columns = new ArrayList<>();
        try (Connection connection = open(); PreparedStatement select = connection.prepareStatement(
                "SELECT col_id, col_type, is_top, is_recommend, is_delete FROM column_edit"
                        + " WHERE belong_id = ? AND is_cid = ? AND " + condition + " ORDER BY rowid")) {
            select.setString(1, belongId);
            select.setBoolean(2, isCid);
            try (ResultSet rows = select.executeQuery()) {
                while (rows.next()) {
                    ColumnEditEntity column = new ColumnEditEntity();
                    column.setCol_id(rows.getInt(1));
                    column.setCol_type(rows.getInt(2));
                    column.setIs_top(rows.getInt(3));
                    column.setIs_recommend(rows.getInt(4));
                    column.setIs_delete(rows.getBoolean(5));
                    // belong_cid is not a table column, so it is filled from the argument. is_cid
                    // is not copied back onto the entity.
                    column.setBelong_cid(belongId);
                    columns.add(column);
                }
            }
        }
        return columns;
    }
}
