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
import cn.jzvd.JZMediaManager;
import cn.jzvd.JZUtils;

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
    public void init(Context context) {
        // The views below only exist once super.init has run, and they stay null until then, so
        // updateStartIcon must not run earlier.
        super.init(context);
        touchHelpLayout = findViewById(R.id.rl_touch_help);
        startLayout = findViewById(R.id.ll_start);
        startImage = findViewById(R.id.iv_start);
        updateStartIcon();
        startLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each branch ends in updateStartIcon so the drawable matches the new value of currentState.
                if (isPlayState()) {
                    JZVideoPlayer.goOnPlayOnPause();
                } else if (currentState == CURRENT_STATE_PAUSE) {
                    JZVideoPlayer.goOnPlayOnResume();
                } else {
                    startVideo();
                }
                updateStartIcon();
            }
        });
    }

    // Starts playback and updates the start button
    @Override
    public void startVideo() {
        // In full screen, this path stands in for super.startVideo(), and ll_start stays visible.
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            initTextureView();
            addTextureView();

            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // With no AudioManager the whole block is skipped, including the ll_start visibility.
            if (audioManager != null) {
                audioManager.requestAudioFocus(onAudioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                JZUtils.scanForActivity(getContext()).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                JZMediaManager.setDataSource(dataSourceObjects);
                JZMediaManager.setCurrentDataSource(JZUtils.getCurrentFromDataSource(dataSourceObjects, currentUrlMapIndex));
                JZMediaManager.instance().positionInList = positionInList;

                onStatePreparing();

                startLayout.setVisibility(View.VISIBLE);
            }
        } else {
            super.startVideo();
            startLayout.setVisibility(View.GONE);
        }
        updateStartIcon();
    }

    @Override
    public void onAutoCompletion() {
        thumbImageView.setVisibility(View.GONE);
        // Both branches fall through to startVideo(), and the listener fires after it; a null listener is
        // allowed.
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            onStateAutoComplete();
            setUp((String) getCurrentUrl(), SCREEN_WINDOW_FULLSCREEN);
        } else {
            super.onAutoCompletion();
            setUp((String) getCurrentUrl(), SCREEN_WINDOW_NORMAL);
        }
        startVideo();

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
     * Only preparing, playing or -1 counts as playing; any other value shows the stop drawable.
     */
    private boolean isPlayState() {
        return currentState == CURRENT_STATE_PREPARING ||
                currentState == CURRENT_STATE_PLAYING ||
                currentState == -1;
    }
}
