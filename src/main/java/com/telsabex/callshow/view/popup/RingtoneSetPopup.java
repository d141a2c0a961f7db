/*
 * Popup that asks whether to replace or keep the current ringtone. Each choice calls the optional
 * listener and then dismisses; the close view only dismisses. The listener is read at click time,
 * so setListener may be called before or after showing.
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

public class RingtoneSetPopup extends PopupWindow {

    private RingtoneActionListener listener;

    public void setListener(RingtoneActionListener listener) {
        this.listener = listener;
    }

    public RingtoneSetPopup(Context context) {
        super(context);
        // Inflated without a parent, so the root's layout size is ignored and the popup size is
        // set explicitly below.
        View content = LayoutInflater.from(context).inflate(R.layout.popup_ringtone_set, null, false);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        setContentView(content);
        // A transparent drawable leaves only the layout's own background visible.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setOutsideTouchable(false);
        // Focusable, so the popup takes key input while shown.
        setFocusable(true);
        setAnimationStyle(R.style.VideoPopupAnim);

        content.findViewById(R.id.replace_ringtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, while the popup is still showing; with no
                // listener set, the tap just closes it.
                if (listener != null) listener.onReplaceRingtone();
                dismiss();
            }
        });

        content.findViewById(R.id.keep_ringtone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) listener.onKeepRingtone();
                dismiss();
            }
        });

        content.findViewById(R.id.close_popup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }


    /**
     * Callbacks for the two choices; closing the popup calls neither.
     */
    public interface RingtoneActionListener {
        void onReplaceRingtone();

        void onKeepRingtone();
    }

}
