package com.wangjing.dbhelper.model;

import java.util.Arrays;
import java.util.List;

/**
 * A home column and the user's edit of it, as the column edit store keeps it. Two entities are the
 * same column when their col_id is equal, whatever their other fields hold.
 */
public class ColumnEditEntity {

    /** The column types this client shows: 10 is hidden before this list is read, 13 needs showChannel. */
    public static final List<Integer> allTypes = Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13);

    private int col_id;
    private int col_type;
    /**
     * The store selects on these being 1 or 0. Any other value falls out of both
     * getLocalRecommendColumns and getDeleteColumns.
     */
    private int is_top;
    private int is_recommend;
    /**
     * Kept as 0 or 1 in the store.
     */
    private boolean is_delete;
    /**
     * Not a table column. Rows read back get the belongId that was asked for.
     */
    private String belong_cid;

    public int getCol_id() {
        return col_id;
    }

    public void setCol_id(int col_id) {
        this.col_id = col_id;
    }

    public int getCol_type() {
        return col_type;
    }

    public void setCol_type(int col_type) {
        this.col_type = col_type;
    }

    public int getIs_top() {
        return is_top;
    }

    public void setIs_top(int is_top) {
        this.is_top = is_top;
    }

    public int getIs_recommend() {
        return is_recommend;
    }

    public void setIs_recommend(int is_recommend) {
        this.is_recommend = is_recommend;
    }

    public boolean getIs_delete() {
        return is_delete;
    }

    public void setIs_delete(boolean is_delete) {
        this.is_delete = is_delete;
    }

    public String getBelong_cid() {
        return belong_cid;
    }

    public void setBelong_cid(String belong_cid) {
        this.belong_cid = belong_cid;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ColumnEditEntity && ((ColumnEditEntity) o).col_id == col_id;
    }

    @Override
    public int hashCode() {
        // Hashes col_id only, to stay consistent with equals.
        return Integer.hashCode(col_id);
    }
}
