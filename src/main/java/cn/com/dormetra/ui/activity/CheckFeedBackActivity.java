/*
 * Opens a WebView showing the feedback web page, sending the current authorization value as an
 * Authorization request header. JavaScript is enabled and may open new windows, and plain
 * WebViewClient and WebChromeClient instances are attached. The page address is built from the
 * current main host plus the feedbackWeb path, and a fixed test address replaces it when
 * MHServerHosts reports a non-public environment.
 */
package cn.com.dormetra.ui.activity;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.login.AuthorizationInfo;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class CheckFeedBackActivity extends BaseActivity {

    private WebView webView;

    @Override
    public int getResID() {
        return R.layout.activity_check_feedback;
    }

    @Override
    public void initLayout() {
        // The authorization is refreshed first because its value is needed for the request header
        // below.
        AuthorizationInfo authorizationInfo = AuthorizationInfo.refresh(null);
        webView =(WebView) findViewById(R.id.webview_check_feedback);
        webView.getSettings().setJavaScriptEnabled(true);
        //设置可以打开js新窗口
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        //设置允许打开多窗口
        webView.getSettings().setSupportMultipleWindows(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        Map<String,String> extraHeaders = new HashMap<String,String>();
        // The header travels only with this first loadUrl request.
        extraHeaders.put("Authorization",authorizationInfo.getAuthorization());
        //设置默认服务器地址
        String searchHost = "http://"+ MHServerHosts.getCurrentHosts().getMainHost() + "/" + "feedbackWeb";
        //设置使用测试地址
        if(!MHServerHosts.isPublic()){
            // This overrides the address built from the current hosts whenever isPublic() is
            // false.
            searchHost = "http://203.0.113.10:9999/feedbackWeb";
        }
        webView.loadUrl(searchHost,extraHeaders);
    }
}
