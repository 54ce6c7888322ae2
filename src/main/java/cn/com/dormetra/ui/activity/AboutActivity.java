/*
 * Builds the About screen. initLayout binds the views, picks the logo and app name for the build
 * flavor, and fills the version area through refreshVersionInfo. setListener wires hidden
 * gestures. Every fifth logo tap toggles internal-version mode, and the fifteenth also copies the
 * user database to the cache directory. In internal mode, the tenth version tap shows the latest
 * log. Eight taps within two seconds on a hidden area offer to switch the upgrade line.
 * refreshVersionInfo runs again after each toggle, so the labels, host text and SDK-log button
 * follow the saved preferences.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.LogUtil;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.APKUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.SelectAreaServerManager;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.TvAppMixUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.WindowBarUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.areaServer.RequestQueryAreaServer;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.zzhoujay.richtext.RichText;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.linphone.Config;
import org.linphone.LinphoneManager;
import org.linphone.MHLinphonePreference;

/**
 * "关于"Activity
 */
public class AboutActivity extends BaseActivity {

    private TextView versionView;
    private TextView gitInfoView;
    private TextView hostView;
    private TextView sdkVersionView;
    private Button sdkLogButton;
    private WebView logWebView;

    private ImageView logoView;
    private TextView copyrightView;
    private TextView descriptionView;
    private TextView nameView;
    private TextView allRightsView;
    /**
     * Never reset, so the modulo test in snapshotCallbacks fires on taps 5, 10, 15 and so on.
     */
    private int logoClickCount = 0;
    /**
     * Counted only while internal mode is on.
     */
    private int versionClickCount = 0;

    private ArrayList<Long> hiddenAreaClickTimes = new ArrayList<>();
    /**
     * Holds a timestamp for each hidden-area tap; onHiddenAreaClicked looks only at the last
     * eight.
     */
    private ArrayList<Long> areaClickTimes = new ArrayList<>();
    /**
     * Keeps a second switch dialog from opening while one is on screen.
     */
    boolean switchDialogShowing = false;

    @BindView(R.id.txt_privacy)
    TextView txtPrivacy;

    @Override
    public void initLayout() {
        super.initLayout();

        if (MHAppRuntimeInfo.isJiangxiEducationFlavor()){
            WindowBarUtil.setStatusBarColor(this, R.color.window_bar_color_red);
        }
        // Must run before txtPrivacy is used below; it fills that field through
        // AboutActivity_ViewBinding.
        ButterKnife.bind(this);

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("关于");
        }
        logoView = (ImageView) findViewById(R.id.iv_logo);
        versionView = (TextView) findViewById(R.id.tv_version);
        gitInfoView = (TextView) findViewById(R.id.tv_git_info);
        hostView = (TextView) findViewById(R.id.tv_host);
        sdkVersionView = (TextView) findViewById(R.id.tv_sdk_version);
        sdkLogButton = (Button) findViewById(R.id.open_sdklog_btn);
        logWebView = (WebView) findViewById(R.id.wv_log_content);
        logWebView.getSettings().setDefaultTextEncodingName("utf-8");
        copyrightView = (TextView) findViewById(R.id.txt_copyright);
        descriptionView = (TextView) findViewById(R.id.tv_description);
        nameView = (TextView) findViewById(R.id.tv_name);
        allRightsView = (TextView) findViewById(R.id.tv_all_rights);

        copyrightView.setText(SelectAreaServerManager.getInstance().getCopyright());
        descriptionView.setText(SelectAreaServerManager.getInstance().getSlogan());
        // Stays 0 for flavors not matched below, and for education builds other than Jiangxi.
        int resourceId = 0;

