/*
 * Displays a title and a URL in a WebView. It takes both from intent extras when started inside
 * the app, or from the query of the data URI of a VIEW intent. A VIEW URL must start with the
 * asset web folder or ApiUrls.BASE_URL, or the activity finishes without loading anything.
 */
package com.priberio.lxwparent.view.personal;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.priberio.lxwparent.R;
import com.priberio.lxwparent.base.BaseActivity;
import com.priberio.lxwparent.views.TitleBar;

import app.user.ApiUrls;

public class WebActivity extends BaseActivity {

    public WebView webView;
    public TitleBar titleBar;
    public String url = "";
    public String title ="";

    @Override
    public int getLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        webView = findViewById(R.id.wv);
        // The client keeps followed links inside this WebView.
        webView.setWebViewClient(new UrlOverrideWebViewClient());
        WebSettings webSettings = webView.getSettings();
        //设置webview支持js
        webView.getSettings().setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(false);
    }

    @Override
    public void initData() {
        // For a VIEW intent with no data URI, url keeps its initial empty string, which matches
        // neither allowed prefix, so the activity finishes.
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())){
            Uri uri = getIntent().getData();
            if (uri != null){
                title = uri.getQueryParameter("title");
                url = uri.getQueryParameter("url");
            }
            // From outside the app only the app's own pages open: its local pages or its server's.
            if (url == null || !(url.startsWith("file:///android_asset/web/") || url.startsWith(ApiUrls.BASE_URL))) {
                finish();
                return;
            }
        }else {
            url = getIntent().getStringExtra("url");
            title = getIntent().getStringExtra("title");
        }
        titleBar.setCenterText(title);
        webView.loadUrl(url);
    }

    @Override
    public void initListener() {

    }

    public class UrlOverrideWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading each requested URL here and returning true keeps every followed link in this
            // WebView rather than handing it to another app.
            view.loadUrl(url);
            return true;
        }
    }
}
