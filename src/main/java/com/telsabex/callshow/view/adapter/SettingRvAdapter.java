/*
 * Binds SettingInfo items to setting rows. Each row gets a title and content from string
 * resources, an optional logo, and an on/off switch image that shows only on option rows.
 */
package com.telsabex.callshow.view.adapter;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telsabex.callshow.R;
import com.telsabex.callshow.bean.SettingInfo;

import java.util.List;

public class SettingRvAdapter extends BaseQuickAdapter<SettingInfo, BaseViewHolder>{
    public SettingRvAdapter(int layoutResId, @Nullable List<SettingInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, SettingInfo item) {
        bindSettingItem(helper, item);
    }

    protected void bindSettingItem(BaseViewHolder helper, SettingInfo item){
        // Ids of 0 or less skip the text, so the view keeps its previous text.
        if (item.getTitleResId() > 0) {
            helper.setText(R.id.item_setting_title_tv, item.getTitleResId());
        }
        if (item.getContentResId() > 0) {
            helper.setText(R.id.item_setting_content_tv, item.getContentResId());
        }

        ImageView iv = helper.getView(R.id.iv_logo);
        // A missing logo is hidden with GONE rather than INVISIBLE, so it frees the space it would
        // take.
        if (item.getLogoResId() > 0) {
            iv.setImageResource(item.getLogoResId());
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }

        ImageView settingSwitchIv = helper.getView(R.id.item_setting_choice_iv);
        // The switch image follows isChoice even on rows where the isOption check below then hides
        // it.
        if (item.isChoice()) {
            settingSwitchIv.setImageResource(R.drawable.on);
        } else {
            settingSwitchIv.setImageResource(R.drawable.off);
        }

        if (!item.isOption()) {
            settingSwitchIv.setVisibility(View.GONE);
        } else {
            settingSwitchIv.setVisibility(View.VISIBLE);
        }
    }

}