        if (MHAppRuntimeInfo.isSifaFlavor()
                && !MHAppRuntimeInfo.isLiantongSifaFlavor()) {//司法flavor
            resourceId = R.drawable.fragment_justice_logo;
        } else if (MHAppRuntimeInfo.isCommonEducationFlavor()) {//教育版
            if (MHAppRuntimeInfo.isJiangxiEducationFlavor()){
                resourceId = R.drawable.jiangxi_about_logo;
            }
            // Saved app info, when present, overrides the displayed app name for education builds.
            RequestQueryAreaServer.AppInfo info = SelectAreaServerManager.getInstance().getSavedAppInfo();
            // Education builds with no saved app info keep the default name; the rest of the page
            // is still set up.
            if (info != null) {
                nameView.setText(info.getAppName());
            }
        } else if (MHAppRuntimeInfo.isCommonDangjianFlavor()) {
            resourceId = R.drawable.dangjian_about;
        }
        // The pattern matches about_logo.jpg or about_logo.png; the backslash makes the dot
        // literal.
        SelectAreaServerManager.getInstance().setImageIfPresent(logoView, "about_logo\\.(jpg|png)", resourceId);
        RichText.fromHtml(getBaseContext().getResources().getString(com.telvilix.mhapp.R.string.txt_about_privacy))
                .urlClick(str -> false)
                .into(txtPrivacy);
        // Needs every view found above, so it has to follow the findViewById calls.
        refreshVersionInfo();

