/*
 * Reads the URL from the launching intent, loads it, and then installs a WebViewClient that loads
 * each clicked link in the same WebView instead of handing it to an external browser. The close
 * button finishes the activity.
 */
package com.telsabex.callshow.view.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.telsabex.callshow.R;
import com.telsabex.callshow.base.BaseActivity;

/**
 * Shows the page named by the "com.telsabex.callshow.content_url" extra in a WebView, with a close
 * button.
 */
public class NetLoadDialogActivity extends BaseActivity {
    private WebView webView;
    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_net_load_dialog);
        Intent intent = getIntent();
        String url = intent.getStringExtra("com.telsabex.callshow.content_url");
        webView = findViewById(R.id.dialog_content);
        closeButton = findViewById(R.id.close_dialog);
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // 覆盖url，不再是到手机浏览器访问
                view.loadUrl(url);
                return false;
            }

            // The framework calls this overload only from API 24, so the version check always
            // holds here. Older versions go through the String overload above.
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest webResourceRequest) {
                if (Build.VERSION.SDK_INT >= 21) {
                    webView.loadUrl(webResourceRequest.getUrl().toString());
                }
                return false;
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetLoadDialogActivity.this.finish();
            }
        });
    }
}
