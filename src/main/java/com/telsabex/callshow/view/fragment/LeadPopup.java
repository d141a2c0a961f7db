/*
 * Single-row form of the guide overlay: one highlighted title, icon, content label, switch and
 * finger image, in a window added through the WindowManagerUtil wrapper, which here is given the
 * view without layout parameters. The constructor fills the row with the app name, setContent
 * swaps in non-empty values and shows the window, and the confirm button dismisses it. The showing
 * flag keeps show and dismiss from adding or removing the view twice. getInstance holds one lazily
 * created instance tied to the first context passed.
 */
package com.telsabex.callshow.view.fragment;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsabex.callshow.R;
import com.telsabex.callshow.util.AnimationUtil;
import com.telsabex.callshow.util.WindowManagerUtil;
import com.kyleduo.switchbutton.SwitchButton;

public class LeadPopup {
    /**
     * Built on the first getInstance call; later context arguments are not used.
     */
    private static LeadPopup instance;

    private Context context;
    private View rootView;
    private WindowManagerUtil windowManager;
    private boolean showing;

    private TextView titleView, contentView;
    private ImageView iconView, fingerView;
    private SwitchButton switchButton;
    private TextView confirmView;

    public static LeadPopup getInstance(Context context) {
        if (instance == null) {
            instance = new LeadPopup(context);
        }
        return instance;
    }

    /**
     * initView must precede setup, which wires listeners and text onto the views that initView
     * looks up.
     */
    public LeadPopup(Context context) {
        this.context = context;
        windowManager = WindowManagerUtil.init(context.getApplicationContext());
        initView();
        setup();
    }

    public boolean isShowing() {
        return showing;
    }

    public void show() {
        if (!showing) {
            showing = true;
            windowManager.addView(rootView);
        }
    }

    public void dismiss() {
        if (isShowing()) {
            windowManager.removeView(rootView);
            showing = false;
        }
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.lead_layout, null, false);
        rootView.findViewById(R.id.lead_root).setBackgroundColor(context.getResources().getColor(R.color.transparent));

        titleView = rootView.findViewById(R.id.lead_title_textView);
        iconView = rootView.findViewById(R.id.lead_icon_imageView);
        contentView = rootView.findViewById(R.id.lead_content_textView);
        fingerView = rootView.findViewById(R.id.lead_finger_imageView);
        switchButton = rootView.findViewById(R.id.lead_switchButton);
        confirmView = rootView.findViewById(R.id.confirm_textView);
    }

    private void setup() {
        // 拦截根布局的点击
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // The switch turns on over one second and the finger image starts its animation as soon as
        // the popup is built, before it is shown.
        switchButton.setAnimationDuration(1000L);
        switchButton.setChecked(true);
        AnimationUtil.bindFingerAnimation(context, fingerView, 1000L, -1);
        String appName = context.getString(R.string.app_name);
        String originTitle = context.getString(R.string.lead_check, appName);
        SpannableString spannableString = new SpannableString(originTitle);
        // The span starts at the first match of the app name in the lead_check title, so the
        // formatted string must contain it.
        int start = originTitle.indexOf(appName);
        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)),
                start,
                start + appName.length(),
                SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        titleView.setText(spannableString);
        contentView.setText(appName);
    }

    /**
     * An empty appName or leadLabel, or an iconId of zero or below, keeps what is shown now; the
     * popup is shown afterwards in every case.
     */
    public void setContent(String appName, String leadLabel, int iconId) {
        if (!TextUtils.isEmpty(appName)) {
            String originTitle = context.getString(R.string.lead_check, appName);
            SpannableString spannableString = new SpannableString(originTitle);
            int start = originTitle.indexOf(appName);
            spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)),
                    start,
                    start + appName.length(),
                    SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            titleView.setText(spannableString);
        }
        if (!TextUtils.isEmpty(leadLabel)) {
            contentView.setText(leadLabel);
        }
        if (iconId > 0) {
            iconView.setImageResource(iconId);
        }
        show();
    }

    /**
     * The value is passed straight to View.setVisibility.
     */
    public void setFingerVisibility(int visibility) {
        fingerView.setVisibility(visibility);
    }

}
