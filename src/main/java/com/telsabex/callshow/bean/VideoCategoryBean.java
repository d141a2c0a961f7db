/*
 * Wraps a list of theme categories in which each CategoryBean has an id, a name and a cover, and
 * reports itself as a multi-type list item so a multi-item adapter can choose its layout.
 */
package com.telsabex.callshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 主题分类
 */
public class VideoCategoryBean {

    private List<CategoryBean> data;

    public List<CategoryBean> getData() {
        return data;
    }

    public void setData(List<CategoryBean> data) {
        this.data = data;
    }

    public static class CategoryBean implements MultiItemEntity {

        private int id;
        private String name;
        private String cover;

        @Override
        public int getItemType() {
            // Every category returns the same fixed type 1001, so all of them share one view type;
            // any other item kind put in the same list needs a different value.
            return 1001;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getCover() {
            return cover;
        }

    }
}
