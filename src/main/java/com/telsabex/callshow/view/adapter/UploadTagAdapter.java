/*
 * Shows a list of tag strings with exactly one highlighted in green, while the rest get a grey
 * outline and hint-colored text. selectedPosition starts at 0, so the first tag stays highlighted
 * until setSelectedPosition picks another one and rebinds every row.
 */
package com.telsabex.callshow.view.adapter;

import android.support.annotation.Nullable;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.telsabex.callshow.R;

import java.util.List;

public class UploadTagAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

    private int selectedPosition = 0;

    public UploadTagAdapter(@Nullable List<String> data) {
        super(R.layout.recycler_upload_tag, data);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        bindTagItem(helper, item);
    }

    protected void bindTagItem(BaseViewHolder helper, String item) {
        TextView textView = helper.getView(R.id.tag_content);
        textView.setText(item);
        // A selected position outside the list highlights no tag at all.
        if (selectedPosition == helper.getLayoutPosition()) {
            textView.setBackgroundResource(R.drawable.button_bg_green1_100dp);
            textView.setTextColor(mContext.getResources().getColor(R.color.colorWhite));
        } else {
            textView.setBackgroundResource(R.drawable.bg_round_grey_stroke);
            textView.setTextColor(mContext.getResources().getColor(R.color.colorWhiteHint));
        }
    }
}
