/*
 * Reuses LeadActivity's guide screen and, once super.onCreate has returned, replaces its icon and
 * text with the app's own icon and name. The views are looked up only after the base class has
 * run, and the rest of the guide's behaviour is inherited unchanged.
 */
package com.telsabex.callshow.view.permissions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsabex.callshow.R;

/**
 * OPPO 引导。ColorOS 的悬浮窗管理按应用图标和名称列出开关，所以引导里显示本应用的图标和名称；
 * 其余（高亮标题、手指动画、确定或离开即关闭）同 LeadActivity。
 */
public class OppoLeadActivity extends LeadActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((ImageView) findViewById(R.id.lead_icon_imageView)).setImageResource(R.drawable.icon);
        ((TextView) findViewById(R.id.lead_content_textView)).setText(R.string.app_name);
    }
}
