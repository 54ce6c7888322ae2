package cn.com.dormetra.ui.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import cn.com.dormetra.js.JsBridge;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;
import cn.github.lzyzsd.jsbridge.BridgeWebView;
import cn.github.lzyzsd.jsbridge.DefaultHandler;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

/**
 * A web page opened from the app or from another page: the "url" extra in a bridge web view that
 * answers the page's calls as the web tab does (JsBridge). The bar shows the "title" extra, or with
 * "withTitle" the page's own title; without either the page fills the screen. The page's
 * closeWebView closes this screen.
 */
public class H5Activity extends BaseActivity {
    BridgeWebView webView;
    JsBridge jsBridge;

    @Override
    public int getResID() {
        return R.layout.h5_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = (BridgeWebView) findViewById(R.id.h5_webview);
        String url = getIntent().getStringExtra("url");
        final String title = getIntent().getStringExtra("title");
        boolean withTitle = getIntent().getBooleanExtra("withTitle", false);
        setActionBarVisible(withTitle || !StringUtil.isEmpty(title));
        if (!StringUtil.isEmpty(title)) {
            setTitle(title);
        }
        MxLog.info("H5Activity", url);
        // An empty url closes the screen before anything loads; onDestroy still destroys the web
        // view.
        if (StringUtil.isEmpty(url)) {
            WidgetUtil.showToast("网页地址为空");
            finish();
            return;
        }

        jsBridge = new JsBridge(this, webView);
        // The bridge keeps this screen on its activityStack, which is how the page's closeWebView
        // reaches it.
        jsBridge.activityStack.push(this);
        webView.setDefaultHandler(new DefaultHandler());
        // Fixed at 100% so the system font size doesn't rescale the page.
        webView.getSettings().setTextZoom(100);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String pageTitle) {
                super.onReceivedTitle(view, pageTitle);
                // The page's title is used only when no "title" extra was given, and an empty page
                // title never replaces it.
                if (StringUtil.isEmpty(title) && !StringUtil.isEmpty(pageTitle)) {
                    setTitle(pageTitle);
                }
            }
        });
        webView.loadUrl(url);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the page's history first.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Children go before destroy; errors while tearing down are only logged so closing
            // goes on.
            try {
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                MxLog.warn(null, e, "H5Activity destroy");
            }
        }
    }
}
