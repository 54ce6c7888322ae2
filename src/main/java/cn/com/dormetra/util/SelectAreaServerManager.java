/*
 * Keeps track of which area server the app uses. It queries area organisation levels and the
 * app/server entries under an area over HTTP, and caches each reply in memory under its parent DN.
 * It stores the chosen channel type, area path and app info as JSON in its own preference store,
 * and most getters read that saved app info back, falling back to bundled string resources when a
 * value is empty. checkServerInfoUpdate re-queries the deepest saved area; when the first returned
 * app differs, it may download and unzip a resource package, then a dialog saves the new info and
 * restarts the app. The singleton's constructor moves selections left in older builtin-area
 * preferences into this store.
 */
package cn.com.dormetra.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import cn.com.dormetra.phonecall.R;

import com.google.common.base.Function;
import com.google.gson.reflect.TypeToken;
import com.telvilix.mhsdk.areaServer.RequestQueryAreaOrganization;
import com.telvilix.mhsdk.areaServer.RequestQueryAreaOrganization.AreaOU;
import com.telvilix.mhsdk.areaServer.RequestQueryAreaServer;
import com.telvilix.mhsdk.areaServer.RequestQueryAreaServer.AppInfo;
import com.telvilix.mhsdk.common.RequestDownloadFile;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHPreference;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.EnumMapUtil;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.LruCacheManager;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.Types.Ignored;
import com.telvilix.mhsdk.util.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Assert;

public class SelectAreaServerManager {
    /**
     * Lazily created singleton. getInstance is synchronized so that two first calls cannot build
     * two instances, each with its own caches; construction runs loadBuiltinAreas, so the first
     * call may read preferences and an asset file.
     */
    private static SelectAreaServerManager instance;

    public static synchronized SelectAreaServerManager getInstance() {
        if (instance == null) {
            instance = new SelectAreaServerManager();
        }
        return instance;
    }

    /**
     * The level-indexed OU names used only by ChannelType.EDUCATION, which wraps this map as
     * unmodifiable; the keys 0 to 4 are the values that getOuName(level) looks up.
     */
    private static Map<Integer, String> eduServerCodes = new HashMap<Integer, String>() {
        {
            put(0, "EDU4MX");
            put(1, "EDU4MR");
            put(2, "EDU4ZKRX");
            put(3, "EDU4TIANYI");
            put(4,"EDU4UCLOUD");
        }
    };

    /**
     * For code "X" this returns "ou=86,ou=X"; a null code takes the channel_dn_ou string resource
     * instead, and loadBuiltinAreas uses that null form as the cache key for the top-level area
     * list.
     */
    public static String buildChannelDn(@Nullable String code) {
        return "ou=86," + "ou=" + (code == null ? MHAppRuntimeInfo.getResources().getString(R.string.channel_dn_ou) : code);
    }

    private SelectAreaServerManager() {
        loadBuiltinAreas();
    }

    public void loadAreaOrganizations(final String parentDn,
                                      final MHOperationCallback<List<AreaOU>, Ignored> cb) {
        // Asynchronous: the reply is cached under parentDn only when both rsp and rsp.data are
        // non-null, and rsp.data.areas is cached and passed on as is, even if null. Every failure
        // reaches cb as -1, so the HTTP code is lost, and a null cb is allowed.
        RequestQueryAreaOrganization req = new RequestQueryAreaOrganization(parentDn, new HttpCallback1<RequestQueryAreaOrganization.SuccessRsp>() {
            @Override
            protected void onSuccess(@Nullable RequestQueryAreaOrganization.SuccessRsp rsp) {
                super.onSuccess(rsp);
                if (rsp != null && rsp.data != null) {
                    areaOuCache.put(parentDn, rsp.data.areas);
                }
                if (cb != null) {
                    if (rsp != null && rsp.data != null) {
                        cb.onSuccess(rsp.data.areas);
                    } else {
                        cb.onFailure(-1, null);
                    }
                }
            }

            @Override
            protected void onFailure(int code) {
                super.onFailure(code);
                if (cb != null) {
                    cb.onFailure(-1, null);
                }
            }
        });
        MHRequestExecutor.execute(req);
    }

