/*
 * Response shape listing hot tags by name; data stays null until it is set or filled in.
 */
package com.telsabex.callshow.bean;

import java.util.List;

/**
 * 热门标签
 */
public class HotTagBean {

    private List<TagDataInfo> data;

    public List<TagDataInfo> getData() {
        return data;
    }

    public void setData(List<TagDataInfo> data) {
        this.data = data;
    }

    public static class TagDataInfo {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
