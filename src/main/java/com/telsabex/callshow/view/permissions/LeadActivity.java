/*
 * Shows a guide screen whose title highlights a name taken from the "high_line_text" extra, or the
 * app name when that extra is empty. It also animates a finger image and a switch to show the step
 * the user should take. The screen closes when the confirm button is tapped or as soon as it is
 * paused.
 */
package com.telsabex.callshow.view.permissions;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import com.telsabex.callshow.R;
import com.kyleduo.switchbutton.SwitchButton;

/**
 * 引导
 */
public class LeadActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lead_layout);
        String name = getIntent().getStringExtra("high_line_text");
        if (TextUtils.isEmpty(name))
        {
            name = getString(R.string.app_name);
        }

        TextView title = findViewById(R.id.lead_title_textView);
        String titleStr =  getString(R.string.lead_check, name);
        SpannableString spanString = new SpannableString(getString(R.string.lead_check, name));
        // The colour span covers the first place the name occurs in the formatted title. For
        // example, a 4-character name found at index 6 colours characters 6 through 9.
        int startIndex =titleStr.indexOf(name);

        ForegroundColorSpan highSpan = new ForegroundColorSpan(getResources().getColor(R.color.colorLeadHigh));
        spanString.setSpan(highSpan, startIndex,startIndex + name.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        title.setText(spanString);

        findViewById(R.id.confirm_textView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // A repeat count of -1 is Animation.INFINITE, so the finger keeps sliding for as long as
        // the screen is open.
        playFingerAnimation(findViewById(R.id.lead_finger_imageView),1000,-1);


        SwitchButton switchButton = findViewById(R.id.lead_switchButton);
        switchButton.setAnimationDuration(1000);
        // The 1000 ms duration is set first, so checking the switch plays a slow, visible toggle
        // to the on state.
        switchButton.setChecked(true);

    }

    private void playFingerAnimation(View view,long durationMillis,int repeatCount){

        // Converts 20 dp to pixels, rounded to the nearest pixel; at density 3.0 that is 60.5,
        // which the cast turns into 60 px.
        int off = (int) (20 * getApplicationContext().getResources().getDisplayMetrics().density + 0.5f);
        TranslateAnimation animation =  new TranslateAnimation(0, off, 0, 0);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.setDuration(durationMillis);
        animation.setFillAfter(true);
        animation.setRepeatCount(repeatCount);
        animation.setFillEnabled(true);
        view.setVisibility(View.VISIBLE);
        view.startAnimation(animation);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Finishing on pause means the guide never stays behind once the user leaves it.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
