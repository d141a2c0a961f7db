/*
 * Holds one music track's name, file path and singer; every field starts null and is set through
 * its setter.
 */
package com.telsabex.callshow.bean;

/**
 * 音乐
 */
public class AudioInfoBean {

    private String name;
    private String path;
    private String singer;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getSinger() {
        return singer;
    }

    public void setSinger(String singer) {
        this.singer = singer;
    }
}
