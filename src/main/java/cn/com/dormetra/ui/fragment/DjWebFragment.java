/*
 * Loads the URL from the djWebUrl string resource. The first time the web view is set up while
 * this fragment is the host's current fragment, it clears the web view's history, cache and form
 * data.
 */
package cn.com.dormetra.ui.fragment;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.AppMainActivity;

import com.telvilix.mhsdk.util.MxLog;

public class DjWebFragment extends NewJusticeWebFragment {
    /**
     * Static, so the clearing runs at most once per process, not once per fragment instance.
     */
    private static boolean cacheCleared=false;
    @Override
    public boolean isJsDebugEnabled() {
        return ((AppMainActivity)getActivity()).getCurrentFragment() instanceof DjWebFragment;
    }

    @Override
    protected String getServerUrl(){
        return  getResources().getString(R.string.djWebUrl);
    }


    @Override
    public void onWebViewSetup() {
        if (!cacheCleared && isJsDebugEnabled()){
            cacheCleared=true;
            MxLog.info("DjWebFragment hasClearCah");
            webView.clearHistory();
            webView.clearCache(true);
            webView.clearFormData();
        }
    }
}
