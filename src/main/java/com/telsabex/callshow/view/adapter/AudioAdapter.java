/*
 * Binds AudioInfoBean items to rows of the layout the caller passes in, showing each song's name
 * as the title and its singer as the subhead.
 */
package com.telsabex.callshow.view.adapter;

import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telsabex.callshow.R;
import com.telsabex.callshow.bean.AudioInfoBean;

import java.util.List;

public class AudioAdapter extends BaseQuickAdapter<AudioInfoBean, BaseViewHolder>{
    public AudioAdapter(int layoutResId, @Nullable List<AudioInfoBean> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AudioInfoBean item) {
        bindAudioItem(helper, item);
    }

    /**
     * The row layout must hold iv_logo, tv_title and tv_subhead, because getView looks up all
     * three by id.
     */
    protected void bindAudioItem(BaseViewHolder helper, AudioInfoBean item){
        ImageView logoView = helper.getView(R.id.iv_logo);
        TextView titleView = helper.getView(R.id.tv_title);
        TextView subheadView = helper.getView(R.id.tv_subhead);
        titleView.setText(item.getName());
        subheadView.setText(item.getSinger());
    }

}