    /**
     * Both caches are keyed by parent DN and filled from HTTP callbacks and from loadBuiltinAreas.
     * They are never cleared; a later successful reply replaces the earlier entry.
     */
    private final HashMap<String, List<AreaOU>> areaOuCache = new HashMap<>();
    private final HashMap<String, List<AppInfo>> appInfoCache = new HashMap<>();

    /**
     * firstCache为true时先尝试从缓存拿数据
     */
    void loadAreaServers(final String parentDn, final ChannelType channelType, boolean firstCache, final MHOperationCallback<List<AppInfo>, Ignored> cb) {
        // The request is built from parentDn alone. With firstCache set, a cached list plus a
        // non-null cb means the callback runs synchronously and no request is sent; otherwise the
        // code falls through to the network.
        MxLog.debug(parentDn, channelType);
        if (firstCache) {
            List<AppInfo> appInfos = appInfoCache.get(parentDn);
            if (appInfos != null && cb != null) {
                cb.onSuccess(appInfos);
                return;
            }
        }

        // Same flow as loadAreaOrganizations: cache the reply only when rsp.data is present,
        // report any failure as -1.
        RequestQueryAreaServer req = new RequestQueryAreaServer(parentDn, null,
                new HttpCallback1<RequestQueryAreaServer.SuccessRsp>() {
                    @Override
                    protected void onSuccess(@Nullable RequestQueryAreaServer.SuccessRsp rsp) {
                        super.onSuccess(rsp);
                        if (rsp != null && rsp.data != null) {
                            appInfoCache.put(parentDn, rsp.data.apps);
                        }
                        if (cb != null) {
                            if (rsp != null && rsp.data != null) {
                                cb.onSuccess(rsp.data.apps);
                            } else {
                                cb.onFailure(-1, null);
                            }
                        }
                    }

                    @Override
                    protected void onFailure(int code) {
                        super.onFailure(code);
                        if (cb != null) {
                            cb.onFailure(-1, null);
                        }
                    }
                });
        MHRequestExecutor.execute(req);

    }

