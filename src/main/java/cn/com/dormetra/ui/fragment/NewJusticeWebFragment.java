/*
 * Hosts a web page in a BridgeWebView with a JavaScript bridge, and lets the page pick images from
 * the device. initWebView uses the stored web URL preference if it is non-empty and the server URL
 * otherwise, shares that URL with JsBridge, builds a new bridge and loads the page. setActive
 * repeats this on every activation and stops the bridge timer on deactivation. File chooser
 * requests from the page are stored as callbacks and answered in onActivityResult under request
 * code 10000. Back presses step back through page history first, and reloadPage limits reloads to
 * one per second except in one flavor.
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
import cn.com.dormetra.ui.activity.AppMainActivity;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.SelectAreaServerManager;
import cn.com.dormetra.util.WidgetUtil;
import cn.github.lzyzsd.jsbridge.BridgeWebView;
import cn.github.lzyzsd.jsbridge.DefaultHandler;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class NewJusticeWebFragment extends AppMainActivity.MainFragment {
    BridgeWebView webView;
    EditText urlEditText;
    Button okButton;
    /**
     * Initial value only; initWebView replaces it before any page is loaded.
     */
    protected String currentUrl = "https://web.example/h5/";


    /**
     * Elapsed-realtime milliseconds of the last accepted reload; 0 means no reload has happened
     * yet.
     */
    protected long lastReloadTime = 0;

    /**
     * Holds the single-URI callback from the older openFileChooser forms, while filePathCallbacks
     * holds the array form from onShowFileChooser; each is cleared after it is answered.
     */
    protected ValueCallback<Uri> filePathCallback;
    protected ValueCallback<Uri[]> filePathCallbacks;
    JsBridge jsBridge;


    @Override
    public void initView(View rootView) {
        webView = (BridgeWebView) rootView.findViewById(R.id.webView_first);
        urlEditText = (EditText) rootView.findViewById(R.id.webView_url);
        // The URL box and its button start hidden, so the load action below is reachable only if
        // they are shown.
        urlEditText.setVisibility(View.GONE);
        okButton = (Button) rootView.findViewById(R.id.button_ok);
        okButton.setVisibility(View.GONE);
        // Needs webView to have been found first, since it configures and loads it.
        initWebView();
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Loads the typed text as the URL; an empty box only shows a toast.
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

    protected String getServerUrl() {
        return SelectAreaServerManager.getInstance().getWebUrl();
    }

    public void initWebView() {
        currentUrl = getServerUrl();

        // A non-empty stored web URL overrides the server's URL.
        if (!StringUtil.isEmpty(MHAppPreference.getInstance().webUrl.get())) {
            currentUrl = MHAppPreference.getInstance().webUrl.get();//设置网页
        }

        MxLog.debug(new Object[]{"JusticeWebFragment WebUrl", currentUrl});

        // Static base URL, set before the bridge is built.
        JsBridge.baseUrl = currentUrl;
        // Without an activity no bridge is built, which is why onDestroy and setActive check it
        // for null.
        if (getActivity() != null) {
            jsBridge = new JsBridge(getActivity(), webView, isJsDebugEnabled());
        }
        webView.setDefaultHandler(new DefaultHandler());

        // Pins text zoom at 100 percent regardless of the system font scale.
        webView.getSettings().setTextZoom(100);

        // Hook for subclasses, called after the settings are applied and before the first load.
        onWebViewSetup();

        webView.loadUrl(currentUrl);
        // Every chooser entry point stores its callback and opens the same image picker;
        // onShowFileChooser returns true to tell the WebView the callback will be answered.
        webView.setWebChromeClient(new WebChromeClient() {
            public void openFileChooser(ValueCallback<Uri> filePathCallback) {
                NewJusticeWebFragment.this.filePathCallback = filePathCallback;
                System.err.println("in open file chooser2.1");
                openImageChooser();
            }



            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                NewJusticeWebFragment.this.filePathCallback = valueCallback;
                System.err.println("in open file chooser3.1");
                openImageChooser();
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                NewJusticeWebFragment.this.filePathCallback = valueCallback;
                System.err.println("in open file chooser4.1");
                openImageChooser();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallbacks, FileChooserParams fileChooserParams) {
                NewJusticeWebFragment.this.filePathCallbacks = filePathCallbacks;
                System.err.println("in open file chooser5.1");
                openImageChooser();
                return true;
            }
        });
    }

    public void onWebViewSetup() {

    }

    /**
     * Its result is passed as the third JsBridge argument; this class returns false and subclasses
     * can override it.
     */
    public boolean isJsDebugEnabled() {
        return false;
    }


    @Override
    public int getLayoutId() {
        return R.layout.fragment_justiceweb;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tears down only if initView ran: the bridge timer stops before the WebView is destroyed,
        // and errors from destroy are printed, not thrown.
        if (webView != null) {
            if (jsBridge != null) {
                jsBridge.stopTimer();
            }
            jsBridge = null;
            try {
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void openImageChooser() {
        Intent i = new Intent("android.intent.action.GET_CONTENT");
        i.addCategory("android.intent.category.OPENABLE");
        // Limits the picker to images; the choice returns through onActivityResult with code
        // 10000.
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), 10000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 10000) {
            if (filePathCallback == null && filePathCallbacks == null)
                return;
            // A cancelled pick or a missing intent gives null, and null is still delivered to the
            // callback.
            Uri result = intent != null && resultCode == Activity.RESULT_OK ? intent.getData() : null;
            // The array callback takes priority when both callbacks are set.
            if (filePathCallbacks != null) {
                onFileChooserResult(requestCode, resultCode, intent);
            } else if (filePathCallback != null) {
                filePathCallback.onReceiveValue(result);
                filePathCallback = null;
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onFileChooserResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != 10000 || filePathCallbacks == null) {
            return;
        }
        Uri[] results = null;

        // Check that the response is a good one
        if (resultCode == Activity.RESULT_OK && data != null) {
            String dataString = data.getDataString();
            ClipData clipData = data.getClipData();

            // A ClipData gives one URI per item, so three picked images give an array of three; a
            // data string, when present, replaces that array with a single URI.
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

        // results stays null on cancel, and the callback is cleared so each request is answered
        // once.
        filePathCallbacks.onReceiveValue(results);
        filePathCallbacks = null;
    }
    @Override
    protected void setActive(boolean isActive) {
        super.setActive(isActive);
        if (isActive) {
            // Each activation reloads from the current URL choice, so a changed preference takes
            // effect the next time the tab is shown.
            initWebView();
        } else {
            if (jsBridge != null) {
                jsBridge.stopTimer();
            }
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //点击的是返回键&&可以回退
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onActivityViewCreated(Activity activity, View view) {

    }
    public void reloadPage() {
        // In this flavor every call reloads, with no time limit.
        if (MHAppRuntimeInfo.isJiangxiEducationFlavor()) {
            if (webView != null) {
                webView.reload();
            }
            return;
        }
        // Elsewhere, a call within 1000 ms of the last accepted reload is ignored: with
        // lastReloadTime 5000, a call at 5600 does nothing and a call at 6000 reloads.
        if (lastReloadTime == 0 || (SystemClock.elapsedRealtime() - lastReloadTime >= 1000)) {
            lastReloadTime = SystemClock.elapsedRealtime();
            if (webView != null) {
                webView.reload();
            }
        }
    }


}
