/*
 * Shows a two-row guide as an overlay window pinned to the bottom of the screen, each row pairing
 * a highlighted title, an icon, a content label, a switch and a finger image. The constructor
 * inflates the layout and fills both rows with the app name. setContent then replaces any
 * non-empty texts and shows the window, and the confirm button dismisses it. The showing flag
 * pairs each addView with one removeView through the WindowManagerUtil wrapper, so repeated show
 * or dismiss calls do nothing. getInstance keeps one lazily created instance bound to the first
 * context it is given.
 */
package com.telsabex.callshow.view.fragment;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsabex.callshow.R;
import com.telsabex.callshow.util.AnimationUtil;
import com.telsabex.callshow.util.WindowManagerUtil;
import com.kyleduo.switchbutton.SwitchButton;

public class DualLeadPopup {

    /**
     * Created by the first getInstance call; the context passed to any later call is ignored.
     */
    private static DualLeadPopup instance;
    /**
     * True from the moment the root view is handed to addView until dismiss removes it.
     */
    private boolean showing;

    private View rootView;

    private TextView title1View, title2View, content1View, content2View, confirmView;
    private ImageView icon1View, icon2View, finger1View, finger2View;
    private SwitchButton switch1, switch2;

    private Context context;
    private WindowManagerUtil windowManager;

    public static DualLeadPopup getInstance(Context context) {
        if (instance == null) {
            instance = new DualLeadPopup(context);
        }
        return instance;
    }

    /**
     * The context must be set before initView inflates with it, and initView must run before setup
     * because setup reads the views that initView finds.
     */
    public DualLeadPopup(Context context) {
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
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            // Touches outside the window pass to whatever lies behind it, and the window never
            // takes key focus, so the screen underneath stays usable.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.gravity = Gravity.BOTTOM;

            // From Android O, overlay windows must use TYPE_APPLICATION_OVERLAY; older versions
            // fall back to TYPE_SYSTEM_ERROR.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }

            // A format with alpha lets the transparent root background show what is behind the
            // window.
            params.format = PixelFormat.RGBA_8888;
            windowManager.addView(rootView, params);
        }
    }

    public void dismiss() {
        if (isShowing()) {
            windowManager.removeView(rootView);
            showing = false;
        }
    }

    private void initView() {
        // Inflated with no parent because the view becomes its own window rather than part of a
        // hierarchy.
        rootView = LayoutInflater.from(context).inflate(R.layout.lead_layout2, null, false);
        rootView.findViewById(R.id.lead_root).setBackgroundColor(context.getResources().getColor(R.color.transparent));

        title1View = rootView.findViewById(R.id.lead1_title_textView);
        title2View = rootView.findViewById(R.id.lead2_title_textView);
        icon1View = rootView.findViewById(R.id.lead_icon_imageView);
        icon2View = rootView.findViewById(R.id.lead2_icon_imageView);
        content1View = rootView.findViewById(R.id.lead1_content_textView);
        content2View = rootView.findViewById(R.id.lead2_content_textView);
        finger1View = rootView.findViewById(R.id.lead_finger_imageView);
        finger2View = rootView.findViewById(R.id.lead2_finger_imageView);
        switch1 = rootView.findViewById(R.id.lead1_switchButton);
        switch2 = rootView.findViewById(R.id.lead2_switchButton);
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
        // Only the second row is animated: its switch turns on over one second and its finger
        // image gets the finger animation, while the first row keeps its inflated state.
        switch2.setAnimationDuration(1000L);
        switch2.setChecked(true);
        AnimationUtil.bindFingerAnimation(context, finger2View, 1000L, -1);
        String appName = context.getString(R.string.app_name);
        // Both titles take the app name as their format argument: the first uses lead_click and
        // the second lead_check.
        String title1 = context.getString(R.string.lead_click, appName);
        String title2 = context.getString(R.string.lead_check, appName);

        SpannableString spannableString1 = new SpannableString(title1);
        // The colour span covers the first occurrence of the app name, so the formatted title must
        // contain it; for example, a 4-character name found at index 7 is coloured from 7 to 11.
        int start1 = title1.indexOf(appName);
        spannableString1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)),
                start1,
                start1 + appName.length(),
                SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        title1View.setText(spannableString1);

        SpannableString spannableString2 = new SpannableString(title2);
        int start2 = title2.indexOf(appName);
        spannableString2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)),
                start2,
                start2 + appName.length(),
                SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
        title2View.setText(spannableString2);

        content1View.setText(appName);
        content2View.setText(appName);
    }

    /**
     * Null or empty arguments keep the text currently shown, so a caller can change one row alone.
     * The popup is shown at the end either way, and show does nothing if it is already up.
     */
    public void setContent(String title1, String title2, String content1, String content2) {
        if (!TextUtils.isEmpty(title1)) {
            String originTitle = context.getString(R.string.lead_click, title1);
            SpannableString spannableString1 = new SpannableString(originTitle);
            int start = originTitle.indexOf(title1);
            spannableString1.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)),
                    start,
                    start + title1.length(),
                    SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            title1View.setText(spannableString1);
        }

        if (!TextUtils.isEmpty(title2)) {
            String originTitle = context.getString(R.string.lead_check, title2);
            SpannableString spannableString2 = new SpannableString(originTitle);
            int start = originTitle.indexOf(title2);
            spannableString2.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.colorLeadHigh)),
                    start,
                    start + title2.length(),
                    SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
            title2View.setText(spannableString2);
        }

        if (!TextUtils.isEmpty(content1)) {
            content1View.setText(content1);
        }
        if (!TextUtils.isEmpty(content2)) {
            content2View.setText(content2);
        }
        show();
    }

    /**
     * Ids of zero or below leave that icon unchanged; unlike setContent, this does not show the
     * popup.
     */
    public void setIcons(int iconId1, int iconId2) {
        if (iconId1 > 0) {
            icon1View.setImageResource(iconId1);
        }
        if (iconId2 > 0) {
            icon2View.setImageResource(iconId2);
        }
    }

    /**
     * Each value goes straight to View.setVisibility, so it should be VISIBLE, INVISIBLE or GONE.
     */
    public void setFingerVisibility(int visibility1, int visibility2) {
        finger1View.setVisibility(visibility1);
        finger2View.setVisibility(visibility2);
    }

}
