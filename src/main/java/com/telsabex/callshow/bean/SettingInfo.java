/*
 * Mutable holder for one settings row: title and content string resource ids, a check-mark flag,
 * the isOption flag and an optional logo resource id. The three-argument constructor leaves
 * isOption false and logoResId 0. All values can be replaced later through the setters.
 */
package com.telsabex.callshow.bean;

public class SettingInfo {

    /**
     * 标题
     */
    private int titleResId;

    /**
     * 具体内容
     */
    private int contentResId;

    /**
     * 是否有对勾
     */
    private boolean isChoice;

    private boolean isOption;

    /**
     * 图标，可以为空
     */
    private int logoResId;

    /**
     * 构造方法
     */
    public SettingInfo(int titleResId, int contentResId, boolean isChoice) {
        this.titleResId = titleResId;
        this.contentResId = contentResId;
        this.isChoice = isChoice;
    }

    /**
     * 构造方法
     */
    public SettingInfo(int titleResId, int contentResId, boolean isChoice, boolean isOption, int logoResId) {
        this.titleResId = titleResId;
        this.contentResId = contentResId;
        this.isChoice = isChoice;
        this.isOption = isOption;
        this.logoResId = logoResId;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public void setTitleResId(int titleResId) {
        this.titleResId = titleResId;
    }

    public int getContentResId() {
        return contentResId;
    }

    public void setContentResId(int contentResId) {
        this.contentResId = contentResId;
    }

    public boolean isChoice() {
        return isChoice;
    }

    public void setChoice(boolean choice) {
        isChoice = choice;
    }

    public boolean isOption() {
        return isOption;
    }

    public void setOption(boolean option) {
        isOption = option;
    }

    public int getLogoResId() {
        // Returns 0 when no logo was given, and 0 is never a valid resource id, so callers can
        // test for it before loading an image.
        return logoResId;
    }

    public void setLogoResId(int logoResId) {
        this.logoResId = logoResId;
    }
}