    /**
     * 检测服务器信息更新，如有更新则下载res包，并在提示框回调中保存新信息后重启应用
     */
    public void checkServerInfoUpdate(Activity cx) {
        // Nothing is checked until an app has been saved.
        final AppInfo appInfoSaved = getSavedAppInfo();
        if (appInfoSaved == null) {
            return;
        }
        final List<AreaOU> areaList = getSavedAreaOus();
        // With no usable saved area path, the saved path and app info are both cleared and the
        // channel type stays, so the next getSavedAppInfo returns null.
        if (areaList.isEmpty()) {
            Preference.getInstance().selectedAreaList.remove();
            Preference.getInstance().selectedAreaAppInfo.remove();
        } else {
            // The deepest level is the last element. For a saved [province, city], the servers
            // under city's DN are queried with firstCache false, so the comparison always uses
            // fresh server data rather than the in-memory copy.
            final AreaOU selectAreaLevel2 = areaList.get(areaList.size() - 1);
            final SelectAreaServerManager.ChannelType type = getChannelType();

            loadAreaServers(selectAreaLevel2.getDn(), type, false, new MHOperationCallback<List<AppInfo>, Ignored>() {
                @Override
                public void onSuccess(@Nullable List<AppInfo> appInfos) {
                    // Only the first app of the deepest saved area is compared; a null or empty
                    // list returns without any update.
                    final AppInfo appInfo = appInfos == null || appInfos.isEmpty() ? null : appInfos.get(0);
                    if (appInfo == null) {
                        return;
                    }

                    // The saved and fetched app infos are compared as Gson JSON strings, so a
                    // difference in any serialised field counts as an update; identical strings
                    // end the check with nothing shown.
                    String newAppInfoJson = GsonUtil.toJson2(appInfoSaved);
                    String oldAppInfoJson = GsonUtil.toJson2(appInfo);
                    if (newAppInfoJson.equals(oldAppInfoJson)) { // 与之前信息比对，不同则进行信息更新
                        return;
                    }
                    // A resource package is fetched only when serverInfo carries a non-empty URL;
                    // otherwise the dialog appears at once.
                    final String resPackageUrl = appInfo.getServerInfo() == null ? null : appInfo.getServerInfo().resPackageUrl;
                    final String resPackageMd5 = appInfo.getServerInfo() == null ? null : appInfo.getServerInfo().resPackageMd5;
                    if (StringUtil.isEmpty(resPackageUrl)) {
                        showUpdateDialog(appInfo);
                        return;
                    }
                    SelectAreaServerManager.getInstance().downloadResPackage(resPackageUrl, resPackageMd5, new MHOperationCallback.SimpleCallback() {
                        @Override
                        protected void onSuccess() {
                            showUpdateDialog(appInfo);
                        }

                        @Override
                        protected void onFailure(int code) {
                            // A failed download or MD5 mismatch only logs, so the saved info is
                            // unchanged and the same update is detected on the next check.
                            MxLog.warn(code);
                        }
                    });
                }

                @Override
                public void onFailure(int i1, @Nullable Ignored ignored) {
                    MxLog.warn(i1);
                }

                // The click handler saves the current channel type, the unchanged saved area path
                // and the newly fetched app info, and only then restarts, so the restarted process
                // reads the new selection.
                private void showUpdateDialog(AppInfo appInfo) {
                    DialogUtil.showMxMessageDialogAsync(cx, "提示", "服务器信息有更新，应用即将重启", new MxDialog.onClickListenerWithCheck() {
                        @Override
                        protected void onClickWithCheck(DialogInterface dialog, int which, boolean checked) {
                            SelectAreaServerManager.getInstance().saveSelection(type, areaList.toArray(new AreaOU[0]), appInfo);
                            AppUtil.restartApp();
                        }
                    });
                }
            });
        }
    }

    @Nullable
    public List<AreaOU> getCachedAreaOus(String parentDn) {
        // Returns the live cached list, or null if that DN was never loaded.
        return areaOuCache.get(parentDn);
    }

    @Nullable
    public List<AppInfo> getCachedAppInfos(String parentDn) {
        // Returns the live cached list, or null if that DN was never loaded.
        return appInfoCache.get(parentDn);
    }

    public void saveSelection(@Nullable ChannelType channelType, @Nullable AreaOU[] areaOus, @Nullable AppInfo appInfo) {
        // A null argument stores null for that item. All three items are set first and committed
        // together at the end; areaOus is written as a JSON array, which getSavedAreaOus reads
        // back.
        MxLog.debug(channelType);
        MxLog.debug(Arrays.deepToString(areaOus));
        MxLog.debug(appInfo);
        Preference.getInstance().selectedChannelType.set(channelType == null ? null : channelType.toString());
        Preference.getInstance().selectedAreaList.set(areaOus == null ? null : GsonUtil.toJson2(areaOus));
        Preference.getInstance().selectedAreaAppInfo.set(appInfo == null ? null : GsonUtil.toJson2(appInfo));
        Preference.getInstance().commit();
    }

    /**
     * 获取当前产品的渠道
     */
    public String getProductChannel() {
        // If the saved server info has a non-empty product channel that value is used, otherwise
        // the bundled product_channel string.
        AppInfo appInfo = getSavedAppInfo();
        if (appInfo != null && appInfo.getServerInfo() != null) {
            String productChannel = appInfo.getServerInfo().getProductChannel();
            if (!StringUtil.isEmpty(productChannel)) {
                return productChannel;
            }
        }
        return MHAppRuntimeInfo.getResources().getString(R.string.product_channel);
    }

