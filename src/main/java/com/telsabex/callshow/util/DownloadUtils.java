/*
 * Derives cache file paths under the app's external files directory, naming each file by the MD5
 * of its source URL. It also queues DownloadManager downloads into the same videos folder. Video
 * downloads are saved under the cache name with a "_temp" suffix, so a finished download sits
 * beside the path that videoCachePath reports.
 */
package com.telsabex.callshow.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

import com.telsabex.callshow.bean.VideoDataBean;

import java.io.File;

public class DownloadUtils {

    /**
     * 视频文件缓存路径
     */
    public static String videoCachePath(Context context, VideoDataBean bean) {
        return videoCachePath(context, bean.getVideo());
    }

    public static String videoCachePath(Context context, String videoUrl) {
        // The file name is the 32-character hex MD5 of the URL, with no extension, for example
        // ".../videos/<32 hex chars>".
        return context.getExternalFilesDir(null) + "/videos/" + Md5Util.md5(videoUrl);
    }

    /**
     * Audio files use their own nested folder and an ".mp3" extension. The MD5 key keeps the name
     * stable for a given URL.
     */
    public static String audioCachePath(Context context, String audioUrl) {
        return context.getExternalFilesDir(null) + File.separator + "JingCallShow" + File.separator + "audios"
                + File.separator + Md5Util.md5(audioUrl) + ".mp3";
    }

    /**
     * Returns the DownloadManager id of the queued video. It returns -1 when the download service
     * is unavailable or building the request throws IllegalStateException.
     */
    public static long downloadTheme(Context context, VideoDataBean bean) {
        long id = -1;
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (null != downloadManager) {
            try {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(bean.getVideo()));
                request.setAllowedOverRoaming(false);//漫游网络是否可以下载
                request.allowScanningByMediaScanner(); //表示允许MediaScanner扫描到这个文件，默认不允许。
                // The system notification is hidden, while the download still shows in the
                // Downloads UI.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                request.setVisibleInDownloadsUi(true);
                //设置文件存放目录
                request.setDestinationInExternalFilesDir(context, "/videos/", Md5Util.md5(bean.getVideo()) + "_temp");
                id = downloadManager.enqueue(request);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return id;
    }

    /**
     * Uses the same folder and naming as downloadTheme, but returns no id and does not catch
     * exceptions from building the request.
     */
    public static void downloadNoWaterMarkerVideo(Context context, String shareUrl) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (null != downloadManager) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(shareUrl));
            request.setAllowedOverRoaming(false);//漫游网络是否可以下载
            request.allowScanningByMediaScanner(); //表示允许MediaScanner扫描到这个文件，默认不允许。
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setVisibleInDownloadsUi(true);
            //设置文件存放目录
            request.setDestinationInExternalFilesDir(context, "/videos/", Md5Util.md5(shareUrl) + "_temp");
            downloadManager.enqueue(request);
        }
    }

}
