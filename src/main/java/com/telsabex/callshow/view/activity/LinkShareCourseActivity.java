/*
 * Shows a static course layout whose only behaviour is the course_back control, which finishes the
 * activity.
 */
package com.telsabex.callshow.view.activity;

import android.os.Bundle;
import android.view.View;

import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;

public class LinkShareCourseActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_share_course);
        findViewById(R.id.course_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
