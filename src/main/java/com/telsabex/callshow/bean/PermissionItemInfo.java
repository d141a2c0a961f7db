/*
 * Mutable holder for one permission row: a permission key, a title, an optional cue text, a
 * granted flag and an image resource id. Neither constructor sets resId, so it stays 0 until
 * setResId is called. The granted flag can be updated with setGranted after a new permission
 * check.
 */
package com.telsabex.callshow.bean;

public class PermissionItemInfo {

    /**
     * 权限标识
     */
    private String permission;

    /**
     * 标题
     */
    private String title;

    /**
     * 提示语
     */
    private String cue;

    /**
     * 是否允许
     */
    private boolean isGranted;

    /**
     * 图片
     */
    private int resId;

    /**
     * 构造方法
     */
    public PermissionItemInfo(String permission, String title, boolean isGranted) {
        // cue is left null by this constructor, so code reading getCue must handle null.
        this.permission = permission;
        this.title = title;
        this.isGranted = isGranted;
    }

    /**
     * 构造方法
     */
    public PermissionItemInfo(String permission, String title, String cue, boolean isGranted) {
        this.permission = permission;
        this.title = title;
        this.cue = cue;
        this.isGranted = isGranted;
    }

    /**
     * 获取 permission
     */
    public String getPermission() {
        return permission;
    }

    /**
     * 设置 permission
     */
    public void setPermission(String permission) {
        this.permission = permission;
    }

    /**
     * 获取 title
     */
    public String getTitle() {
        return title;
    }

    /**
     * 设置 title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 获取 cue
     */
    public String getCue() {
        return cue;
    }

    /**
     * 设置 cue
     */
    public void setCue(String cue) {
        this.cue = cue;
    }

    /**
     * 是否已授权
     */
    public boolean isGranted() {
        return isGranted;
    }

    /**
     * 设置是否已授权
     */
    public void setGranted(boolean granted) {
        isGranted = granted;
    }

    /**
     * 获取资源 Id
     */
    public int getResId() {
        // 0 means no image was set, since 0 is never a valid Android resource id.
        return resId;
    }

    /**
     * 设置资源 Id
     */
    public void setResId(int resId) {
        this.resId = resId;
    }
}
