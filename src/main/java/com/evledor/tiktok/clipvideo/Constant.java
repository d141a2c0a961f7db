/*
 * Local media paths live under a "clipvideo" directory at the external storage root;
 * getPicFilePath creates it when missing.
 */
package com.evledor.tiktok.clipvideo;

import android.os.Environment;

import java.io.File;

public class Constant {

    /**
     * 录制视频的子目录，接在 getPicFilePath() 之后
     */
    public static final String RECORD_VIDEO_PATH = "/record";

    /**
     * 本地素材（默认视频、音乐、录制和剪辑的视频）所在目录，不存在时创建
     */
    public static String getPicFilePath() {
        File dir = new File(Environment.getExternalStorageDirectory(), "clipvideo");
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so the path is returned even when the directory
            // could not be made.
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
