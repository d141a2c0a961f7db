/*
 * Content-sized popup offering to set a wallpaper with or without sound. Either choice calls the
 * optional listener and then dismisses the popup; the listener is read at click time.
 */
package com.telsabex.callshow.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.telsabex.callshow.R;

public class WallpaperSetPopup extends PopupWindow {

    private WallpaperActionListener listener;

    public void setListener(WallpaperActionListener listener) {
        this.listener = listener;
    }

    public WallpaperSetPopup(Context context) {
        super(context);
        // Inflated without a parent, so the size set below replaces the root's layout size.
        View content = LayoutInflater.from(context).inflate(R.layout.popup_wallpaper_set, null, false);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(content);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setOutsideTouchable(false);
        // Focusable, so the popup takes key input while shown.
        setFocusable(true);

        content.findViewById(R.id.set_with_volume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss; with no listener the tap only closes the
                // popup.
                if (listener != null) listener.onSetWithVolume();
                dismiss();
            }
        });

        content.findViewById(R.id.set_without_volume).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onSetWithoutVolume();
                dismiss();
            }
        });

    }

    /**
     * One callback per choice; other ways of dismissing call neither.
     */
    public interface WallpaperActionListener {
        void onSetWithVolume();

        void onSetWithoutVolume();
    }

}
