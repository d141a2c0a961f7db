/*
 * Shows and tracks three kinds of dialogs from static fields: a video-play prompt, a loading
 * spinner and a "set OK" dialog with an ad slot. Each show method builds and shows a new dialog.
 * Dismiss listeners null the matching field, so the dismiss helpers become no-ops once the dialog
 * has closed. showOkDialog first closes any loading dialog, so a finished operation replaces its
 * spinner.
 */
package com.telsabex.callshow.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import com.demo.kuky.thirdadpart.AdCallback;
import com.demo.kuky.thirdadpart.TencentAdLoader;
import com.telsabex.callshow.CallApplication;
import com.telsabex.callshow.R;
import com.telsabex.callshow.event.NetworkChangeEvent;

import org.greenrobot.eventbus.EventBus;

public class DialogUtils {

    private static final String TAG = DialogUtils.class.getSimpleName();

    private static ProgressDialog mLoadingDialog;

    private static AlertDialog mOkDialog;

    private static AlertDialog mVideoPlayDialog;

    public static void displayVideoPlayAlertDialog(Context context) {
        if (null != mVideoPlayDialog) {
            mVideoPlayDialog = null;
        }
        // Only the two buttons close the prompt, since it is not cancelable. Its dismiss listener
        // clears the field, so dismissVideoPlayHint does nothing after the user has chosen.
        mVideoPlayDialog = new AlertDialog.Builder(context)
                .setMessage(R.string.video_play_hint)
                .setNegativeButton(R.string.stop_play, (dialog, which) -> dialog.dismiss())
                .setPositiveButton(R.string.keep_play, (dialog, which) -> {
                    // The flag is set before the event is posted, so subscribers reacting to the
                    // mobile-network event already see playback allowed.
                    CallApplication.allowVideoPlay = true;
                    EventBus.getDefault().post(new NetworkChangeEvent(NetworkUtils.MOBILE_NET));
                    dialog.dismiss();
                })
                .setCancelable(false)
                .setOnDismissListener(dialog -> mVideoPlayDialog = null)
                .create();
        mVideoPlayDialog.show();
    }

    /**
     * Closes the prompt if it is still visible and forgets it; does nothing when no prompt is
     * tracked.
     */
    public static void dismissVideoPlayHint() {
        if (null != mVideoPlayDialog) {
            if (mVideoPlayDialog.isShowing()) {
                mVideoPlayDialog.dismiss();
            }
            mVideoPlayDialog = null;
        }
    }

    public static void showLoadingDialog(Context context) {
        // A loading dialog still up is closed, so a second call does not leave the first one shown.
        if (null != mLoadingDialog) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = new ProgressDialog(context);
        mLoadingDialog.setMessage("正在设置...请稍后");
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.setCanceledOnTouchOutside(false);
        // The listener runs later, so it clears the field only if no newer dialog has replaced this one.
        mLoadingDialog.setOnDismissListener(dialog -> {
            if (dialog == mLoadingDialog) mLoadingDialog = null;
        });
        mLoadingDialog.show();
    }

    /**
     * The field is nulled right away. When the dismiss listener runs later it finds the field no
     * longer equal to its dialog, so it leaves the field alone.
     */
    public static void dismissLoadingDialog() {
        if (null != mLoadingDialog) {
            if (mLoadingDialog.isShowing()) {
                mLoadingDialog.dismiss();
            }
            mLoadingDialog = null;
        }
    }

    public static void showOkDialog(Context context) {
        // Any loading spinner is closed first, so the OK dialog appears on its own.
        dismissLoadingDialog();
        if (null != mOkDialog) {
            mOkDialog = null;
        }
        // The inflated view carries both the ad container that the native ad is loaded into and
        // the OK button.
        View view = LayoutInflater.from(context).inflate(R.layout.set_ok, null, false);
        mOkDialog = new AlertDialog.Builder(context)
                .setView(view)
                .setOnDismissListener((dialog) -> mOkDialog = null)
                .create();
        //加载广告
        TencentAdLoader.loadNativeAd(context, view.findViewById(R.id.flt_container), "set_call_show", new AdCallback() {

        });
        View okBtn = view.findViewById(R.id.set_ok_btn);
        // The button only dismisses the dialog; the dismiss listener then clears mOkDialog.
        okBtn.setOnClickListener(v -> {
            if (null != mOkDialog && mOkDialog.isShowing()) {
                mOkDialog.dismiss();
            }
        });
        mOkDialog.show();
    }

}