    @NonNull
    public ChannelType getChannelType() {
        // Uses the saved name, else the runtime's channel type. valueOf needs an exact constant
        // name, which matches the toString that saveSelection stores; a null or unknown name
        // throws, and the code falls back to CONFERENCE.
        String channelTypeStr = Preference.getInstance().selectedChannelType.get();
        if (StringUtil.isEmpty(channelTypeStr)) {
            channelTypeStr = MHAppRuntimeInfo.getChannelType();
        }
        try {
            return ChannelType.valueOf(channelTypeStr);
        } catch (Exception e) {
            MxLog.info(null, e);
            return ChannelType.CONFERENCE;
        }
    }

    /**
     * 获取当前选择的areaOu
     */
    @NonNull
    public List<AreaOU> getSavedAreaOus() {
        // Returns an empty list when there is no JSON, the parse yields null, the list is empty,
        // or its first element is null. Otherwise each null entry is removed, one per loop pass,
        // until none is left: [A, null, B] becomes [A, B], while [null, A] gives an empty list.
        String jsonString = Preference.getInstance().selectedAreaList.get();
        List<AreaOU> areaOUList = jsonString == null ? null :
                GsonUtil.fromJson2(jsonString, new TypeToken<List<AreaOU>>() {
                }.getType());
        if (areaOUList == null || areaOUList.isEmpty() || areaOUList.get(0) == null) {
            return Collections.emptyList();
        }
        while (areaOUList.remove(null)) ;
        return areaOUList;
    }

    @Nullable
    public String getLastAreaOuCode() {
        // Returns the DN of the deepest saved area, or null when no path is saved.
        List<AreaOU> poll = this.getSavedAreaOus();
        return poll.isEmpty() ? null : (poll.get(poll.size() - 1)) == null ? null : (poll.get(poll.size() - 1)).getDn();
    }

    /**
     * 获取当前选择的app包
     */
    public AppInfo getSavedAppInfo() {
        // The preference is parsed again on every call, and each getter below calls this, so no
        // parsed copy is kept; an empty or missing value gives null.
        String jsonString = Preference.getInstance().selectedAreaAppInfo.get();
        if (StringUtil.isEmpty(jsonString)) {
            return null;
        }
        return GsonUtil.fromJson3(jsonString, AppInfo.class);

    }

    public String getSavedAppKey() {
        AppInfo appInfo = getSavedAppInfo();
        // The saved app's DN serves as its key; setSplashImage matches against it.
        return appInfo == null ? null : appInfo.getDn();
    }


    @NonNull
    public String getAreaOuName(int level) {
        // Level 0 joins getName2 of all levels with no separator. A positive level counts from the
        // top starting at 1, and a negative one counts back from the end. For [P, C, D]: 1 gives
        // P, -1 gives D, -3 gives P, and 4 or -4 is out of range, so the exception gives "".
        List<AreaOU> poll = this.getSavedAreaOus();
        if (level == 0) {
            StringBuilder toString = new StringBuilder();
            for (AreaOU ou : poll) {
                String name = ou.getName2();
                toString.append(name);
            }
            return toString.toString();
        }
        try {
            // 负数表示从末尾倒数的层级
            return level < 0 ? poll.get(poll.size() + level).getName2() :
                    poll.get(level - 1).getName2();
        } catch (Exception e) {
            return "";
        }
    }

    @Nullable
    public String getLastAreaOuLabel() {
        // Returns the code, not the DN, of the deepest saved area, or null when none is saved.
        List<AreaOU> poll = this.getSavedAreaOus();
        return poll.isEmpty() ? null : (poll.get(poll.size() - 1)).getCode();
    }

