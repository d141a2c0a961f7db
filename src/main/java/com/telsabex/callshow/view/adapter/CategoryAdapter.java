/*
 * Feeds a grid that mixes two kinds of row: type 1001 cells show a category cover and name, and
 * type 1002 rows show a hot tag with up to three theme thumbnails. convert sends each item to
 * bindCategoryItem, which picks its branch by the item's class. onAttachedToRecyclerView then
 * gives type 1001 one span and every other type the full row. Tapping a thumbnail opens
 * HotSummaryPreviewActivity with that thumbnail's index and the row's tag id.
 */
package com.telsabex.callshow.view.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.telsabex.callshow.R;
import com.telsabex.callshow.bean.HotCategoryThemeBean;
import com.telsabex.callshow.bean.VideoCategoryBean;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.util.DisplayUtil;
import com.telsabex.callshow.view.activity.HotSummaryPreviewActivity;

import java.util.List;

public class CategoryAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {

    public CategoryAdapter(List<MultiItemEntity> list) {
        super(list);
        // Each item's getItemType must return the code whose layout matches its class, because the
        // binding below chooses its branch by class while the layout is chosen by type.
        addItemType(1001, R.layout.recycler_category_item);
        addItemType(1002, R.layout.recycler_search_page_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, MultiItemEntity item) {
        bindCategoryItem(helper, item);
    }

    protected void bindCategoryItem(BaseViewHolder helper, final MultiItemEntity item) {
        if (item instanceof VideoCategoryBean.CategoryBean) {
            VideoCategoryBean.CategoryBean categoryBean = (VideoCategoryBean.CategoryBean) item;
            ImageView imageView = helper.getView(R.id.category_img);

            //更改imageView的大小
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            ViewGroup.LayoutParams lp = imageView.getLayoutParams();
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (wm != null && lp != null) {
                wm.getDefaultDisplay().getMetrics(displayMetrics);
                // The height is a quarter of the screen width, for example 270 px on a screen 1080
                // px wide; the view keeps its layout height when the window manager or its layout
                // params are missing.
                lp.height = displayMetrics.widthPixels / 4;
                imageView.setLayoutParams(lp);
            }

            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.default_item_back)
                    .error(R.drawable.default_item_back)
                    .transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(DisplayUtil.dp2px(helper.itemView.getContext(), 5.0F))});
            Glide.with(mContext).load(categoryBean.getCover()).apply(options).into(imageView);
            helper.setText(R.id.category_title, categoryBean.getName());
        } else if (item instanceof HotCategoryThemeBean.HotCategoryThemeInfo) {
            final HotCategoryThemeBean.HotCategoryThemeInfo hotCategoryInfo = (HotCategoryThemeBean.HotCategoryThemeInfo) item;
            // The tag name is wrapped in hash marks, just as the tag result screen wraps its
            // title.
            helper.setText(R.id.category_name, "#" + hotCategoryInfo.getName() + "#");
            // getThemes must not return null, since isEmpty and size are called on it without a
            // check.
            final List<VideoDataBean> themes = hotCategoryInfo.getThemes();

            // Each of the three slots is filled only when the list has that many themes. A recycled
            // row's slots are emptied first, so with two themes image_03 shows and opens nothing.
            for (int slotId : new int[]{R.id.image_01, R.id.image_02, R.id.image_03}) {
                ImageView slot = helper.getView(slotId);
                Glide.with(mContext).clear(slot);
                slot.setOnClickListener(null);
            }
            if (!themes.isEmpty()) {
                ImageView image01 = helper.getView(R.id.image_01);
                Glide.with(mContext).load(themes.get(0).getJpeg()).into(image01);
                image01.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The index passed is the theme's position in the list, and the tag id is
                        // read when the tap happens, not when the row is bound.
                        HotSummaryPreviewActivity.start(mContext, 0, hotCategoryInfo.getTag_id());
                    }
                });
            }

            if (themes.size() > 1) {
                ImageView image02 = helper.getView(R.id.image_02);
                Glide.with(mContext).load(themes.get(1).getJpeg()).into(image02);

                image02.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HotSummaryPreviewActivity.start(mContext, 1, hotCategoryInfo.getTag_id());
                    }
                });
            }

            if (themes.size() > 2) {
                ImageView image03 = helper.getView(R.id.image_03);
                Glide.with(mContext).load(themes.get(2).getJpeg()).into(image03);
                image03.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HotSummaryPreviewActivity.start(mContext, 2, hotCategoryInfo.getTag_id());
                    }
                });
            }
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        final RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager gets this lookup, and it replaces any lookup set earlier; other
        // layout managers keep their own sizing.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, for example, category cells sit three to a line
                    // while each hot tag row fills a whole line.
                    return getItemViewType(position) == 1001 ? 1 : gridLayoutManager.getSpanCount();
                }
            });
        }
    }
}
