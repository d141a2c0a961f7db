/*
 * Holds the title, jpeg and video strings for one shared link as a plain mutable bean, where each
 * getter returns exactly what its setter stored and unset fields stay null.
 */
package com.telsabex.callshow.bean;

/**
 * 分享链接解析结果
 */
public class TikTokAnalysisBean {

    private String title;
    private String jpeg;
    private String video;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJpeg() {
        return jpeg;
    }

    public void setJpeg(String jpeg) {
        this.jpeg = jpeg;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }
}
