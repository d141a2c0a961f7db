/*
 * Shows a full-screen overlay on top of a ringing call, with the caller's name, number and avatar,
 * themed answer and refuse buttons, and a muted looping video, and removes it when the call is
 * picked up, ends or is handled by a button. The owning CallService passes telephony state changes
 * to onCallStateChanged. On ringing, that method runs bindContent to choose the video and the
 * button images, and adds the overlay only if a local video file was found. The showing flag keeps
 * addView and removeView paired for the one inflated contentView. Button taps go to onClick, which
 * asks CallUtil to answer or end the call, stops the flash and hides the overlay.
 */
package com.telsabex.callshow.service;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.telsabex.callshow.R;
import com.telsabex.callshow.bean.ThemeData;
import com.telsabex.callshow.dao.ContactsEntityDao;
import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.entity.ContactsEntity;
import com.telsabex.callshow.manager.AssistantManager;
import com.telsabex.callshow.util.CallUtil;
import com.telsabex.callshow.util.ContactsUtil;
import com.telsabex.callshow.util.GreenDaoUtil;
import com.telsabex.callshow.util.Md5Util;

import java.io.File;

public class CallShowWindow implements View.OnClickListener {

    public static final String TAG = "b";

    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Inflated once in the constructor and reused for every call, so bindContent rebinds its
     * children each time before it is shown.
     */
    private View contentView;

    /**
     * True only between a successful addView and the matching removeView. Every removal path
     * checks it first and clears it, so the view is never added twice or removed while detached.
     */
    private boolean showing = false;
    /**
     * Used as the Context for system services, preferences, the database, Glide and the external
     * files directory.
     */
    private CallService service;
    private Gson gson;

