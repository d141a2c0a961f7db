/*
 * Shows a three-column grid of videos gathered from the media store, a cache directory or the
 * recordings folder, and routes a tap to recording, cropping or theme preview. onCreate reads the
 * requested type and action, builds the grid and asks for storage permissions; once they are
 * granted, loadVideosByType picks the source. Directory scans run on the main thread through
 * scanVideoDirectory and addVideoFromFile. The media-store query runs on a single-thread executor
 * and hands its list back through handler message 1, which replaces the static videoList and calls
 * showVideoList. videoType decides both which loaders chain together and what a tap does.
 */
package com.telsabex.callshow.view.videos;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telsabex.callshow.CallApplication;
import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.bean.SysVideoInfo;
import com.telsabex.callshow.bean.VideoDataBean;
import com.telsabex.callshow.util.DisplayUtil;
import com.telsabex.callshow.view.adapter.VideosAdapter;
import com.telsabex.callshow.view.theme.ThemePreviewActivity;
import com.evledor.tiktok.clipvideo.Constant;
import com.evledor.tiktok.clipvideo.record.RecordVideoActivity;
import com.evledor.tiktok.clipvideo.record.VideoCropActivity;
import com.evledor.tiktok.clipvideo.record.bean.MusicBean;
import com.evledor.tiktok.clipvideo.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VideosActivity extends BaseActivity implements Handler.Callback{

    private static final String TAG = "VideosActivity";




    ProgressBar progressBar;
    RecyclerView recyclerView;
    Toolbar toolbar;


    /**
     * This field is static, so the list outlives a single instance. It is only replaced on the main
     * thread: loadLocalVideos fills its own list on the executor thread and message 1 hands it over.
     */
    public static List<SysVideoInfo> videoList;
    VideosAdapter adapter;




    /**
     * Taken from the launching intent and forwarded unchanged to the recording and crop screens;
     * playVideo also compares it with "wallpaper" and "share" for cache items.
     */
    private String action;
    /**
     * Indexed by the type number in loadVideosByType, so the videos_menu array needs entries at 0,
     * 1 and 2.
     */
    private String [] menuTitles;
    private TextView toolbarTitle;


    /**
     * Set just before a cache-directory scan so that addVideoFromFile marks each item, and cleared
     * when the scan ends; the recordings scan leaves it false, so its items stay unmarked.
     */
    private boolean douYinMode;


    private final String musicFileName="RISE.mp3";
    private final String videoFileName="RBB.mp4";

    /**
     * Both paths point into Constant.getPicFilePath(), where the bundled assets are copied;
     * playVideo later replaces videoPath with the path of the copied source file.
     */
    private String musicPath=Constant.getPicFilePath() + File.separator + musicFileName;
    private String videoPath=Constant.getPicFilePath() + File.separator + videoFileName;






    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_videos, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Each menu entry reloads the grid with its type, and the home arrow goes back; every item
        // then also falls through to super.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.item_local_videos:
                loadVideosByType(0);
                break;
            case R.id.item_douyin_videos:
                loadVideosByType(1);
                break;
            case R.id.item_all_videos:
                loadVideosByType(-1);
                break;
            case R.id.item_record_videos:
                loadVideosByType(2);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Starts from the intent's "type" extra (default -1) and is replaced by each menu choice. -1
     * scans the cache and then queries the media store, 0 queries the media store only, 1 scans
     * the cache only, and 2 scans the recordings only.
     */
    private int videoType;
    private ExecutorService executor;
    /**
     * Created in onCreate on the main thread, so handleMessage runs there even when the executor
     * thread posts the message.
     */
    private Handler handler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);


        videoType = getIntent().getIntExtra("type",-1);
        action=getIntent().getStringExtra("action");

        menuTitles=getResources().getStringArray(R.array.videos_menu);
        handler = new Handler(this);
        executor = Executors.newSingleThreadExecutor();
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.rv);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            toolbarTitle = createToolbarTitle(toolbar, getResources().getString(R.string.activity_videos_default_toolbar_title));
        }
        adapter = new VideosAdapter(R.layout.item_grid_video, new ArrayList<SysVideoInfo>());
        // The item decoration below uses position % 3, which has to match this span count.
        GridLayoutManager gridManager = new GridLayoutManager(this, 3);
        recyclerView.setLayoutManager(gridManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            int itemSpacing = DisplayUtil.dp2px(VideosActivity.this, 8);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
                // With itemSpacing of 16 px, column 0 gets 16 on the left and 8 on the right, and
                // columns 1 and 2 get 8 on each side; no vertical offset is added.
                int column = position % 3;
                if (column == 0)
                    outRect.set(itemSpacing, 0, itemSpacing / 2, 0);
                else
                    outRect.set(itemSpacing / 2, 0, itemSpacing / 2, 0);

            }
        });
        // Loading waits for the permission outcome: checkPermissions either loads at once or
        // leaves it to onRequestPermissionsResult.
        requestStoragePermission();
    }

    // -1: all videos, 0: local videos, 2: recorded videos, otherwise DouYin cache
    private void loadVideosByType(int type) {
        String title = "";
        // -1 cannot index menuTitles, so it takes the default title string instead.
        if (type == -1)
            title = getResources().getString(R.string.activity_videos_default_toolbar_title);
        else title = menuTitles[type];
        toolbarTitle.setText(title);
        videoType = type;
        // Clears the grid at once so the previous source's items are not shown while the new one
        // loads.
        adapter.replaceData(Collections.<SysVideoInfo>emptyList());
        if (type == -1) {
            douYinMode = true;
            loadDouYinVideos(Environment.getExternalStorageDirectory()+"/Android/data/com.ss.android.ugc.aweme/cache/cache");
        }  else if (type == 0) {
            loadLocalVideos();
        } else if (type == 2) {
            loadRecordedVideos(Constant.getPicFilePath() + Constant.RECORD_VIDEO_PATH);
        } else {
            douYinMode = true;
            loadDouYinVideos(Environment.getExternalStorageDirectory()+"/Android/data/com.ss.android.ugc.aweme/cache/cache");
        } }

    private void loadDouYinVideos(String dirUrl) {
        scanVideoDirectory(dirUrl);
    }

    private void loadRecordedVideos(String dirUrl) {
        scanVideoDirectory(dirUrl);
    }

    /**
     * Adds each file in dirUrl that MediaMetadataRetriever can read; unreadable files are dropped
     * by addVideoFromFile. If storage is not mounted, it shows a toast and returns without
     * touching the list or the grid. After the scan, positive types show the list directly, while
     * -1 continues into loadLocalVideos, which copies these entries before appending media-store
     * rows.
     */
    private void scanVideoDirectory(String dirUrl) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // Every scan starts from an empty list; for type -1 loadLocalVideos then adds to it.
        videoList = new ArrayList<SysVideoInfo>();
        File dir = new File(dirUrl);
        // A path that does not exist is not a directory, so the loop is skipped and the list stays
        // empty.
        if (dir.isDirectory() && dir.length() > 0) {
            File[] files = dir.listFiles();
            for (File file : files) {
                addVideoFromFile(file.getAbsolutePath());
            }
        }
        if (douYinMode) {
            douYinMode = false;
        }
        // Example: type 1 or 2 shows the scanned items only; type -1 reaches loadLocalVideos,
        // whose own videoType check then keeps these items.
        if (videoType > 0) {
            showVideoList();
        } else loadLocalVideos();
    }

    /**
     * Reads title, album, mime type, artist, duration, bitrate and date from the file's metadata,
     * logs each one, and appends a SysVideoInfo to videoList. Any failure is caught, for example a
     * non-media file or a missing duration whose Integer.parseInt throws, so that one file is
     * skipped and the scan goes on.
     */
    private void addVideoFromFile(String path) {
        Log.d(TAG, "str:" + path);
        MediaMetadataRetriever mmr = null;
        try {
            mmr = new MediaMetadataRetriever();
            mmr.setDataSource(path);
            String title = mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            Log.d(TAG, "title:" + title);
            String album = mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
            Log.d(TAG, "album:" + album);
            String mimeType = mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            Log.d(TAG, "mime:" + mimeType);
            String artist = mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            Log.d(TAG, "artist:" + artist);
            String sduration = mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            Log.d(TAG, "duration:" + sduration);
            String bitrate = mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
            Log.d(TAG, "bitrate:" + bitrate);
            String createTime = mmr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            Log.d(TAG, "date:" + createTime);
            long duration = Integer.parseInt(sduration);
            SysVideoInfo videoInfo = new SysVideoInfo(0, title, album, artist,
                    title, mimeType, path, duration, 0, null, createTime, null);
            // Marked items take the cache-item route in playVideo instead of being copied and
            // cropped.
            if (douYinMode) {
                videoInfo.setDouYin(true);
            }
            videoList.add(videoInfo);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mmr != null) {
                // release() declares IOException on newer SDKs.
                try {
                    mmr.release();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Hides the progress bar, puts videoList into the adapter and installs the click listener
     * again; the listener reads videoList and videoType at tap time, not when it was installed.
     */
    private void showVideoList() {
        if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
            progressBar.setVisibility(View.GONE);
        }
        adapter.replaceData(videoList);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // For types -1 and 0 the first tile is the record entry added by loadLocalVideos.
                // It is recognized only by matching its title; any other item goes to playVideo.
                if (videoType <= 0) {
                    if (TextUtils.equals("录制视频",videoList.get(position).getTitle())) {
                        // The recorder receives the bundled track as its music, identified by id
                        // 1, together with the current action.
                        MusicBean music=new MusicBean();
                        music.setMusicId(1);
                        music.setUrl(musicPath);
                        music.setLocalPath(musicPath);
                        music.setName(musicFileName);
                        Intent intent = new Intent(VideosActivity.this, RecordVideoActivity.class);
                        intent.putExtra("MusicBean",music);
                        intent.putExtra("action",action);
                        startActivity(intent);
                    } else {
                        playVideo(position);
                    }
                } else if (videoType == 2) {
                    // A recorded item is wrapped as a one-element VideoDataBean list with theme id
                    // -1, empty tags and a publisher with id -1, then opened in the theme preview
                    // at index 0.
                    ArrayList<VideoDataBean> list = new ArrayList<>();
                    SysVideoInfo item = videoList.get(position);
                    VideoDataBean video = new VideoDataBean();
                    VideoDataBean.PublisherBean publisherBean = new VideoDataBean.PublisherBean();
                    video.setPublisher(publisherBean);
                    video.setTags(Collections.<VideoDataBean.TagBean>emptyList());
                    list.add(video);
                    video.setTheme_id(-1);
                    video.setTitle(item.getTitle());
                    video.setVideo(item.getPath());
                    video.setJpeg(item.getThumbPath());
                    publisherBean.setId(-1);
                    publisherBean.setName("我的草稿");
                    VideoCropActivity.checkVideoCacheFile(VideosActivity.this, item.getPath());
                    ThemePreviewActivity.start(VideosActivity.this, 0, list);
                } else {
                    playVideo(position);
                }
            }
        });
    }

    /**
     * First makes sure the bundled video exists, then routes by the item's origin. Cache items go
     * to the theme preview or the share screen depending on action, and nothing happens for any
     * other action. Other items are copied into the picture directory under their own file name,
     * and the crop screen opens on that copy.
     */
    private void playVideo(int position){

        if (!FileUtils.checkFileExits(videoPath))
            FileUtils.copyFileFromAssets(this, videoFileName, Constant.getPicFilePath());

        SysVideoInfo item = videoList.get(position);
        if (item.isDouYin()) {
            if (TextUtils.equals(action, "wallpaper")) {
                VideoCropActivity.startThemePriviewActivity(VideosActivity.this, item.getPath());
            } else if (TextUtils.equals(action, "share")){
                VideoCropActivity.startShareActivity(VideosActivity.this, item.getPath());
            }
        } else {
            File sourceFile = new File(item.getPath());
            // Example: a source named a.mp4 maps to <picdir>/a.mp4; if a file with that name
            // already exists it is reused as-is and no copy is made.
            String copyPath = Constant.getPicFilePath() + File.separator + sourceFile.getName();
            if (!FileUtils.checkFileExits(copyPath)) {
                FileUtils.copyFile(item.getPath(),
                        Constant.getPicFilePath(), sourceFile.getName());
            }
            videoPath = copyPath;

            Intent intent=new Intent(VideosActivity.this, VideoCropActivity.class);
            intent.putExtra("mCurrentVideoPath",videoPath);
            intent.putExtra("action",action);
            startActivity(intent);
        }
    }


    @Override
    protected void onDestroy() {
            super.onDestroy();
            // shutdown stops new tasks from being accepted but does not interrupt a query that is
            // already running.
            executor.shutdown();
    }

    /**
     * Queries the media store on the executor thread for every external video, sorted by title.
     * For type -1 it starts from a copy of the scanned cache list, and otherwise from an empty
     * list. Results reach the main thread only through message 1; if the cursor is null or reading
     * throws, no message is sent and the progress bar and grid stay as they were.
     */
    public void loadLocalVideos() {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
            return;
        }
        // The copy is taken here on the main thread, so the worker only ever touches its own list.
        // Example: type -1 after scanning 3 cache files starts with those 3 entries.
        final List<SysVideoInfo> list = videoType >= 0 ? new ArrayList<SysVideoInfo>() : new ArrayList<>(videoList);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The null projection returns all columns; a column missing from the result makes
                // getColumnIndexOrThrow throw, which ends the loop through the catch and sends no
                // message.
                Cursor cursor = CallApplication.instance.getApplicationContext().getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        null, null, null, MediaStore.Video.Media.TITLE);
                if (cursor == null)
                    return;
                try {
                    while (cursor.moveToNext()) {
                        int id = cursor.getInt(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media._ID));
                        String title = cursor.getString(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.TITLE));
                        String album = cursor.getString(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.ALBUM));
                        String artist = cursor.getString(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.ARTIST));
                        String displayName = cursor.getString(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.DISPLAY_NAME));
                        String mimeType = cursor.getString(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.MIME_TYPE));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.DATA));
                        long duration = cursor.getInt(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.DURATION));
                        long size = cursor.getLong(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.SIZE));
                        String resolution = cursor.getString(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.RESOLUTION));
                        String createTime = cursor.getString(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.DATE_ADDED));
                        String mediaUpdateTime = cursor.getString(cursor.getColumnIndexOrThrow(
                                MediaStore.Video.Media.DATE_MODIFIED));
                        // Rows under one second are dropped: 999 ms gives 0 and is skipped, 1500
                        // ms gives 1 and is kept.
                        long realSecond = duration / 1000;
                        if (realSecond <= 0)
                            continue;
                        SysVideoInfo videoInfo = new SysVideoInfo(id, title, album, artist,
                                displayName, mimeType, path, duration, size, resolution, createTime, mediaUpdateTime);
                        list.add(videoInfo);
                    }
                    // The record entry tile leads the grid.
                    list.add(0, new SysVideoInfo(0, "录制视频", null, null, "录制视频",
                            null, null, 0, 0, null, null, null));
                    // The list travels in msg.obj, and handleMessage casts it back on the main
                    // thread.
                    handler.obtainMessage(1, list).sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Runs on both the success and the exception path, so the cursor is closed
                    // once the loop ends either way.
                    cursor.close();
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                videoList = (List<SysVideoInfo>) msg.obj;
                showVideoList();
                return true;
        }
        return false;
    }


    private void requestStoragePermission() {
        String[] permissions = new String[]{};
        // Below API 23 the array stays empty, so checkPermissions finds nothing to request and
        // loads right away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    };
        }
        checkPermissions(permissions);
    }

    protected void checkPermissions(String[] permissions) {
        // Filled only on API 23 and above, with each permission that is not yet granted; an empty
        // list means loading can start now.
        List<String> needRequestPemissionList = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String per : permissions) {
                if (ContextCompat.checkSelfPermission(this,
                        per) != PackageManager.PERMISSION_GRANTED) {
                    needRequestPemissionList.add(per);
                }
            }
        }
        if (needRequestPemissionList.size() > 0) {
            // The request code 1500 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, needRequestPemissionList.toArray(new String[needRequestPemissionList.size()]), 1500);
        } else {
            loadVideosByType(videoType);
        }
    }

    /**
     * Both buttons finish this screen; the positive one first opens this app's details page in
     * system settings.
     */
    private void showPermissionDeniedDialog(String permission) {
        new AlertDialog.Builder(this)
                .setMessage("需要开启权限才能使用此功能")
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", getPackageName(), null));
                            startActivity(intent);
                            finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                }).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 1500) {
            boolean hasAllRequestGrant = true;
            String permission = null;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    hasAllRequestGrant = false;
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        permission = permissions[i];
                    }
                }
            }
            if (!TextUtils.isEmpty(permission)) {
                showPermissionDeniedDialog(permission);
            } else {
                if (hasAllRequestGrant) {
                    requestStoragePermission();
                } else {
                    Toast.makeText(this, "部分功能可能受限", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
