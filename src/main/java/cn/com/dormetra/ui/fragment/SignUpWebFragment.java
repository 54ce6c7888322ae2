/*
 * Web fragment that loads the sign-up URL from string resources with zooming disabled. The first
 * time it is set up while it is the host's current fragment, it clears the web view's history,
 * cache and form data.
 */
package cn.com.dormetra.ui.fragment;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.AppMainActivity;

import com.telvilix.mhsdk.util.MxLog;

public class SignUpWebFragment extends NewJusticeWebFragment {

    /**
     * Static, so the clearing happens at most once per process, across all instances.
     */
    private static boolean hasClearedCache = false;

    @Override
    public boolean isJsDebugEnabled() {
        // Requires the host activity to be an AppMainActivity; the result is true only while this
        // fragment type is the current one.
        return ((AppMainActivity)getActivity()).getCurrentFragment() instanceof SignUpWebFragment;
    }


    @Override
    protected String getServerUrl() {
        return getResources().getString(R.string.signUpWebUrl);
    }

    @Override
    public void initWebView() {
        super.initWebView();
        if(webView != null){
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setDisplayZoomControls(false);
        }
    }

    @Override
    public void onWebViewSetup() {
        if(!hasClearedCache && isJsDebugEnabled()) {
            hasClearedCache = true;
            MxLog.debug("HomeWebFragment hasClearCah");
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearFormData();
        }
    }

}