    public CallShowWindow(CallService service) {
        this.service = service;
        windowManager = ((WindowManager) service.getSystemService(Context.WINDOW_SERVICE));
        gson = new Gson();

        // On API 26 and up, apps can only use TYPE_APPLICATION_OVERLAY for such windows.
        // FLAG_SHOW_WHEN_LOCKED lets the overlay appear over the lock screen while the phone
        // rings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSPARENT);
        } else {
            // Older releases use TYPE_SYSTEM_ERROR, which sits above ordinary windows, and also
            // dismiss the keyguard.
            layoutParams = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSPARENT);
        }

        // The cutout field exists only from API 28. Here it keeps the overlay out of the display
        // cutout area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER;
        }

        layoutParams.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

        // Inflated with a null parent because the window manager becomes its parent in addView.
        contentView = LayoutInflater.from(service).inflate(R.layout.call_show, null);
    }

    // 返回 true 表示找到了可播放的来电视频
    private boolean bindContent(String incomingNumber) {
        ImageView portraitImageView = contentView.findViewById(R.id.call_show_portrait_imageView);
        ImageView answerImageView = contentView.findViewById(R.id.call_show_answer_imageView);
        ImageView refuseImageView = contentView.findViewById(R.id.call_show_refuse_imageView);
        TextView numberTextView = contentView.findViewById(R.id.call_show_number_textView);
        TextView callerTextView = contentView.findViewById(R.id.call_show_caller_textView);

        // Listeners and the pulsing answer animation are set again on every ringing call because
        // the same views are reused.
        answerImageView.setOnClickListener(this);
        refuseImageView.setOnClickListener(this);

        Animation answerAnim = AnimationUtils.loadAnimation(service.getApplicationContext(), R.anim.show_call_answer);
        answerImageView.startAnimation(answerAnim);

        // The address-book name is shown and also used as the key into the local contacts table.
        // If it is null or empty, the per-contact lookup below is skipped.
        String name = ContactsUtil.getContactName(service, incomingNumber);
        callerTextView.setText(name);
        numberTextView.setText(incomingNumber);
        Bitmap contactAvatar = ContactsUtil.getContactAvatar(service, incomingNumber);
        Glide.with(service.getApplicationContext())
                .load(contactAvatar)
                .into(portraitImageView);

        Uri uri = null;
        String answerImgUrl = null, refuseImgUrl = null;
        if (!TextUtils.isEmpty(name)) {
            // GreenDao's unique() returns null when no row has this name and throws if several
            // rows share it.
            ContactsEntity contactsEntity = GreenDaoUtil.getInstance(service)
                    .getDaoSession().getContactsEntityDao().queryBuilder()
                    .where(ContactsEntityDao.Properties.name.eq(name))
                    .unique();
            if (contactsEntity != null) {
                answerImgUrl = contactsEntity.getAnswerImgUrl();
                refuseImgUrl = contactsEntity.getRefuseImgUrl();

                callerTextView.setText(contactsEntity.getName());

                // Per-contact videos live under <external files>/videos/ and are named by the
                // entity keyword. The uri is set only if that file already exists; nothing is
                // fetched here.
                String localPath = service.getExternalFilesDir(null) + "/videos/" + contactsEntity.getKeyword();
                File file = new File(localPath);
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                }
            }
        }

        if (null == uri) {
            // Fallback to the globally selected theme video. Its file name is the MD5 of its URL,
            // the same naming CollectedDatabaseUtils uses for cached theme videos.
            String selectedUrl = PreferenceUtils.getString(service, "selected_url");
            if (!TextUtils.isEmpty(selectedUrl)) {
                String path = service.getExternalFilesDir(null) + "/videos/" + Md5Util.md5(selectedUrl);
                File file = new File(path);
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                }
            }
        }

        // If the contact row lacks either button image, both are taken from the selected theme
        // JSON. A missing preference makes fromJson return null, and the exception raised when it
        // is used is caught, so the earlier values stay.
        if (TextUtils.isEmpty(answerImgUrl) || TextUtils.isEmpty(refuseImgUrl)) {
            try {
                ThemeData.Theme theme = gson.fromJson(PreferenceUtils.getString(service, "selected_bean"), ThemeData.Theme.class);
                answerImgUrl = theme.getAnswer();
                refuseImgUrl = theme.getRefuse();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Placeholder and error both use the built-in icons, so a slow or failed download still
        // leaves a usable button.
        if (!TextUtils.isEmpty(answerImgUrl)) {
            Glide.with(service)
                    .load(answerImgUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_call_answer)
                            .error(R.drawable.ic_call_answer))
                    .into(answerImageView);
        }

        if (!TextUtils.isEmpty(refuseImgUrl)) {
            Glide.with(service)
                    .load(refuseImgUrl)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.ic_call_refuse)
                            .error(R.drawable.ic_call_refuse))
                    .into(refuseImageView);
        }

        // Playback starts before the listeners are set. onPrepared mutes the player and
        // onCompletion restarts it, so the video loops silently.
        if (uri != null) {
            final VideoView videoView = contentView.findViewById(R.id.call_show_videoView);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(uri);
            videoView.start();
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.setVolume(0f, 0f);
                }
            });
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mp.setVolume(0, 0); //开始播放前，先设置静音
                    mp.start();
                }
            });
            return true;
        }
        return false;
    }

    /**
     * Ringing shows the overlay once per call; off-hook and idle both hide it and stop the flash.
     */
    public void onCallStateChanged(int state, String incomingNumber) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING://响铃（来电）
                if (!showing) {
                    // With no local video, the method returns before addView, so showing stays
                    // false and a later ringing event runs the binding again.
                    if (!bindContent(incomingNumber)) {
                        return;
                    }
                    windowManager.addView(contentView, layoutParams);
                    showing = true;

                    //闪光灯
                    if (PreferenceUtils.getBoolean(service, "menu_led_flash", false)) {
                        // The flash runs only when the menu_led_flash preference is on; it
                        // defaults to off.
                        AssistantManager.getInstance().startFlash();
                    }
                }
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK://通话中
                if (showing) {
                    // Calling removeView on a view that is not attached would throw, which is why
                    // the showing check comes first.
                    windowManager.removeView(contentView);
                    showing = false;

                    AssistantManager.getInstance().stopFlash();//闪光灯关闭
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE://空闲
                if (showing) {
                    windowManager.removeView(contentView);
                    showing = false;

                    AssistantManager.getInstance().stopFlash();
                }
                break;
        }
    }

    /**
     * The overlay is removed in finally, so it disappears even if the reflection inside
     * CallUtil.getsInstance or the answer or end call throws.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.call_show_answer_imageView:
                Log.e(TAG, "onClick: 接听----");
                try {
                    AssistantManager.getInstance().stopFlash();
                    // On first use, getsInstance can throw reflection exceptions. These are caught
                    // below along with any failure from answerCall.
                    CallUtil.getsInstance(service).answerCall();

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (showing) {
                        windowManager.removeView(contentView);
                        showing = false;
                    }
                }
                break;
            case R.id.call_show_refuse_imageView:
                Log.e(TAG, "onClick: 拒绝----");
                try {
                    AssistantManager.getInstance().stopFlash();
                    CallUtil.getsInstance(service).refuseCall();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (showing) {
                        windowManager.removeView(contentView);
                        showing = false;
                    }
                }
                break;
        }
    }
}
