/*
 * Shows a web page and takes its address, title, share text and share image from intent extras;
 * sharing is offered only when the "shareable" extra is true. initView reads the extras, sets the
 * toolbar title, configures the WebView and loads the start address. isShareable then controls
 * both whether the share menu appears and whether the share action runs.
 */
package com.branonor.gzdj.app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.branonor.gzdj.app.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class WebViewActivity extends BaseActivity {
    /**
     * Start address from the intent; the share action always uses it, even after the user follows
     * links.
     */
    String url;
    String title;
    String imageUrl;
    String content;

    private UMImage mUMImage;

    private Toolbar titleBar;

    private TextView mTitle;
    private WebView webView;

    private WebSettings webSettings;

    private boolean isShareable = false;

    final SHARE_MEDIA[] displaylist = new SHARE_MEDIA[]{
            SHARE_MEDIA.WEIXIN,
            SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ,
            SHARE_MEDIA.QZONE
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_web_view;
    }

    @Override
    protected void initView() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        url = intent.getStringExtra("url");
        imageUrl = intent.getStringExtra("image");
        content = intent.getStringExtra("content");
        // Defaults to false, so the share menu appears only when a caller asks for it.
        isShareable = intent.getBooleanExtra("shareable", false);
        if (imageUrl == null) {
            mUMImage = new UMImage(this, BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));
        } else {
            mUMImage = new UMImage(this, imageUrl);
        }

        titleBar = (Toolbar) findViewById(R.id.title_bar);
        setSupportActionBar(titleBar);
        webView = (WebView) findViewById(R.id.news_content);
        mTitle = (TextView) findViewById(R.id.tv_title);


        // A null title becomes empty, and a blank title keeps the layout's text.
        title = title == null ? "" : title.trim();
        if (title.length() > 0) {
            mTitle.setText(title);
        }
        if (webView != null) {
            webSettings = webView.getSettings();
            // JavaScript, DOM storage and the chrome client let script-heavy pages run in place.
            webSettings.setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            // 开启 DOM storage，支持html5页面
            webSettings.setDomStorageEnabled(true);
            // 网页内容的宽度是否可大于WebView控件的宽度
            webSettings.setUseWideViewPort(true);
            // 页面缩放至适合屏幕宽度
            webSettings.setLoadWithOverviewMode(true);

            // SINGLE_COLUMN reflows the content to fit the screen width.
            webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        }

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads every link inside this WebView instead of handing it to another app;
                // returning true tells the WebView the load was handled.
                view.loadUrl(url);
                return true;
            }
        });

        //初始化 加载起始界面
        if (url == null) {
            // No page is loaded; the activity stays open and shows a toast.
            Toast.makeText(this, "链接为空!", Toast.LENGTH_SHORT).show();
        } else {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void setupView() {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (isShareable && item.getItemId() == R.id.action_share) {
            new ShareAction(this).setDisplayList(displaylist)
                    .withTitle(title)
                    .withText(content)
                    .withMedia(mUMImage)
                    .withTargetUrl(url)
                    .open();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isShareable) {
            // Without shareable the menu stays empty, but the method still returns true.
            getMenuInflater().inflate(R.menu.menu_trend_share, menu);
        }
        return true;
    }
}
