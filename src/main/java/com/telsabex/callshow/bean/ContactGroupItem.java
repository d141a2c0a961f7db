/*
 * Header row for an initial in a multi-type list; getItemType returns TYPE_CONTACT_GROUP so the
 * adapter can give headers their own layout.
 */
package com.telsabex.callshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 联系人列表中的分组标题
 */
public class ContactGroupItem implements MultiItemEntity {

    private String initial;

    public ContactGroupItem(String initial) {
        this.initial = initial;
    }

    public String getInitial() {
        return initial;
    }

    @Override
    public int getItemType() {
        return ContactItemType.TYPE_CONTACT_GROUP;
    }
}
