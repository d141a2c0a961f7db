package com.telsabex.callshow.bean;

import java.util.List;

/**
 * 随机主题列表
 */
public class VideoExploreBean {

    private List<VideoDataBean> data;

    public List<VideoDataBean> getData() {
        return data;
    }

    public void setData(List<VideoDataBean> data) {
        this.data = data;
    }
}
