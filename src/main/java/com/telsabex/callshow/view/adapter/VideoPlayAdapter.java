/*
 * Binds each video theme row to a player, tag chips, author info and action buttons, and routes
 * those buttons to popups that apply the video as the call-show theme, as a ringtone, as a live
 * wallpaper, or for chosen contacts. Two adapter-wide flags, full mode and mute, are shared by
 * every row: a tap in one row flips the flag, updates that row's views directly, and calls
 * notifyItemChanged on every other position so those rows rebind through bindItem with the new
 * value. The current theme is kept in preferences under "selected_url" and "selected_bean".
 * bindItem, the set button and the popups read it to mark the selection, and applyTheme writes it
 * only once the cached video, and the ringtone when requested, are ready. A like is stored locally
 * first, then sent to the server with a logged-in or anonymous call, and a ReloadEvent is posted.
 */
package com.telsabex.callshow.view.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.android.flexbox.FlexboxLayout;
import com.telsabex.callshow.R;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.bean.ThemeData;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.dao.AppSettings;
import com.telsabex.callshow.dao.PreferenceUtils;
import com.telsabex.callshow.event.ReloadEvent;
import com.telsabex.callshow.service.LiveWallpaperService;
import com.telsabex.callshow.util.CollectedDatabaseUtils;
import com.telsabex.callshow.util.DialogUtils;
import com.telsabex.callshow.util.DisplayUtil;
import com.telsabex.callshow.util.DownloadUtils;
import com.telsabex.callshow.util.PermissionsUtil;
import com.telsabex.callshow.util.PlayerUtils;
import com.telsabex.callshow.util.RingtoneUtil;
import com.telsabex.callshow.util.Video2AudioUtil;
import com.telsabex.callshow.view.popup.RingtoneSetPopup;
import com.telsabex.callshow.view.popup.ThemeSetPopup;
import com.telsabex.callshow.view.popup.WallpaperSetPopup;
import com.telsabex.callshow.view.popup.WxSharePopup;
import com.telsabex.callshow.view.activity.HotThemeSearchActivity;
import com.telsabex.callshow.view.activity.TagSearchResultActivity;
import com.telsabex.callshow.view.contacts.ContactsActivity;
import com.telsabex.callshow.view.theme.ThemeAuthorDetailActivity;
import com.telsabex.callshow.view.widget.CustomVideoPlayer;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * Items come from the base adapter's data list (mData), and every row uses the recycler_video_item
 * layout.
 */
public class VideoPlayAdapter extends BaseQuickAdapter<VideoDataBean, BaseViewHolder> {

    /**
     * Told about a tap on a row's top area before the mode flips; when null, the flip still
     * happens.
     */
    private OnExpandListener listener;

    /**
     * Shared by all rows: true shows the full-mode page and hides the small-mode page. It starts
     * false, so rows open in small mode.
     */
    private boolean fullMode;

    /**
     * Shared by all rows and pushed to the player through PlayerUtils; it starts false, meaning
     * sound on.
     */
    private boolean muted;

    public void setListener(OnExpandListener listener) {
        this.listener = listener;
    }

    /**
     * Receives the tapped row's layout position and its item view.
     */
    public interface OnExpandListener{
        void onExpandChanged(int position, View view);
    }

    /**
     * The base adapter calls this hook for each row bind, and it delegates to bindItem.
     */
    @Override
    protected void convert(BaseViewHolder helper, VideoDataBean item) {
        bindItem(helper, item);
    }

    /**
     * Builds an adapter with no initial list.
     */
    public VideoPlayAdapter() {
        this(null);
    }

    public VideoPlayAdapter(@Nullable List<VideoDataBean> data) {
        super(R.layout.recycler_video_item, data);
    }

