/*
 * Popup offering to set a theme as the default or for one person, with a label that setThemeName
 * can update after construction. Either choice calls the optional listener and then dismisses. It
 * sizes to its content, and no animation style is set.
 */
package com.telsabex.callshow.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telsabex.callshow.R;

public class ThemeSetPopup extends PopupWindow {

    private ThemeActionListener listener;
    private TextView themeNameText;
    private ImageView themeImage;

    public void setListener(ThemeActionListener listener) {
        this.listener = listener;
    }

    public ThemeSetPopup(Context context) {
        super(context);
        // Inflated without a parent, so the wrap-content size comes from the calls below.
        View content = LayoutInflater.from(context).inflate(R.layout.popup_theme_set, null, false);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(content);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setOutsideTouchable(false);
        setFocusable(true);

        // Kept as fields so setThemeName can change the label after the popup is built.
        themeNameText = content.findViewById(R.id.tv_default);
        themeImage = content.findViewById(R.id.iv_default);

        content.findViewById(R.id.set_as_default).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing listener makes the tap only close the popup; the callback runs before
                // dismiss.
                if(listener != null) listener.onSetAsDefault();
                dismiss();
            }
        });

        content.findViewById(R.id.set_for_someone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null) listener.onSetForSomeone();
                dismiss();
            }
        });
    }

    public void setThemeName(String name) {
        // Does nothing when the layout has no tv_default view.
        if(themeNameText != null) themeNameText.setText(name);
    }


    /**
     * One callback per choice; dismissing the popup by other means calls neither.
     */
    public interface ThemeActionListener {
        void onSetAsDefault();
        void onSetForSomeone();
    }

}