    public String getWxId() {
        // The getters from here on follow one pattern: take the server value when the saved app
        // info and its server info exist and the value is non-empty, else the bundled string
        // resource.
        AppInfo appInfo = getSavedAppInfo();
        if (appInfo != null && appInfo.getServerInfo() != null) {
            String wx_id = appInfo.getServerInfo().wx_id;
            if (!StringUtil.isEmpty(wx_id)) {
                return wx_id;
            }
        }
        return MHAppRuntimeInfo.getResources().getString(R.string.wx_id);
    }

    public String getWxValue() {
        AppInfo appInfo = getSavedAppInfo();
        if (appInfo != null && appInfo.getServerInfo() != null) {
            String wx_value = appInfo.getServerInfo().wx_value;
            if (!StringUtil.isEmpty(wx_value)) {
                return wx_value;
            }
        }
        return MHAppRuntimeInfo.getResources().getString(R.string.wx_value);
    }

    public String getQrAppUrl() {
        AppInfo appInfo = getSavedAppInfo();
        if (appInfo != null && appInfo.getServerInfo() != null) {
            String qrAppUrl = appInfo.getServerInfo().QR_APP_URL;
            if (!StringUtil.isEmpty(qrAppUrl)) {
                return qrAppUrl;
            }
        }
        // The fallback here comes from a different R class than the other getters use.
        return MHAppRuntimeInfo.getResources().getString(com.telvilix.mhapp.R.string.QR_APP_URL);
    }

    public String getImKey() {
        AppInfo appInfo = getSavedAppInfo();
        // Unlike the other getters, this one does not need server info, because the IM app id is
        // read straight from AppInfo.
        if (appInfo != null) {
            String localKey = appInfo.getImAppId();
            if (!StringUtil.isEmpty(localKey)) { //判断appInfo.im_appkey 为null 或空 ，返回 本地 KEY
                return localKey;
            }
        }
        return MHAppRuntimeInfo.getResources().getString(R.string.im_key);
    }

    public String getCallLogTabTitle() {
        AppInfo appInfo = getSavedAppInfo();
        if (appInfo != null && appInfo.getServerInfo() != null) {
            String tabTitleCalllog = appInfo.getServerInfo().tabTitleCalllog;
            if (!StringUtil.isEmpty(tabTitleCalllog)) {
                return tabTitleCalllog;
            }
        }
        return MHAppRuntimeInfo.getResources().getString(R.string.navigation_calllog);
    }

    public String getH5TabTitle() {
        AppInfo appInfo = getSavedAppInfo();
        if (appInfo != null && appInfo.getServerInfo() != null) {
            String tabTitleH5 = appInfo.getServerInfo().tabTitleH5;
            if (!StringUtil.isEmpty(tabTitleH5)) {
                return tabTitleH5;
            }
        }
        return MHAppRuntimeInfo.getResources().getString(com.telvilix.mhapp.R.string.fragment_justice_name);
    }

    public String getWebUrl() {
        AppInfo appInfo = getSavedAppInfo();
        if (appInfo != null && appInfo.getServerInfo() != null) {
            String tabTitleH5 = appInfo.getServerInfo().getWebUrl();
            if (!StringUtil.isEmpty(tabTitleH5)) {
                return tabTitleH5;
            }
        }
        return MHAppRuntimeInfo.getResources().getString(R.string.webUrl);
    }

    public String getCopyright() {
        AppInfo appInfo = getSavedAppInfo();
        if (appInfo != null && appInfo.getServerInfo() != null) {
            String tabTitleH5 = appInfo.getCopyRight();
            if (!StringUtil.isEmpty(tabTitleH5)) {
                return tabTitleH5;
            }
        }
        return MHAppRuntimeInfo.getResources().getString(R.string.copyright);
    }

    public String getSlogan() {
        AppInfo appInfo = getSavedAppInfo();
        if (appInfo != null && appInfo.getServerInfo() != null) {
            String tabTitleH5 = appInfo.getServerInfo().slogan;
            if (!StringUtil.isEmpty(tabTitleH5)) {
                return tabTitleH5;
            }
        }
        return MHAppRuntimeInfo.getResources().getString(R.string.slogan);
    }

