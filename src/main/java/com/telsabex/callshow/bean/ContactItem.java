/*
 * Contact row with a checked flag that starts false; getItemType returns TYPE_CONTACT, which is
 * how the adapter tells these rows from the ContactGroupItem headers in the same list.
 */
package com.telsabex.callshow.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * 联系人列表中的联系人，可勾选
 */
public class ContactItem implements MultiItemEntity {

    private Contact contact;
    private boolean checked;

    public ContactItem(Contact contact) {
        this.contact = contact;
    }

    public Contact getContact() {
        return contact;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    @Override
    public int getItemType() {
        return ContactItemType.TYPE_CONTACT;
    }
}
