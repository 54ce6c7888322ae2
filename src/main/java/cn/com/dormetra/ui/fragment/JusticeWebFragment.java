/*
 * Hosts a bridged web view on the main screen that loads the area web portal and lets its pages
 * pick images from the device. initWebView chooses the URL, with a non-empty webUrl preference
 * overriding SelectAreaServerManager, and hands it to JsBridge before loading it. It also installs
 * a chrome client that stores the page's file callback and opens a system image chooser.
 * onActivityResult then delivers the picked URI, or null, to whichever callback is waiting and
 * clears it. The back key walks web history before leaving, and reloadWebView throttles reloads to
 * one per second.
 */
package cn.com.dormetra.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.dormetra.js.JsBridge;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.SelectAreaServerManager;
import cn.com.dormetra.util.WidgetUtil;
import cn.github.lzyzsd.jsbridge.BridgeWebView;
import cn.github.lzyzsd.jsbridge.DefaultHandler;

import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class JusticeWebFragment extends MainActivity.MainFragment {

    BridgeWebView webView;
    EditText urlEditText;
    Button okButton;
    /**
     * Only an initial value; initWebView always replaces it before loading.
     */
    private String homeUrl = "https://portal.example/h5/";

    @Override
    public int getLayoutId() {
        return R.layout.fragment_justiceweb;
    }


    @Override
    public void initView(View rootView) {

        webView = (BridgeWebView) rootView.findViewById(R.id.webView_first);
        urlEditText = (EditText) rootView.findViewById(R.id.webView_url);
        // The manual URL field and the OK button are hidden, so the load-typed-URL handler below
        // only runs if they are made visible.
        urlEditText.setVisibility(View.GONE);
        okButton = (Button) rootView.findViewById(R.id.button_ok);
        okButton.setVisibility(View.GONE);
        initWebView();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(urlEditText.getText().toString())) {
                    webView.loadUrl(urlEditText.getText().toString());
                } else {
                    WidgetUtil.showToast("url为空");
                }
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        menu.setGroupVisible(R.menu.main_activity, false);
    }

    /**
     * Static, so history, cache and form data are cleared only by the first instance set up in the
     * process.
     */
    private static boolean cacheCleared;

    private void initWebView() {
        homeUrl = SelectAreaServerManager.getInstance().getWebUrl();
        if (!StringUtil.isEmpty(MHAppPreference.getInstance().webUrl.get())) {
            homeUrl = MHAppPreference.getInstance().webUrl.get();
        }
        MxLog.info(new Object[]{"JusticeWebFragment WebUrl", homeUrl});
        // JsBridge.baseUrl is static and is set before the bridge is built; the bridge is only
        // created while the fragment is attached to an activity.
        JsBridge.baseUrl = homeUrl;
        if (getActivity() != null) {
            new JsBridge(getActivity(), webView);
        }
        webView.setDefaultHandler(new DefaultHandler());
        webView.getSettings().setTextZoom(100);
        if (!cacheCleared) {
            MxLog.info(new Object[]{"hasClearCah"});
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearFormData();
            cacheCleared = true;
        }
        webView.loadUrl(homeUrl);
        webView.setWebChromeClient(new WebChromeClient() {

            // The openFileChooser overloads take a single-URI callback and onShowFileChooser takes
            // an array callback. Each stores its callback in the matching field and opens the same
            // image chooser.
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                filePathCallback = valueCallback;
                System.err.println("in open file chooser2.1");
                openImageChooser();
            }

            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                filePathCallback = valueCallback;
                System.err.println("in open file chooser3.1");
                openImageChooser();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                filePathCallback = valueCallback;
                System.err.println("in open file chooser4.1");
                openImageChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback, FileChooserParams fileChooserParams) {
                filePathCallbacks = valueCallback;
                System.err.println("in open file chooser5.1");
                openImageChooser();
                // Returning true tells the web view that the app will answer through
                // filePathCallbacks.
                return true;
            }

        });
    }

    private static final int INPUT_FILE_REQUEST_CODE = 10000;
    private ValueCallback<Uri> filePathCallback;
    private ValueCallback<Uri[]> filePathCallbacks;

    private void openImageChooser() {
        Intent takePictureIntent = new Intent(Intent.ACTION_GET_CONTENT);
        takePictureIntent.addCategory(Intent.CATEGORY_OPENABLE);
        takePictureIntent.setType("image/*");
        Intent chooserIntent = Intent.createChooser(takePictureIntent, "Image Chooser");
        startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Other request codes, and results with no waiting callback, are ignored.
        if (requestCode != INPUT_FILE_REQUEST_CODE || (filePathCallback == null && filePathCallbacks == null)) {
            return;
        }

        // A cancelled pick or a missing intent yields null, which is still delivered to the
        // single-URI callback.
        Uri result = intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
        // The array callback takes precedence when both are set.
        if(filePathCallbacks != null) {
            handleFileChooserResult( requestCode,  resultCode,  intent);
        } else if(filePathCallback != null) {
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void handleFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == INPUT_FILE_REQUEST_CODE && filePathCallbacks != null) {
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                ClipData clipData = data.getClipData();
                // Multiple picks arrive as ClipData. If the intent also carries a data string,
                // that single URI replaces the ClipData list, so a two-item clip plus a data
                // string yields one URI.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            // Results stay null on a cancel or missing data; the callback is cleared after one use
            // so the next chooser starts fresh.
            filePathCallbacks.onReceiveValue(results);
            filePathCallbacks = null;
        }
    }

    @Override
    public void initListeners(Activity parent, View rootView) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back navigates the web history first and falls through to the base handling only when
        // there is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private long lastReloadTime = 0;

    public void reloadWebView() {
        // Zero means never reloaded. Example: after a reload at 5000 ms elapsed time, a call at
        // 5600 ms is ignored, and a call at 6000 ms reloads and stores 6000.
        if (lastReloadTime == 0 || SystemClock.elapsedRealtime() - lastReloadTime >= 1000) {
            lastReloadTime = SystemClock.elapsedRealtime();
            if (webView != null) {
                webView.reload();
            }
        }
    }
}
