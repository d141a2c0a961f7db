/*
 * Shows local videos as list cells. An entry whose title equals a fixed literal is drawn as a
 * centred icon above its title, and every other entry as a thumbnail loaded from its path with a
 * right-aligned duration label.
 */
package com.telsabex.callshow.view.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telsabex.callshow.R;
import com.telsabex.callshow.bean.SysVideoInfo;

import java.util.List;

public class VideosAdapter extends BaseQuickAdapter<SysVideoInfo, BaseViewHolder> {

    @Override
    protected void convert(BaseViewHolder helper, SysVideoInfo item) {
        bindItem(helper, item);
    }

    public VideosAdapter(int layoutResId, @Nullable List<SysVideoInfo> data) {
        super(layoutResId, data);
    }

    /**
     * Both branches set the scale type and the title gravity, so a recycled cell does not keep the
     * other style.
     */
    protected void bindItem(BaseViewHolder helper, SysVideoInfo item) {
        ImageView ivLogo = helper.getView(R.id.iv_logo);
        TextView tvTitle = helper.getView(R.id.tv_title);
        if (TextUtils.equals("录制视频", item.getTitle())) {
            ivLogo.setImageResource(R.mipmap.ic_video);
            ivLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            tvTitle.setText(item.getTitle());
            tvTitle.setGravity(Gravity.CENTER);
        } else {
            tvTitle.setGravity(Gravity.RIGHT);
            ivLogo.setScaleType(ImageView.ScaleType.CENTER_CROP);
            tvTitle.setText(formatDuration((int) item.getDuration()));
            // An empty path skips the thumbnail load.
            if (!TextUtils.isEmpty(item.getPath())) {
                Glide.with(mContext).load(item.getPath()).into(ivLogo);
            }
        }
    }

    /**
     * Integer division truncates to whole seconds, and minutes are not wrapped into hours. 65,432
     * ms gives 65 s and "1:05", and 3,700,000 ms gives 3,700 s and "61:40".
     */
    public static String formatDuration(int millis) {
        String timeString;
        int totalSeconds = millis / 1000;
        int seconds = totalSeconds % 60;
        if (seconds < 10) { //second < 10
            timeString = (totalSeconds / 60) + ":0" + seconds;
        } else {
            timeString = (totalSeconds / 60) + ":" + seconds;
        }
        return timeString;
    }
}
