/*
 * Binds PermissionItemInfo items to rows of the caller's layout, setting the title text and, when
 * an id is given, the icon.
 */
package com.telsabex.callshow.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telsabex.callshow.R;
import com.telsabex.callshow.bean.PermissionItemInfo;

import java.util.List;

public class PermissionRvAdapter extends BaseQuickAdapter<PermissionItemInfo, BaseViewHolder> {
    public PermissionRvAdapter(int layoutResId, @Nullable List<PermissionItemInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, PermissionItemInfo item) {
        bindPermissionItem(helper, item);
    }

    protected void bindPermissionItem(BaseViewHolder helper, PermissionItemInfo item){
        helper.setText(R.id.item_permission_title_tv, item.getTitle());
        // An id of 0 or less leaves the image view untouched, so it keeps whatever it last showed.
        if (item.getResId() > 0) {
            ((ImageView) helper.getView(R.id.iv_logo)).setImageResource(item.getResId());
        }
    }

}
