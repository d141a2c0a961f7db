/*
 * onCreate reads the video path and a network url from the intent, fills the tag grid from
 * R.array.upload_tags and loads the preview with Glide. A tag tap stores the chosen position in
 * UploadTagAdapter. The upload button reads that position back and looks the tag text up in the
 * same array again. The upload runs on an io thread, and its result is handled on the main thread.
 */
package com.telsabex.callshow.view.theme;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.telsabex.callshow.R;
import com.telsabex.callshow.api.ApiClient;
import com.telsabex.callshow.base.BaseActivity;
import com.telsabex.callshow.view.adapter.UploadTagAdapter;

import java.util.Arrays;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import okhttp3.ResponseBody;

/**
 * Form for describing a video before upload. It previews the file at the path from the intent,
 * lets the user pick one tag from a five-column grid, takes a text description, and uploads the
 * video with both.
 */
public class ThemeUploadActivity extends BaseActivity {

    private ImageView backButton;
    private ImageView previewImage;
    private EditText descriptionInput;
    private RecyclerView tagList;
    private Button uploadButton;

    private UploadTagAdapter tagAdapter;

    private String videoFilePath;
    private String networkUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_upload);
        backButton = findViewById(R.id.upload_back);
        previewImage = findViewById(R.id.upload_preview);
        descriptionInput = findViewById(R.id.upload_description);
        tagList = findViewById(R.id.category_tags);
        uploadButton = findViewById(R.id.ensure_upload);
        // The grid positions match the indexes of R.array.upload_tags, which the upload click
        // relies on to turn a position back into tag text.
        tagAdapter = new UploadTagAdapter(Arrays.asList(getResources().getStringArray(R.array.upload_tags)));
        // Five columns, so the tags fill rows of five.
        tagList.setLayoutManager(new GridLayoutManager(this, 5, LinearLayoutManager.VERTICAL, false));
        tagList.setAdapter(tagAdapter);
        videoFilePath = getIntent().getStringExtra("com.telsabex.callshow.video_file_path");
        networkUrl = getIntent().getStringExtra("com.telsabex.callshow.network_url");
        // Glide is given the file path as it stands to fill the preview image.
        Glide.with(this).load(videoFilePath).into(previewImage);
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tagAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // The selection lives in the adapter, and the upload click reads it back with
                // getSelectedPosition.
                tagAdapter.setSelectedPosition(position);
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String description = descriptionInput.getText().toString();
                int position = tagAdapter.getSelectedPosition();
                // Only the description is checked before sending; the tag comes from whatever
                // position the adapter holds.
                if (TextUtils.isEmpty(description)) {
                    Toast.makeText(ThemeUploadActivity.this, "标签描述不可为空喔~", Toast.LENGTH_SHORT).show();
                } else {
                    // The array is read again here, so position maps to the same text the grid
                    // shows; for example, position 2 gives the third string in the array.
                    String tag = getResources().getStringArray(R.array.upload_tags)[position];
                    // The subscription is set up on the io scheduler and observed on the main
                    // thread, so the Toasts and finish run on the UI thread.
                    ApiClient.getInstance()
                             .upload(ThemeUploadActivity.this, videoFilePath, tag, description)
                             .subscribeOn(Schedulers.io())
                             .observeOn(AndroidSchedulers.mainThread())
                             .subscribe(new Consumer<ResponseBody>() {
                                 @Override public void accept(ResponseBody responseBody) throws Exception {
                                     Toast.makeText(ThemeUploadActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
                                     // Success closes the form.
                                     finish();
                                 }
                             }, new Consumer<Throwable>() {
                                 // The form stays filled in, so the same upload can be sent again.
                                 @Override public void accept(Throwable throwable) throws Exception {
                                     Toast.makeText(ThemeUploadActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                 }
                             });
                }
            }
        });
    }
}
