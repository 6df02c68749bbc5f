/*
 * Shows one web page in a WebView whose title and URL come from the launching Intent. initData
 * loads into mWebView, which initView assigns, so initView must run before it.
 */
package qsbk.app.doll.net;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import qsbk.app.core.ui.base.BaseActivity;
import qsbk.app.doll.R;

/**
 * 应用内网页:打开 extra "link",标题为 extra "title"
 */
public class DollWebActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_doll_web;
    }

    @Override
    protected void initView() {
        setTitle(getIntent().getStringExtra("title"));
        setUp();
        mWebView = $(R.id.webview);
        // JavaScript is on because the loaded pages may rely on scripts.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        mWebView.setWebViewClient(new WebViewClient());
    }

    @Override
    protected void initData() {
        mWebView.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    protected void onDestroy() {
        // Releases the WebView's resources before the activity itself is torn down.
        mWebView.destroy();
        super.onDestroy();
    }
}
