/*
 * Binds VideoDataBean items to recycler_theme_item grid cells: a cover image sized for a
 * two-column grid, the like count and the title.
 */
package com.telsabex.callshow.view.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telsabex.callshow.R;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.util.DisplayUtil;

public class ThemePreviewAdapter extends BaseQuickAdapter<VideoDataBean, BaseViewHolder> {

    public ThemePreviewAdapter() {
        super(R.layout.recycler_theme_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, VideoDataBean item) {
        bindThemeItem(helper, item);
    }

    protected void bindThemeItem(BaseViewHolder helper, VideoDataBean item) {
        ImageView imageView = helper.getView(R.id.theme_gif);

        // Half the screen width, at a 9:16 aspect ratio
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (wm != null && lp != null) {
            wm.getDefaultDisplay().getMetrics(displayMetrics);
            // Worked example: on a screen 1080 px wide, 540 * 16 / 9 = 960 px. Multiplying before
            // dividing keeps the integer result exact here, and the cell width comes from the
            // layout, not from this code.
            lp.height = (displayMetrics.widthPixels/2 ) * 16 / 9;
            imageView.setLayoutParams(lp);
        }

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.default_item_back)
                .error(R.drawable.default_item_back)
                .transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(DisplayUtil.dp2px(mContext, 2.0F))});

        Glide.with(mContext).load(item.getJpeg()).apply(requestOptions).into(imageView);

        // Appending an empty string turns the count into text; an int passed to setText would be
        // read as a string resource id.
        helper.setText(R.id.theme_like_count, item.getLike_count() + "");
        helper.setText(R.id.theme_title, item.getTitle());

    }
}