        //江西教育版本隐藏一些内容--------
        WidgetUtil.setVisibleOrGone(versionView,!MHAppRuntimeInfo.isJiangxiEducationFlavor());
        WidgetUtil.setVisibleOrGone(gitInfoView,!MHAppRuntimeInfo.isJiangxiEducationFlavor());
        WidgetUtil.setVisibleOrGone(allRightsView,!MHAppRuntimeInfo.isJiangxiEducationFlavor());
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Reread on each resume so the button label matches the stored SDK_LOG flag.
        String sdkLogText = MHLinphonePreference.getInstance().SDK_LOG.get() ? "关闭sdk详细日志" : "打开sdk详细日志";
        sdkLogButton.setText(sdkLogText);
    }

    @Override
    public int getResID() {
        return R.layout.activity_about;
    }

    @Override
    public void setListener(Activity target) {
        super.setListener(target);

        // Each listener delegates to a method below. setListener relies on initLayout having
        // already assigned these views.
        logoView.setOnClickListener(v -> snapshotCallbacks()
        );

        versionView.setOnClickListener(v -> navigateUp()
        );


        sdkLogButton.setOnClickListener(v -> showSdkLogDialog()
        );

        findViewById(R.id.view_hidden_right).setOnClickListener(v -> onHiddenAreaClicked()
        );
    }

    /**
     * 点击LogoView的逻辑（切换内部版本，导出Database文件）
     */
    protected void snapshotCallbacks(){
        logoClickCount++;
        // With the counter never reset, tap 5 turns internal mode on and tap 10 turns it off. Tap
        // 15 turns it on again and also triggers the database copy below.
        if (logoClickCount % 5 == 0) {//5次点击，切换内部版本开启/关闭状态
            SharePreferenceUtil.setInternalVersion(!SharePreferenceUtil.isInternalVersion());
            refreshVersionInfo();
            // Log level is reapplied because it depends on the internal-version flag just changed.
            LogUtil.applyLogLevel();
        }

        if (logoClickCount == 15) {
            String userDBPath = MHCore.getInstance().getPersistencePath();
            File dbFile = getDatabasePath(userDBPath);
            // The destination is the cache directory string joined directly with the persistence
            // path; no separator is added here.
            FileUtil.copyFile(dbFile.getAbsolutePath(), SundryUtil.getCacheDir(true) + userDBPath);
        }
    }

    /**
     * 点击VersionView的逻辑
     */
    protected void navigateUp(){
        if(SharePreferenceUtil.isInternalVersion()) {
            versionClickCount++;

            // Uses == rather than >=, so the log view opens once, on the tenth counted tap, and
            // later taps do nothing.
            if(versionClickCount == 10){
                logWebView.setVisibility(View.VISIBLE);
                // 20 * 1024 is passed as the read limit.
                logWebView.loadData(MxLog.readLatestLog(20 * 1024), "text/plain", "UTF-8");
            }
        }
    }

    /**
     * 显示sdk日志弹窗
     */
    protected void showSdkLogDialog(){
        String title = "sdk日志";
        // The prompt wording follows the current flag: it asks to turn off when enabled, and warns
        // about log growth when disabled.
        String message = MHLinphonePreference.getInstance().SDK_LOG.get() ? "是否关闭sdk日志详细打印" : "打开sdk日志后，日志文件会大量增加，是否确认打开";
        new MyAlertDialogBuilder(this)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {})
                .setPositiveButton(android.R.string.ok, (dialog, which) ->
                {
                    // Flips the flag, then reads it back so the button label reflects the new
                    // state.
                    MHLinphonePreference.getInstance().SDK_LOG.set(!MHLinphonePreference.getInstance().SDK_LOG.get());
                    String sdkLogText = MHLinphonePreference.getInstance().SDK_LOG.get()?"关闭sdk详细日志":"打开sdk详细日志";
                    sdkLogButton.setText(sdkLogText);
                })
                .show();
    }

    private void refreshVersionInfo(){
        APKUtil apkUtil = new APKUtil(this);
        String appversion = apkUtil.getVersionName();
        String appversionCode = String.valueOf(apkUtil.getPackageInfo().versionCode);
        appversion = appversion.replace("." + appversionCode, "");

        if(SharePreferenceUtil.isInternalVersion()){
            appversion += "." + appversionCode;
        }

        if(TvAppMixUtil.isDevEnvironment()){
            String environment = MHServerHosts.getCurrentEnvironment();
            // In a dev environment, the label of the current environment is appended in full-width
            // parentheses.
            appversion += String.format(Locale.getDefault(), "（%s环境）",
                    MHServerHosts.environmentLabel(environment));
        }

        if (MHAppPreference.getInstance().internalUpgrade.get()){
            appversion += "-（内部升级线）";
        }

        versionView.setText(appversion);

        String gitInfo = "Build信息：E4FDD6E3/04C7C3F0";

        gitInfoView.setText(gitInfo);

        String ip = "";
        // The host line is shown only in internal, dev or internal-upgrade mode; otherwise the
        // empty string clears it.
        if(SharePreferenceUtil.isInternalVersion() || TvAppMixUtil.isDevEnvironment() || MHAppPreference.getInstance().internalUpgrade.get()) {
            // A debug build shows https, otherwise http.
            String protocol = MHConstants.isDebug() ? "https://" : "http://";
            ip = protocol + MHServerHosts.getCurrentHosts().getMainHost();
            ip += " tls:" + Config.isEncrytSip();
        }
        hostView.setText(ip);

        // Outside internal mode, this view is left untouched.
        if (SharePreferenceUtil.isInternalVersion()) {
            String sdkVersion = LinphoneManager.getLc2().getVersion();
            sdkVersion = TextUtils.isEmpty(sdkVersion) ? "" : "sdk版本：" + sdkVersion;
            sdkVersionView.setText(sdkVersion);
        }

        // Hidden first, then shown only in internal mode, so each refresh resets the button to the
        // current mode.
        sdkLogButton.setVisibility(View.GONE);
        if(SharePreferenceUtil.isInternalVersion()) {
            sdkLogButton.setVisibility(View.VISIBLE);
        }

    }

    private void onHiddenAreaClicked(){
        areaClickTimes.add(System.currentTimeMillis());
        int count = areaClickTimes.size();

        // Fewer than eight taps so far, or a dialog already open, ends the check early.
        if(count < 8 || switchDialogShowing){
            return;
        }

        // Sliding window over the last eight taps, counting the one just recorded. Taps at 0, 200
        // and so on up to 1400 ms give fromTick 0 and a duration of 1400, which is under 2000, so
        // the dialog opens.
        long fromTick = areaClickTimes.get(count - 8);
        long toTick = System.currentTimeMillis();
        long duration = toTick - fromTick;

        if(duration < 2000){
            // 2秒内连续点击8次，切换升级路线
            boolean isInternal = MHAppPreference.getInstance().internalUpgrade.get();
            String sAppVersion = isInternal ? "【内部】" : "【发布】";//当前的版本线
            String RsAppVersion = isInternal ? "【发布】" : "【内部】";//要切换的版本的内容
            new MyAlertDialogBuilder(AboutActivity.this)
                    .setTitle("切换升级路线")
                    .setMessage(String.format("当前为%s版本升级路线，您想切换为%s版本升级路线吗？",sAppVersion, RsAppVersion))
                    .setCancelable(false)
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> switchDialogShowing = false
                    )
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                        switchDialogShowing = false;
                        MHAppPreference.getInstance().internalUpgrade.set(!isInternal);
                        refreshVersionInfo();//刷新页面
                    })
                    .show();
            // Set after show. Because the dialog is not cancelable, only its two buttons can clear
            // this flag again.
            switchDialogShowing = true;
        }

    }

}