    public Bitmap loadCachedBitmap(final String fileNameRegex, int defaultResId) {
        MxLog.debug(fileNameRegex, defaultResId);
        // The cache key is the package directory plus the regex, so each pattern is cached
        // separately. The loader decodes the first file whose whole name matches the regex, since
        // String.matches needs a full match; listFiles gives no set order, so with several matches
        // any one of them may be picked.
        final String cacheKey = getResPackageDir() + fileNameRegex;
        Bitmap bitmap = LruCacheManager.getInstance().getOrLoad(cacheKey, new Function<Object, Bitmap>() {
            @Override
            public Bitmap apply(Object noUse) {
                // The loader expects to be called with the same key it was registered under.
                Assert.assertEquals(cacheKey, noUse);
                File dir = new File(getResPackageDir());
                if (!dir.exists()) {
                    return null;
                }
                for (File f : dir.listFiles()) {
                    if (f.getName().matches(fileNameRegex)) {
                        return BitmapFactory.decodeFile(f.getAbsolutePath());
                    }
                }
                return null;
            }
        });
        if (bitmap != null) {
            return bitmap;
        } else if (defaultResId > 0) {
            return BitmapFactory.decodeResource(MHAppRuntimeInfo.getResources(), defaultResId);
        }
        return null;
    }

