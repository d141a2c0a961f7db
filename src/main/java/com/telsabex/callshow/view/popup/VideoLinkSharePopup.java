/*
 * Full-width popup with two actions and a background tap, each reported to the optional listener
 * before the popup dismisses. The close view only dismisses and reports nothing. The listener is
 * read at click time, so it can be set after construction.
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

public class VideoLinkSharePopup extends PopupWindow {

    private VideoShareListener listener;

    public void setListener(VideoShareListener listener) {
        this.listener = listener;
    }

    public VideoLinkSharePopup(final Context context) {
        super(context);

        // 加载布局
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_video_link_share, null, false);

        // ActionBar.LayoutParams inherits these constants from ViewGroup.LayoutParams, so they
        // equal the usual MATCH_PARENT and WRAP_CONTENT values.
        setWidth(ActionBar.LayoutParams.MATCH_PARENT);
        setHeight(ActionBar.LayoutParams.WRAP_CONTENT);

        setContentView(contentView);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(false);
        setFocusable(true);
        // Uses the same enter and exit animation as the ringtone popup.
        setAnimationStyle(R.style.VideoPopupAnim);
        contentView.findViewById(R.id.local_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss; with no listener set the tap only closes the
                // popup.
                if (listener != null) listener.onLocalWallpaper();
                dismiss();
            }
        });

        contentView.findViewById(R.id.share_tik_tok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onShareTikTok();
                dismiss();
            }
        });

        // Fires only for taps on the root that its clickable children, such as the action and
        // close buttons, do not consume.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onBackgroundClick();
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
     * Three callbacks; the close view triggers none of them.
     */
    public interface VideoShareListener {
        void onLocalWallpaper();
        void onShareTikTok();
        void onBackgroundClick();
    }
}
