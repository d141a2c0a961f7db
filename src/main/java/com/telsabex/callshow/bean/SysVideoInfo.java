/*
 * A local video from the media store or a file scan. The constructor fills the media details, but
 * only id, title, path, duration, thumbPath and the douYin flag can be read back; the other values
 * are stored without getters. douYin starts false and is set on its own through setDouYin.
 */
package com.telsabex.callshow.bean;

/**
 * 本地视频（媒体库或扫描到的文件）
 */
public class SysVideoInfo {

    private int id;
    private String title;
    private String album;
    private String artist;
    private String displayName;
    private String mimeType;
    private String path;
    private long duration;
    private long size;
    private String resolution;
    private String createTime;
    private String mediaUpdateTime;
    private String thumbPath;
    /**
     * 来自分享应用缓存目录的视频
     */
    private boolean douYin;

    /**
     * Ten of the twelve parameters are Strings or longs in a row, so a call that swaps two of them
     * still compiles; the order here must match every caller.
     */
    public SysVideoInfo(int id, String title, String album, String artist, String displayName,
            String mimeType, String path, long duration, long size, String resolution,
            String createTime, String mediaUpdateTime) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.path = path;
        this.duration = duration;
        this.size = size;
        this.resolution = resolution;
        this.createTime = createTime;
        this.mediaUpdateTime = mediaUpdateTime;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPath() {
        return path;
    }

    public long getDuration() {
        return duration;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public boolean isDouYin() {
        return douYin;
    }

    public void setDouYin(boolean douYin) {
        this.douYin = douYin;
    }
}