    public boolean setImageIfPresent(@NonNull ImageView imageView, String fileNameRegex, int defaultResId) {
        MxLog.debug(imageView, fileNameRegex, defaultResId);
        // Returns true only when a bitmap was set; with defaultResId 0 and no matching file, the
        // view is left as it was.
        Bitmap bitmap = loadCachedBitmap(fileNameRegex, defaultResId);
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
            return true;
        }
        return false;
    }

    public void setSplashImage(@NonNull ImageView imageView) {
        // Order: a splash.jpg or splash.png from the downloaded package wins, then an exact match
        // on the saved app key, then the build flavor checks, then the generic splash.
        if (setImageIfPresent(imageView, "splash\\.(jpg|png)", 0)) {
            return;
        }

        // A null key becomes "", so it falls to the default branch instead of throwing in the
        // switch.
        String areaKey = StringUtil.nullToEmpty(getSavedAppKey());
        switch (areaKey) {
            case "name=云南司法,ou=530000,ou=86,ou=industry2":
                imageView.setImageResource(R.drawable.yn_splash);
                break;
            case "name=马尔康司法,ou=513201,ou=513200,ou=510000,ou=86,ou=industry2":
                imageView.setImageResource(R.drawable.mrk_splash);
                break;
            case "uuid=柳州教育,ou=450000,ou=86,ou=EDU4MX":
                imageView.setImageResource(R.drawable.common_splash);
                break;
            default:
                if (MHAppRuntimeInfo.isJiangxiEducationFlavor()) {
                    imageView.setImageResource(R.drawable.jiangxi_splash);
                    return;
                }
                if(MHAppRuntimeInfo.isCommonEducationFlavor() || MHAppRuntimeInfo.isTianyiEducationFlavor() || MHAppRuntimeInfo.isAnhuiEducationFlavor() ||
                        MHAppRuntimeInfo.isUcloudEducationFlavor()){
                    imageView.setImageResource(R.drawable.common_splash);
                    return;
                }

                imageView.setImageResource(R.drawable.splash);
        }
    }

    private String getResPackageDir() {
        // The trailing slash lets callers add a regex or file name directly, as loadCachedBitmap
        // does.
        return MHAppRuntimeInfo.getApplication().getFilesDir().getAbsolutePath() + "/res_pkg/";
    }

    void downloadResPackage(String url, String md5, final MHOperationCallback.SimpleCallback cb) {
        MxLog.debug(url, md5);
        // The file name is the text after the last '/', so ".../pkg/res.zip" is saved as
        // cacheDir/res.zip; with no '/', the whole url is used.
        String filename = url.substring(url.lastIndexOf("/") + 1);
        final String outPath = MHAppRuntimeInfo.getApplication().getCacheDir().getAbsolutePath() + "/" + filename;
        final String destDir = getResPackageDir();

            RequestDownloadFile request = new RequestDownloadFile(url, outPath, false, new HttpCallback1<File>() {
            @Override
            protected void onSuccess(File file) {
                super.onSuccess(file);

                // The MD5 check runs only when one was given and compares in upper case, so hex
                // case does not matter; a mismatch reports -3 and nothing is unzipped.
                if (!StringUtil.isEmpty(md5)) {
                    String actualMd5 = FileUtil.getFileMd5(outPath).toUpperCase();
                    if (!md5.toUpperCase().equals(actualMd5)) {
                        MxLog.info("invalid md5", md5, actualMd5);
                        if (cb != null) {
                            cb.onFailure(-3, null);
                        }
                        return;
                    }
                }
                try {
                    // The archive is unpacked into the package directory that loadCachedBitmap
                    // scans; an IOException also reports -3, while HTTP failures pass their own
                    // code through.
                    ZipUtil.unzip(outPath, destDir, true);
                    if (cb != null) {
                        cb.onSuccess((Object) null);
                    }
                } catch (IOException e) {
                    if (cb != null) {
                        cb.onFailure(-3, null);
                    }
                }
            }

            @Override
            protected void onFailure(int code) {
                super.onFailure(code);
                if (cb != null) {
                    cb.onFailure(code, null);
                }
            }
        });

        MHRequestExecutor.execute(request);
    }

    private void loadBuiltinAreas() {
        // Runs once, from the constructor, and does nothing once an area list has ever been set,
        // so a migrated or user-made choice is never overwritten.
        if (Preference.getInstance().selectedAreaList.hasSet()) {
            return;
        }
        /** 之前内置版本的登录信息 */
        String appInfo = MHAppPreference.getInstance().appInfo.get(null);
        /** 内置地区ID */
        String areaId = AppPreference.getInstance().areaIdOfBuiltin.get(null);

        if (appInfo == null && areaId == null) {
            return;
        }

        // clear old codes
        MHAppPreference.getInstance().appInfo.remove();
        // Both legacy entries are removed before the flavor check, so on flavors other than the
        // two below they are dropped and nothing is restored.
        AppPreference.getInstance().areaIdOfBuiltin.remove();

        String path;
        // Only these two flavors ship a builtin area list; the asset path is chosen by flavor.
        if (MHAppRuntimeInfo.isCommonEducationFlavor()) {
            path = "common_education_appinfos/province_for_info.json";
        } else if (MHAppRuntimeInfo.isTianyiEducationFlavor()){
            path = "tianyi_education_appinfos/province_for_info.json";
        } else {
            return;
        }
        Context cx = MHAppRuntimeInfo.getApplication();
        // A missing list of app infos stops the migration after the legacy entries were already
        // removed.
        String body = FileUtil.readAssetString(cx, path);
        BuiltinAreaOptions bo = GsonUtil.fromJson3(body, BuiltinAreaOptions.class);
        if (bo == null || bo.appInfos == null) return;

        // Each bundled app info becomes one top-level area whose name is its province and whose DN
        // is its app DN; its single app is cached under that DN, so loadAreaServers with
        // firstCache set answers without the network.
        ArrayList<AreaOU> ous = new ArrayList<>();
        for (AppInfo termAppInfo : bo.appInfos) {
            AreaOU ou = new AreaOU();
            ou.setName(termAppInfo.getProvince());
            ou.setDn(termAppInfo.getDn());
            ous.add(ou);
            appInfoCache.put(termAppInfo.getDn(), Collections.singletonList(termAppInfo));
        }

        // 初始化Cache
        areaOuCache.put(buildChannelDn(null), ous);

        // 尝试还原之前的选择
        AreaOU matchedOu = null;
        AppInfo matchedAppInfo = null;
        // Legacy app info JSON takes precedence; only without it is the legacy area id compared
        // with each bundled entry's getV2id.
        if (!StringUtil.isEmpty(appInfo)) {
            matchedAppInfo = GsonUtil.fromJson3(appInfo, AppInfo.class);
        } else if (!StringUtil.isEmpty(areaId)) {
            for (AppInfo termAppInfo : bo.appInfos) {
                if (StringUtil.isEqual(termAppInfo.getV2id(), areaId)) {
                    matchedAppInfo = termAppInfo;
                    break;
                }
            }
        }

        // The app info is stored first; the area is then matched by DN or by province name, and
        // the saved path holds only that one top-level area.
        if (matchedAppInfo != null) {
            MxLog.info(matchedAppInfo);
            Preference.getInstance().selectedAreaAppInfo.set(GsonUtil.toJson2(matchedAppInfo));
            for (AreaOU ou : ous) {
                if (StringUtil.isEqual(ou.getDn(), matchedAppInfo.getDn())
                        || StringUtil.isEqual(ou.getName2(), matchedAppInfo.getProvince())) {
                    matchedOu = ou;
                    break;
                }
            }
        }
        if (matchedOu != null) {
            MxLog.info(matchedOu);
            Preference.getInstance().selectedAreaList.set(GsonUtil.toJson2(Collections.singletonList(matchedOu)));
        }
    }

    /**
     * The stored server selection: the channel type, the chosen area path and the app info of the
     * chosen server, as JSON strings in their own preference store.
     */
    static class Preference extends MHPreference {
        /**
         * Eagerly created; all items live in the "select_area" store.
         */
        private static Preference instance = new Preference();

        static Preference getInstance() {
            return instance;
        }

        private Preference() {
            super("select_area");
        }

        /**
         * These keys are the persisted names; renaming one loses what was stored under it.
         */
        final MHStringItem selectedChannelType = new MHStringItem("SELECTED_CHANNEL_TYPE");
        final MHStringItem selectedAreaList = new MHStringItem("SELECTED_AREA_LIST");
        final MHStringItem selectedAreaAppInfo = new MHStringItem("SELECTED_AREA_APP_INFO");
    }

    /**
     * 服务器选择的渠道类型
     */
    public enum ChannelType {
        /**
         * Arguments are id, requiredLevel and the OU name(s); JUSTICE requires three levels, the
         * others one.
         */
        CUSTOM(0, 1, "custom"),
        CONFERENCE(1, 1, "conference"),
        JUSTICE(2, 3, "industry2"),
        EDUCATION(3, 1, eduServerCodes),
        DANGJIAN(4, 1, "dangjian"),
        MEDICAL(5, 1, "medical");

        public final int id;
        public final int requiredLevel;
        public final Map<Integer, String> ouMaps;

        /**
         * A single name becomes a map from level 0 to that name.
         */
        ChannelType(int id, int requiredLevel, String ouName) {
            this(id, requiredLevel, Collections.singletonMap(0, ouName));
        }

        ChannelType(int id, int requiredLevel, Map<Integer, String> ouMaps) {
            this.id = id;
            this.requiredLevel = requiredLevel;
            this.ouMaps = Collections.unmodifiableMap(ouMaps);
            // Registers each constant under its id for fromId, so ids must stay unique.
            EnumMapUtil.put(this, id);
        }

        public static ChannelType fromId(int id) {
            return EnumMapUtil.get(ChannelType.class, id);
        }

        /**
         * Levels without an entry return null: CONFERENCE.getOuName(1) is null, while
         * EDUCATION.getOuName(2) is "EDU4ZKRX".
         */
        public String getOuName(int level) {
            return ouMaps.get(level);
        }
    }
}
