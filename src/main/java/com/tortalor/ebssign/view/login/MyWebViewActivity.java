/*
 * Shows a web page inside this screen: the title comes from the launching intent's "title" extra
 * and the page from its "uri" extra, and links tapped on the page keep opening in the same
 * WebView.
 */
package com.tortalor.ebssign.view.login;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tortalor.ebssign.R;
import com.tortalor.ebssign.view.BaseActivity;

/**
 * 网页展示（用户协议、隐私条款）：extra "uri" 为网址，"title" 为标题
 */
public class MyWebViewActivity extends BaseActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_web_view);
        initView();
    }

    private void initView() {
        initTitle(getIntent().getStringExtra("title"));
        webView = (WebView) findViewById(R.id.webView);
        // 页面内的链接仍在本页打开
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("uri"));
    }
}
