/*
 * Serializable so it can travel in the "MusicBean" intent extra that RecordVideoActivity reads.
 * Only localPath and name can be read back; musicId and url have setters only and just travel with
 * the object.
 */
package com.evledor.tiktok.clipvideo.record.bean;

import java.io.Serializable;

/**
 * 录制视频时配的音乐
 */
public class MusicBean implements Serializable {

    private int musicId;
    private String url;
    /**
     * File played during recording; null means no music.
     */
    private String localPath;
    private String name;

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
