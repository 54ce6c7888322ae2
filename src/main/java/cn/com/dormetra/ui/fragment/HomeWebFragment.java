/*
 * Home tab web page whose address comes from the homeWebUrl string resource. Web view history,
 * cache and form data are cleared once per process, and only while this fragment is the main
 * activity's current fragment.
 */
package cn.com.dormetra.ui.fragment;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.AppMainActivity;

import com.telvilix.mhsdk.util.MxLog;

public class HomeWebFragment extends NewJusticeWebFragment {
    private static boolean cacheCleared;

    @Override
    public boolean isJsDebugEnabled() {
        return ((AppMainActivity)getActivity()).getCurrentFragment() instanceof HomeWebFragment;
    }

    @Override
    protected String getServerUrl() {
        return getResources().getString(R.string.homeWebUrl);
    }

    @Override
    public void onWebViewSetup() {
        if (!cacheCleared && this.isJsDebugEnabled()) {
            cacheCleared = true;
            MxLog.info(new Object[]{"HomeWebFragment hasClearCah"});
            this.webView.clearHistory();
            this.webView.clearCache(true);
            this.webView.clearFormData();
        }
    }
}
