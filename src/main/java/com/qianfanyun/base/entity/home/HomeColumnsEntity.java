/*
 * Holds the three lists a home-columns response is split into. fastjson fills them through the
 * setters, and saveColumns writes them topped first, then recommend, then others.
 */
package com.qianfanyun.base.entity.home;

import com.wangjing.dbhelper.model.ColumnEditEntity;

import java.util.List;

/** The server's home columns: the topped ones, the recommended ones and all others. */
public class HomeColumnsEntity {

    /**
     * Nothing here sets a default, so each list stays null until set, and saveColumns skips a null
     * list.
     */
    private List<ColumnEditEntity> topped;
    private List<ColumnEditEntity> recommend;
    private List<ColumnEditEntity> others;

    public List<ColumnEditEntity> getTopped() {
        return topped;
    }

    public void setTopped(List<ColumnEditEntity> topped) {
        this.topped = topped;
    }

    public List<ColumnEditEntity> getRecommend() {
        return recommend;
    }

    public void setRecommend(List<ColumnEditEntity> recommend) {
        this.recommend = recommend;
    }

    public List<ColumnEditEntity> getOthers() {
        return others;
    }

    public void setOthers(List<ColumnEditEntity> others) {
        this.others = others;
    }
}
