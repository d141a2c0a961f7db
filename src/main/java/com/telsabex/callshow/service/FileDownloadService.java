/*
 * While it runs, listens for DownloadManager completion broadcasts and looks up each finished
 * download's local path. It renames the file to drop its "_temp" marker, then posts
 * DownloadSucceedEvent and NoWaterMarkerDownEvent, the second with the final path, on EventBus.
 * The receiver is registered in onCreate and unregistered in onDestroy, so completions are only
 * seen while the service exists.
 */
package com.telsabex.callshow.service;

import android.app.DownloadManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.telsabex.callshow.event.DownloadSucceedEvent;
import com.telsabex.callshow.event.NoWaterMarkerDownEvent;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class FileDownloadService extends Service {

    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() == null) {
                return;
            }
            if (TextUtils.equals(intent.getAction(), DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                // -1 stands for a missing id. The query then finds no row, the path stays empty
                // and the exists check fails, so no event is posted.
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                String filePath = getDownloadedPath(downloadId);
                // 去掉临时文件名后缀
                String realPath = filePath.split("_temp")[0];
                File downLoadFile = new File(filePath);
                if (downLoadFile.exists()) {
                    downLoadFile.renameTo(new File(realPath));
                    Log.e("FileDownloadService", "onReceive: ===== down sender ");
                    // DownloadSucceedEvent carries no data. NoWaterMarkerDownEvent carries the
                    // renamed path.
                    EventBus.getDefault().post(new DownloadSucceedEvent());
                    EventBus.getDefault().post(new NoWaterMarkerDownEvent(realPath));
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(downloadCompleteReceiver, intentFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(downloadCompleteReceiver);
    }

    /**
     * Returns the local file path of the download with this id. It returns "" when the manager is
     * unavailable, no row matches, the local URI column is empty or the query throws. The cursor
     * is closed in every case.
     */
    private String getDownloadedPath(long downloadId) {
        String filePath = "";
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        if (downloadManager != null) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            Cursor cursor = downloadManager.query(query);
            try {
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String localUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        if (!TextUtils.isEmpty(localUri)) {
                            filePath = Uri.parse(localUri).getPath();
                        }
                    }
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return filePath;
    }
}
