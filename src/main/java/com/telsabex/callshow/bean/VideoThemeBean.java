package com.telsabex.callshow.bean;

import java.util.List;

/**
 * 主题列表
 */
public class VideoThemeBean {

    private List<VideoDataBean> data;

    public List<VideoDataBean> getData() {
        return data;
    }

    public void setData(List<VideoDataBean> data) {
        this.data = data;
    }
}
