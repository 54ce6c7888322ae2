/*
 * Lesson web page that takes its address from SelectAreaServerManager's web URL. It clears web
 * view history, cache and form data once per process, on the first setup made while it is the main
 * activity's current fragment. Its static flag is separate from HomeWebFragment's.
 */
package cn.com.dormetra.ui.fragment;

import cn.com.dormetra.ui.activity.AppMainActivity;
import cn.com.dormetra.util.SelectAreaServerManager;

import com.telvilix.mhsdk.util.MxLog;

public class LessonWebFragment extends NewJusticeWebFragment {
    private static boolean cacheCleared;

    @Override
    public boolean isJsDebugEnabled() {
        return ((AppMainActivity)getActivity()).getCurrentFragment() instanceof LessonWebFragment;
    }

    @Override
    protected String getServerUrl() {
        return SelectAreaServerManager.getInstance().getWebUrl();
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
