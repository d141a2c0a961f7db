package com.telsabex.callshow.view.widget;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.telsabex.callshow.R;

import cn.jzvd.JZVideoPlayer;
import cn.jzvd.JZVideoPlayerStandard;
import cn.jzvd.b_2;
import cn.jzvd.e;

/**
 * Player whose start button (ll_start) swaps icon to follow isPlayState; the optional listener
 * hears each completion.
 */
public class CustomVideoPlayer extends JZVideoPlayerStandard {

    private Context context;
    private RelativeLayout touchHelpLayout;
    private LinearLayout startLayout;
    private ImageView startImage;
    private OnCompletionListener completionListener;

    public interface OnCompletionListener {
        void onComplete();
    }

    public CustomVideoPlayer(Context context) {
        this(context, null);
    }

    public CustomVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void setOnCompletionListener(OnCompletionListener completionListener) {
        this.completionListener = completionListener;
    }

    @Override
    public void c(Context context) {
        // The views below only exist once super.c has run, and they stay null until then, so
        // updateStartIcon must not run earlier.
        super.c(context);
        touchHelpLayout = (RelativeLayout) findViewById(R.id.rl_touch_help);
        startLayout = (LinearLayout) findViewById(R.id.ll_start);
        startImage = (ImageView) findViewById(R.id.iv_start);
        updateStartIcon();
        startLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch ends in updateStartIcon so the drawable matches the new value of m.
                if (isPlayState()) {
                    JZVideoPlayer.e();
                } else if (m == 5) {
                    JZVideoPlayer.d();
                } else {
                    f();
                }
                updateStartIcon();
            }
        });
    }

    // Starts playback and updates the start button
    @Override
    public void f() {
        // When n is 2, this path stands in for super.f(), and ll_start stays visible.
        if (n == 2) {
            r();
            s();

            AudioManager mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // With no AudioManager the whole block is skipped, including the ll_start visibility.
            if (mAudioManager != null) {
                mAudioManager.requestAudioFocus(j, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                e.b(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                b_2.a(A);
                b_2.a(e.a(A, B));
                b_2.a().e = C;

                i();

                startLayout.setVisibility(View.VISIBLE);
            }
        } else {
            super.f();
            startLayout.setVisibility(View.GONE);
        }
        updateStartIcon();
    }

    @Override
    public void o() {
        ab.setVisibility(View.GONE);
        // Both branches fall through to f(), and the listener fires after it; a null listener is
        // allowed.
        if (m == 2) {
            n();
            a((String) getCurrentUrl(), 2, new Object[0]);
        } else {
            super.o();
            a((String) getCurrentUrl(), 0, new Object[0]);
        }
        f();

        if (null != completionListener)
            completionListener.onComplete();
    }

    private void updateStartIcon() {
        if (isPlayState()) {
            startImage.setBackgroundResource(R.drawable.video_play_parse);
        } else {
            startImage.setBackgroundResource(R.drawable.stop);
        }
    }

    /**
     * Only m of 1, 3 or -1 counts as playing; any other value shows the stop drawable.
     */
    private boolean isPlayState() {
        return m == 1 ||
                m == 3 ||
                m == -1;
    }
}
