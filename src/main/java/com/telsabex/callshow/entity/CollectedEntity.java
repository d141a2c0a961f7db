/*
 * Holds one favourited theme as a plain mutable record: identifiers, title, three media URLs,
 * author, three counters and a file path. It has no behaviour of its own; every field is read and
 * written through a matching getter and setter, and the full constructor fills all twelve in
 * declaration order.
 */
package com.telsabex.callshow.entity;

/**
 * 收藏的主题
 */
public class CollectedEntity {

    /**
     * The only boxed field, so it is the one that can be null; the primitive ints default to 0
     * when the no-arg constructor is used.
     */
    private Long id;
    private int themeId;
    private String themeTitle;
    /**
     * The three URLs are independent strings; nothing here requires any of them to be set or keeps
     * them consistent with each other.
     */
    private String videoUrl;
    private String gifUrl;
    private String jpegUrl;
    private int authorId;
    private String authorName;
    /**
     * The counters are plain ints with no bounds check, so the setters accept negative values and
     * the class never increments them itself.
     */
    private int likeCount;
    private int downloadCount;
    private int transmitCount;
    private String localeFilePath;

    /**
     * Leaves every reference field null and every int 0, for code that fills the record through
     * setters.
     */
    public CollectedEntity() {
    }

    /**
     * Argument order matters: themeId and authorId, and the three counts, are same-typed
     * neighbours, so swapped arguments still compile.
     */
    public CollectedEntity(Long id, int themeId, String themeTitle, String videoUrl, String gifUrl,
            String jpegUrl, int authorId, String authorName, int likeCount, int downloadCount,
            int transmitCount, String localeFilePath) {
        this.id = id;
        this.themeId = themeId;
        this.themeTitle = themeTitle;
        this.videoUrl = videoUrl;
        this.gifUrl = gifUrl;
        this.jpegUrl = jpegUrl;
        this.authorId = authorId;
        this.authorName = authorName;
        this.likeCount = likeCount;
        this.downloadCount = downloadCount;
        this.transmitCount = transmitCount;
        this.localeFilePath = localeFilePath;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public String getThemeTitle() {
        return themeTitle;
    }

    public void setThemeTitle(String themeTitle) {
        this.themeTitle = themeTitle;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getGifUrl() {
        return gifUrl;
    }

    public void setGifUrl(String gifUrl) {
        this.gifUrl = gifUrl;
    }

    public String getJpegUrl() {
        return jpegUrl;
    }

    public void setJpegUrl(String jpegUrl) {
        this.jpegUrl = jpegUrl;
    }

    public int getAuthorId() {
        return authorId;
    }

    public void setAuthorId(int authorId) {
        this.authorId = authorId;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getDownloadCount() {
        return downloadCount;
    }

    public void setDownloadCount(int downloadCount) {
        this.downloadCount = downloadCount;
    }

    public int getTransmitCount() {
        return transmitCount;
    }

    public void setTransmitCount(int transmitCount) {
        this.transmitCount = transmitCount;
    }

    public String getLocaleFilePath() {
        return localeFilePath;
    }

    public void setLocaleFilePath(String localeFilePath) {
        this.localeFilePath = localeFilePath;
    }
}