    /**
     * Runs on every bind, including for recycled holders, so each per-item state (tags, labels,
     * like icon, visibilities) is set on every branch. Every listener is replaced on each bind and
     * captures this row's item and views.
     */
    protected void bindItem(final BaseViewHolder holder, final VideoDataBean item) {
        final CustomVideoPlayer mpVideo = holder.getView(R.id.mp_video); // the video player
        // The thumbnail is loaded with full disk caching, so rebinds after a mode or mute toggle
        // reuse the cached image.
        Glide.with(mContext).load(item.getJpeg()).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)).into(mpVideo.thumbImageView);
        final ConstraintLayout fullModePage = holder.getView(R.id.full_mode_page);
        final ConstraintLayout smallModePage = holder.getView(R.id.small_mode_page);
        final ImageView muteController = holder.getView(R.id.mute_controller);
        final ImageView themeLike = holder.getView(R.id.like_theme);
        final FlexboxLayout tagList = holder.getView(R.id.video_theme_tags);
        final Button setDefaultBtn = holder.getView(R.id.call_set_default_button);
        final View setOtherBtn = holder.getView(R.id.call_apply_someone_button);
        // The answer animation is restarted on each bind.
        holder.getView(R.id.call_show_answer).startAnimation(AnimationUtils.loadAnimation(mContext,
                R.anim.show_call_answer));
        View setWallpaperBtn = holder.getView(R.id.set_wallpaper_theme); // apply wallpaper button
        View shareVideoAs = holder.getView(R.id.video_share_theme); // share button
        // The wallpaper button is shown and the share button hidden on every bind.
        setWallpaperBtn.setVisibility(View.VISIBLE);
        shareVideoAs.setVisibility(View.GONE);
        tagList.removeAllViews(); // to avoid tag duplication, and a recycled row's old tags
        // With null tags the chip row stays empty.
        if (item.getTags() != null) {
            for (final VideoDataBean.TagBean tag : item.getTags()) {
                // Each chip opens the tag search for its own name.
                tagList.addView(HotThemeSearchActivity.createTagView(mContext, tag.getName(),
                        R.drawable.video_tag_bg, 8,
                        4, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TagSearchResultActivity.start(mContext, tag.getName());
                    }
                }, true, 10, 12));
            }
        }
        // Follows the shared flag, so a rebind caused by another row's toggle picks up the new
        // mode.
        fullModePage.setVisibility(fullMode ? View.VISIBLE : View.GONE);
        smallModePage.setVisibility(fullMode ? View.GONE : View.VISIBLE);
        muteController.setImageResource(muted ? R.drawable.ic_without_volume : R.drawable.ic_with_volume);
        final CircleImageView themeCreatorAvatar = holder.getView(R.id.author_avatar);
        holder.setText(R.id.video_theme_title, item.getTitle());
        if (item.getPublisher() != null) {
            themeCreatorAvatar.setVisibility(View.VISIBLE);
            themeLike.setVisibility(View.VISIBLE);
            // The like icon reflects the local collection database, not a server state.
            themeLike.setImageResource(CollectedDatabaseUtils.themeHasCollected(item.getTheme_id())
                    ? R.drawable.ic_like_on : R.drawable.ic_like_off);
            holder.setText(R.id.video_theme_author, "来自\t\t" + item.getPublisher().getName());
            Glide.with(mContext).load(item.getPublisher().getAvatar()).into(themeCreatorAvatar);
            themeCreatorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ThemeAuthorDetailActivity.start(mContext, item.getPublisher());
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the avatar's and like button's space in the layout.
            themeCreatorAvatar.setVisibility(View.INVISIBLE);
            themeLike.setVisibility(View.INVISIBLE);
        }
        // When playback completes, the current mute flag is reapplied 50 ms later through the
        // shared handler. muted is read when the runnable runs, so a toggle made in between wins.
        mpVideo.setOnCompletionListener(new CustomVideoPlayer.OnCompletionListener() {
            @Override
            public void onComplete() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlayerUtils.mutePlayer(muted);
                    }
                }, 50);
            }
        });
        // The theme button opens a ThemeSetPopup. Both of its choices, like the other action
        // buttons, first check permissions and return silently if the check fails.
        holder.getView(R.id.set_call_show).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!PermissionsUtil.checkPermissions(mContext)) return;
                // Read once when the popup opens, so a selection made while it is open is not seen
                // by its callbacks.
                final String selectedUrl = PreferenceUtils.getString(mContext, "selected_url");
                final ThemeSetPopup popup = new ThemeSetPopup(mContext);
                if (TextUtils.equals(item.getVideo(), selectedUrl)) { // selected
                    popup.setThemeName(mContext.getResources().getString(R.string.set_as_selected));
                }
                popup.setListener(new ThemeSetPopup.ThemeActionListener() {
                    @Override
                    public void onSetAsDefault() {
                        // Choosing "default" for the video that is already selected does nothing.
                        if (TextUtils.equals(item.getVideo(), selectedUrl)) { // selected
                            return;
                        }
                        // A null button means showApplyPopup changes no label.
                        showApplyPopup(v, null, item);
                    }
                    @Override
                    public void onSetForSomeone() {
                        openContacts(item);
                    }
                });
                // The dp offsets are converted to pixels; the negative values move the popup left
                // of and above the anchor.
                popup.showAsDropDown(v, -DisplayUtil.dp2px(mContext, 80), -DisplayUtil.dp2px(mContext, 105));
            }
        });
        // The label names the stored selection, and is reset on a recycled row for any other item.
        final String selectedUrl = PreferenceUtils.getString(mContext, "selected_url");
        if (TextUtils.equals(item.getVideo(), selectedUrl)) { // selected
            setDefaultBtn.setText(mContext.getResources().getString(R.string.set_as_selected));
        } else {
            setDefaultBtn.setText("设为来电秀");
        }
        // Passes its own button so its label switches to "selected" once a ringtone choice is
        // made.
        setDefaultBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionsUtil.checkPermissions(mContext)) return;
                showApplyPopup(v, setDefaultBtn, item);
            }
        });
        setOtherBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!PermissionsUtil.checkPermissions(mContext)) return;
                // openContacts repeats the permission check before starting the contacts screen.
                openContacts(item);
            }
        });
        // 点击壁纸按钮的逻辑
        setWallpaperBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both wallpaper choices store this item's video cache path as the wallpaper file
                // and then apply the live wallpaper.
                WallpaperSetPopup wallpaperSetPopup = new WallpaperSetPopup(mContext);
                wallpaperSetPopup.showAsDropDown(v, -DisplayUtil.dp2px(mContext, 105), -DisplayUtil.dp2px(mContext, 110));
                wallpaperSetPopup.setListener(new WallpaperSetPopup.WallpaperActionListener() {
                    @Override
                    public void onSetWithVolume() {
                        AppSettings.setWallpaperFilePath(mContext, DownloadUtils.videoCachePath(mContext, item));
                        // false here and true in onSetWithoutVolume is the only difference between
                        // the two choices.
                        LiveWallpaperService.applyLiveWallpaper(mContext, false);
                    }

                    @Override
                    public void onSetWithoutVolume() {
                        AppSettings.setWallpaperFilePath(mContext, DownloadUtils.videoCachePath(mContext, item));
                        LiveWallpaperService.applyLiveWallpaper(mContext, true);
                    }
                });
            }
        });
        // 点击主题分享
        shareVideoAs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WxSharePopup wxSharePopup = new WxSharePopup(mContext);
                // The share popup is anchored at the bottom centre of the window.
                wxSharePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                wxSharePopup.setListener(new WxSharePopup.WxShareListener() {
                    @Override
                    public void onShareWxTimes() { }
                    @Override
                    public void onShareWxGroup() { }
                });
            }
        });
        // Toggles the like. The local database decides the direction: a collected theme is removed
        // and shows the off icon, any other is stored and shows the on icon. The server call runs
        // on the io scheduler and its result or error is only logged on the main thread, so a
        // failed request leaves the local change in place.
        themeLike.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("CheckResult")
            @Override
            public void onClick(View v) {
                // Login means a non-empty access token; it picks the token-based
                // likeTheme/unlikeTheme calls over like/unlike, which take only the theme id.
                boolean isLogin = !TextUtils.isEmpty(AppSettings.getAccessToken(mContext));
                if (CollectedDatabaseUtils.themeHasCollected(item.getTheme_id())) { // cancel like action
                    CollectedDatabaseUtils.cancelCollected(item.getTheme_id());
                    themeLike.setImageResource(R.drawable.ic_like_off);
                    if (isLogin) {
                        ApiClient.getInstance().unlikeTheme(mContext, item.getTheme_id()).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody responseBody) throws Exception {
                                // The body is read as a string only for the log.
                                Log.e(TAG, "accept: " + responseBody.string());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "accept: ", throwable);
                            }
                        });
                    } else {
                        ApiClient.getInstance().unlike(item.getTheme_id()).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody responseBody) throws Exception {
                                Log.e(TAG, "accept: " + responseBody.string());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "accept: ", throwable);
                            }
                        });
                    }
                } else { // like action
                    CollectedDatabaseUtils.collectedTheme(mContext, item);
                    themeLike.setImageResource(R.drawable.ic_like_on);
                    if (isLogin) {
                        ApiClient.getInstance().likeTheme(mContext, item.getTheme_id()).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody responseBody) throws Exception {
                                Log.e(TAG, "accept: " + responseBody.string());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "accept: ", throwable);
                            }
                        });
                    } else {
                        ApiClient.getInstance().like(item.getTheme_id()).subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ResponseBody>() {
                            @Override
                            public void accept(ResponseBody responseBody) throws Exception {
                                Log.e(TAG, "accept: " + responseBody.string());
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                Log.e(TAG, "accept: ", throwable);
                            }
                        });
                    }
                }
                // Posted on both branches right after the request is started, before any server
                // response arrives.
                org.greenrobot.eventbus.EventBus.getDefault().post(new ReloadEvent());
            }
        });
        // Tapping the top area notifies the listener first, flips the shared mode and updates this
        // row in place. Only the other rows are rebound, so this row's player is not rebound. With
        // five items and a tap on position 2, positions 0, 1, 3 and 4 are notified.
        holder.getView(R.id.top_mess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExpandChanged(holder.getLayoutPosition(), holder.itemView);
                }
                fullMode = !fullMode;
                fullModePage.setVisibility(fullMode ? View.VISIBLE : View.GONE);
                smallModePage.setVisibility(fullMode ? View.GONE : View.VISIBLE);
                for (int i = 0; i < mData.size(); i++) {
                    if (i != holder.getLayoutPosition()) notifyItemChanged(i);
                }
                // Marks the button again if this item is the stored selection; it never resets the
                // label to the unselected text.
                String selectedUrl = PreferenceUtils.getString(mContext, "selected_url");
                if (TextUtils.equals(item.getVideo(), selectedUrl)) { // selected
                    setDefaultBtn.setText(mContext.getResources().getString(R.string.set_as_selected));
                }
            }
        });
        // The icon changes at once, while the player is muted or unmuted 100 ms later, reading the
        // flag when the runnable runs.
        muteController.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                muted = !muted;
                muteController.setImageResource(muted ? R.drawable.ic_without_volume : R.drawable.ic_with_volume);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PlayerUtils.mutePlayer(muted);
                    }
                }, 100);
                // The other rows rebind to show the new mute icon.
                for (int i = 0; i < mData.size(); i++) {
                    if (i != holder.getLayoutPosition()) notifyItemChanged(i);
                }
            }
        });
        // Title and author views end up hidden on every bind, whatever text the lines above set.
        holder.getView(R.id.video_theme_title).setVisibility(View.GONE);
        holder.getView(R.id.video_theme_author).setVisibility(View.GONE);
    }

    /**
     * One handler shared by every instance for the delayed mute calls. The no-argument constructor
     * ties it to the looper of the thread that initializes the class.
     */
    private static Handler handler = new Handler();

    /**
     * Shows the ringtone choice at the bottom centre. The selection is read once when the popup
     * opens: if this video is already selected, both choices only show the OK dialog. Otherwise
     * they relabel the given button, if any, and call applyTheme, with the ringtone skipped when
     * keeping the current one.
     */
    private void showApplyPopup(View setView, final TextView setDefaultBtn, final VideoDataBean item) {
        final String selectedUrl = PreferenceUtils.getString(mContext, "selected_url");
        RingtoneSetPopup customPopup = new RingtoneSetPopup(mContext);
        customPopup.setListener(new RingtoneSetPopup.RingtoneActionListener() {
            @Override
            public void onReplaceRingtone() {
                if (TextUtils.equals(item.getVideo(), selectedUrl)) { // selected
                    DialogUtils.showOkDialog(mContext);
                    return;
                }
                // Only the replace path shows a loading dialog, because only it may need audio
                // extraction. applyTheme dismisses that dialog when the video is missing or
                // extraction fails.
                DialogUtils.showLoadingDialog(mContext);
                if (setDefaultBtn != null) {
                    // The label changes before applyTheme runs, so it reads "selected" even if
                    // applyTheme returns early.
                    setDefaultBtn.setText(mContext.getResources().getString(R.string.set_as_selected));
                }
                applyTheme(item, false);
            }
            @Override
            public void onKeepRingtone() {
                if (TextUtils.equals(item.getVideo(), selectedUrl)) { // selected
                    DialogUtils.showOkDialog(mContext);
                    return;
                }
                if (setDefaultBtn != null) {
                    setDefaultBtn.setText(mContext.getResources().getString(R.string.set_as_selected));
                }
                applyTheme(item, true);
            }
        });
        customPopup.showAtLocation(setView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * Applies nothing unless the video is already cached; without it, it only closes the loading
     * dialog. When the ringtone is to be set, a non-empty
     * cached audio file is needed first. If it is missing, the audio is extracted and this method
     * runs again on success, so the selection is only stored after the ringtone step.
     */
    private void applyTheme(final VideoDataBean item, final boolean skipSetRingtone) {
        // Both paths are derived from the video URL, so the same video always maps to the same
        // cache files.
        String videoFilePath = DownloadUtils.videoCachePath(mContext, item.getVideo());
        String audioFilePath = DownloadUtils.audioCachePath(mContext, item.getVideo());
        final File videoFile = new File(videoFilePath);
        // Without the cached video nothing is stored and the call ends after closing the loading
        // dialog.
        if (!videoFile.exists()) {
            DialogUtils.dismissLoadingDialog();
            return;
        }
        if (!skipSetRingtone) {
            File audioFile = new File(audioFilePath);
            // An empty audio file counts as missing, so it is extracted again instead of being set
            // as the ringtone.
            if (audioFile.exists() && audioFile.length() > 0) {
                RingtoneUtil.setRing(mContext, RingtoneManager.TYPE_RINGTONE, audioFilePath, item.getTitle());
            } else {
                // On success this method runs again, finds the audio file and goes on. For
                // example, a first call with no audio extracts it, and the second call sets the
                // ringtone and stores the selection.
                Video2AudioUtil.extractAudio(videoFilePath, audioFilePath, new Video2AudioUtil.Listener() {
                    @Override
                    public void onSuccess() {
                        applyTheme(item, skipSetRingtone);
                    }

                    @Override
                    public void onFailure() {
                        DialogUtils.dismissLoadingDialog();
                    }
                });
                // Returning here keeps the selection from being stored before the ringtone step.
                return;
            }
        }
        String selectedUrl = item.getVideo();
        // Only the title and video URL go into the stored theme, serialized with Gson under
        // "selected_bean".
        ThemeData.Theme theme = new ThemeData.Theme();
        theme.setTitle(item.getTitle());
        theme.setVideo(item.getVideo());
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted through runOnUiThread, so it works whichever thread runs the extraction
                // callback. The cast requires mContext to be an Activity.
                DialogUtils.showOkDialog(mContext);
            }
        });
        // Written after the OK dialog is posted. These are the keys that bindItem and the popups
        // compare against.
        PreferenceUtils.putString(mContext, "selected_url", selectedUrl);
        PreferenceUtils.putString(mContext, "selected_bean", new com.google.gson.Gson().toJson(theme));
    }

    /**
     * Starts the contacts screen with a theme holding only this item's video URL and title, under
     * the extra "theme".
     */
    private void openContacts(VideoDataBean item) {
        if (!PermissionsUtil.checkPermissions(mContext)) return;
        ThemeData.Theme theme = new ThemeData.Theme();
        theme.setVideo(item.getVideo());
        theme.setTitle(item.getTitle());
        Intent intent = new Intent(mContext, ContactsActivity.class);
        intent.putExtra("theme", theme);
        mContext.startActivity(intent);
    }

    /**
     * True for a new adapter, because fullMode starts false.
     */
    public boolean isSmallMode() {
        return !fullMode;
    }

    /**
     * True until the first tap on a mute control.
     */
    public boolean isUnmuted() {
        return !muted;
    }
}
