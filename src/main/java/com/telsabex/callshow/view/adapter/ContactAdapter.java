/*
 * Shows contacts grouped under initial-letter headers, each contact with a check box that the row
 * itself doesn't toggle, plus a hint naming the current theme when the contact belongs to it.
 * Group-type items must be ContactGroupItem and contact-type items ContactItem, because
 * bindContactItem casts by item type. setTheme swaps the theme and rebinds every row.
 */
package com.telsabex.callshow.view.adapter;

import android.text.TextUtils;
import android.widget.CheckBox;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telsabex.callshow.R;
import com.telsabex.callshow.bean.ContactGroupItem;
import com.telsabex.callshow.bean.ContactItem;
import com.telsabex.callshow.bean.ContactItemType;
import com.telsabex.callshow.entity.ContactsEntity;
import com.telsabex.callshow.entity.ThemeEntity;

import java.util.ArrayList;

public class ContactAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    private ThemeEntity themeEntity;

    public ContactAdapter() {
        super(new ArrayList<MultiItemEntity>());
        addItemType(ContactItemType.TYPE_CONTACT_GROUP, R.layout.item_contact_group);
        addItemType(ContactItemType.TYPE_CONTACT, R.layout.item_contact);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        bindContactItem(helper, item);
    }

    protected void bindContactItem(BaseViewHolder helper, MultiItemEntity item) {
        // Item types other than these two fall through the switch with nothing bound.
        switch (item.getItemType()) {
            case ContactItemType.TYPE_CONTACT_GROUP:
                ContactGroupItem groupItem = (ContactGroupItem) item;
                helper.setText(R.id.contact_group_item_title_textView, groupItem.getInitial());
                break;
            case ContactItemType.TYPE_CONTACT:
                ContactItem contactItem = (ContactItem) item;
                helper.setText(R.id.contact_item_name_textView, contactItem.getContact().getName());
                CheckBox checkBox = helper.getView(R.id.contact_item_checkBox);
                checkBox.setChecked(contactItem.isChecked());
                // The box only mirrors isChecked, so a toggle has to change the item and then
                // rebind the row.
                checkBox.setClickable(false);
                TextView hintView = helper.getView(R.id.contact_item_hint_textView);
                // Cleared first, so a recycled row never keeps the hint of the contact it showed
                // before.
                hintView.setText("");
                if (themeEntity != null && themeEntity.getContactsEntityList() != null
                        && themeEntity.getContactsEntityList().size() > 0) {
                    // Contacts are matched by name only, and TextUtils.equals treats two nulls as
                    // equal, so every contact sharing a matching name gets the hint.
                    for (ContactsEntity entity : themeEntity.getContactsEntityList()) {
                        if (TextUtils.equals(contactItem.getContact().getName(), entity.getName())) {
                            hintView.setText(themeEntity.getName());
                        }
                    }
                }
                break;
        }
    }

    public void setTheme(ThemeEntity themeEntity) {
        this.themeEntity = themeEntity;
        notifyDataSetChanged();
    }
}
