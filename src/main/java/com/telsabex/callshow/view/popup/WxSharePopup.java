/*
 * Full-width popup with two share targets, each reported to the optional listener before the popup
 * dismisses; the close view only dismisses. The listener is read at click time, so setListener can
 * come after construction.
 */
package com.telsabex.callshow.view.popup;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.telsabex.callshow.R;

public class WxSharePopup extends PopupWindow {

    private WxShareListener listener;

    public void setListener(WxShareListener listener) {
        this.listener = listener;
    }

    public WxSharePopup(final Context context) {
        super(context);

        // 加载布局
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_wx_share, null, false);

        // ActionBar.LayoutParams inherits these constants from ViewGroup.LayoutParams, so they are
        // the usual MATCH_PARENT and WRAP_CONTENT values.
        setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        setHeight(ActionBar.LayoutParams.WRAP_CONTENT);

        setContentView(contentView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        // Focusable, so the popup receives key input while shown.
        setFocusable(true);

        // 绑定点击按钮行为

        contentView.findViewById(R.id.share_wx_group).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss; with no listener set the tap only closes the
                // popup.
                if (listener != null) listener.onShareWxGroup();
                dismiss();
            }
        });

        contentView.findViewById(R.id.share_wx_times).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onShareWxTimes();
                dismiss();
            }
        });

        contentView.findViewById(R.id.close_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Two share callbacks; closing the popup triggers neither.
     */
    public interface WxShareListener {
        void onShareWxGroup();
        void onShareWxTimes();
    }
}
