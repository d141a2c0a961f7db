/*
 * Response shape for hot tags with their themes: data holds one HotCategoryThemeInfo per tag, each
 * with a tag id, a name and a list of VideoDataBean themes. data stays null until it is set or
 * filled in.
 */
package com.telsabex.callshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import java.util.List;

/**
 * 热门标签及其主题
 */
public class HotCategoryThemeBean {

    private List<HotCategoryThemeInfo> data;

    public List<HotCategoryThemeInfo> getData() {
        return data;
    }

    public void setData(List<HotCategoryThemeInfo> data) {
        this.data = data;
    }

    /**
     * Every entry returns the same item type, 1002, so a multi-type adapter treats all of them as
     * one kind.
     */
    public static class HotCategoryThemeInfo implements MultiItemEntity {

        private int tag_id;
        private String name;
        private List<VideoDataBean> themes;

        @Override
        public int getItemType() {
            return 1002;
        }

        public int getTag_id() {
            return tag_id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<VideoDataBean> getThemes() {
            return themes;
        }

    }
}
