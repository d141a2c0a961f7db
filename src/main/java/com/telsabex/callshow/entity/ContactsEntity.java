/*
 * Mutable data holder for one contact: an id, a name, a theme id, a pinyin-form name, a phone
 * keyword and two image URLs. Build it either with the no-arg constructor followed by setters, or
 * with the all-fields constructor. No field is checked or converted on the way in or out, so nulls
 * pass through unchanged.
 */
package com.telsabex.callshow.entity;

/**
 * 联系人信息的实体类
 */
public class ContactsEntity {

    private Long id;
    private String name;
    private Long themeId;
    /**
     * Starts as an empty string only through the no-arg constructor; the all-fields constructor
     * stores whatever it is given, null included.
     */
    private String pinYinName = "";

    private String keyword;//电话关键字
    private String answerImgUrl;//接听来电图片url
    private String refuseImgUrl;//结束通话图片url

    public ContactsEntity() {

    }

    public ContactsEntity(Long id, String name, Long themeId, String pinYinName,
            String keyword, String answerImgUrl, String refuseImgUrl) {
        this.id = id;
        this.name = name;
        this.themeId = themeId;
        this.pinYinName = pinYinName;
        this.keyword = keyword;
        this.answerImgUrl = answerImgUrl;
        this.refuseImgUrl = refuseImgUrl;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getThemeId() {
        return themeId;
    }

    public void setThemeId(Long themeId) {
        this.themeId = themeId;
    }

    public String getPinYinName() {
        return pinYinName;
    }

    public void setPinYinName(String pinYinName) {
        this.pinYinName = pinYinName;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getAnswerImgUrl() {
        return answerImgUrl;
    }

    public void setAnswerImgUrl(String answerImgUrl) {
        this.answerImgUrl = answerImgUrl;
    }

    public String getRefuseImgUrl() {
        return refuseImgUrl;
    }

    public void setRefuseImgUrl(String refuseImgUrl) {
        this.refuseImgUrl = refuseImgUrl;
    }
}
