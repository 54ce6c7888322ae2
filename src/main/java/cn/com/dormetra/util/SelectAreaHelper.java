/*
 * Picks a hierarchical area organization and then a server for it, either from picks the user
 * makes level by level or from a typed area code. The array of selected units is seeded from the
 * saved units and then filled level by level through chained asynchronous organization queries.
 * Servers are then loaded for the deepest unit found. The first server returned is compared with
 * the saved app info. If it matches, the selection is saved; otherwise an optional resource
 * package is downloaded, the user confirms, local data is wiped and the selection is saved with a
 * restart request.
 */
package cn.com.dormetra.util;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.EditText;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.activity.BaseActivity;

import com.telvilix.mhsdk.areaServer.RequestQueryAreaOrganization;
import com.telvilix.mhsdk.areaServer.RequestQueryAreaServer;
import com.telvilix.mhsdk.util.CollectionUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class SelectAreaHelper {
    private SelectAreaServerManager.ChannelType channelType;
    private RequestQueryAreaOrganization.AreaOU[] selectedOus;
    private BaseActivity activity;
    private String areaCode;


    public SelectAreaHelper(
            @NonNull BaseActivity  activity,
            @Nullable SelectAreaServerManager.ChannelType channelType,
            @Nullable ISelectAreaResult listener
    ) {
        this.activity = activity;
        this.channelType = channelType;
        // One slot per organization level the channel needs, or a single slot when no channel type
        // is known yet.
        selectedOus = new RequestQueryAreaOrganization.AreaOU[channelType == null ? 1 : channelType.requiredLevel];
        List<RequestQueryAreaOrganization.AreaOU> ous = SelectAreaServerManager.getInstance().getSavedAreaOus();
        // getOrNull leaves a slot null when the saved list is shorter, so missing deeper levels
        // stay unselected.
        for (int i = 0; i < selectedOus.length; i++) {
            selectedOus[i] = CollectionUtil.getOrNull(ous, i);
        }

        // Field initializers run before the constructor body, so a null listener keeps the default
        // one declared at the bottom of the class.
        if (listener != null) {
            this.resultListener = listener;
        }
    }


    @Nullable
    public List<RequestQueryAreaOrganization.AreaOU> getSelectedOus() {
        // 如果组织单元选择结果无效，则直接使用已保存的服务配置数据
        if (selectedOus == null || selectedOus.length == 0 || selectedOus[0] == null) {
            return SelectAreaServerManager.getInstance().getSavedAreaOus();
        }

        // Arrays.asList is backed by the array, so later selectLevel calls show through the
        // returned list. Deeper entries may be null.
        return Arrays.asList(selectedOus);
    }


    public void selectLevel(int level, RequestQueryAreaOrganization.AreaOU ou) {
        MxLog.debug(level, ou);
        // 选中第N级组织后，清空第N+1级以后的选择记录
        for (int i = level; i < selectedOus.length; i++) {
            // Example: with length 3 and level 1, the array becomes [kept, ou, null]. A negative
            // level would throw; a level at or past the length changes nothing.
            selectedOus[i] = (i == level ? ou : null);
        }
    }


    public void showAreaCodeInput() {
        DialogUtil.showInputDialogAsync(activity, "请输入区域码", null, "", new DialogUtil.InputDialogOKClickListener() {
            @Override
            public boolean onInput(AlertDialog dialog, EditText et, final String code) {
                // Layout of the code: the first character is the channel id and the second is a
                // level index for the OU name. The rest is the organization code, which
                // buildQueryDn accepts only when it is exactly 6 characters long.
                if (StringUtil.isEmpty(code) || code.length() < 4) {
                    WidgetUtil.showToast("请输入有效的区域码");
                    resultListener.onFailed();
                    return false;
                }

                // A non-digit first character parses to -1. fromId is checked for null just below.
                channelType = SelectAreaServerManager.ChannelType.fromId(
                        SundryUtil.parseIntOrDefault(code.substring(0, 1), -1));

                if (channelType == null) {
                    WidgetUtil.showToast("请输入有效的区域码");
                    resultListener.onFailed();
                    return false;
                }

                if (selectedOus.length != channelType.requiredLevel) {
                    // copyOf keeps earlier picks and pads with null or truncates, so the array
                    // length always matches the new channel's requiredLevel.
                    selectedOus = Arrays.copyOf(selectedOus, channelType.requiredLevel);
                }

                final String areaCodeLevelChar = code.substring(1, 2);
                // A non-digit second character falls back to index 0. areaCode then overrides the
                // default channel root used by buildQueryDn.
                areaCode = channelType.getOuName(SundryUtil.parseIntOrDefault(areaCodeLevelChar, 0));
                final String requestTag = UUID.randomUUID().toString();
                activity.getProgressHandler().showProgress(requestTag, "加载中...");
                // Example: "21110105" gives channel id 2, level index 1 and organization code
                // "110105". Level -1 means the first query targets the channel root itself.
                queryLevel(requestTag, code.substring(2), -1);
                return true;
            }
        });
    }


    private void queryLevel(final String requestTag, final String code, final int level) {
        // Level -1 falls into buildQueryDn's default branch and yields the bare channel DN.
        final String dn = buildQueryDn(code, level);
        SelectAreaServerManager.getInstance().loadAreaOrganizations(dn, new MHOperationCallback<List<RequestQueryAreaOrganization.AreaOU>, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable List<RequestQueryAreaOrganization.AreaOU> result) {
                RequestQueryAreaOrganization.AreaOU ou = null;
                final int nextLevel = level + 1;
                String nextDn = null;

                if (result != null) {
                    // The matching child must have exactly the DN built for the next level. For
                    // "110105" the queries look for "ou=110000,…", then "ou=110100,ou=110000,…",
                    // then "ou=110105,ou=110100,ou=110000,…".
                    nextDn = buildQueryDn(code, nextLevel);

                    for (RequestQueryAreaOrganization.AreaOU _ou : result) {
                        if (StringUtil.isEqual(_ou.getDn(), nextDn)) {
                            ou = _ou;
                            break;
                        }
                    }
                }

                // An empty result, a null nextDn from a malformed code and a missing child all end
                // here as a failure.
                if (ou == null) {
                    activity.getProgressHandler().hideProgress(requestTag, "请输入有效的区域码");
                    resultListener.onFailed();
                    return;
                }

                selectLevel(nextLevel, ou);

                // Recursion goes on until nextLevel reaches requiredLevel - 1. With requiredLevel
                // 3 that means three queries, from levels -1, 0 and 1. The same progress tag stays
                // shown across the whole chain.
                if (nextLevel < channelType.requiredLevel - 1) {
                    queryLevel(requestTag, code, nextLevel);
                    return;
                }

                // loadServers shows its own progress under a new tag before this chain's progress
                // is hidden.
                loadServers(channelType, ou);
                activity.getProgressHandler().hideProgress(requestTag, "");
            }

            @Override
            public void onFailure(int resultCode, @Nullable Types.Ignored resultDesc) {
                activity.getProgressHandler().hideProgress(requestTag, "");
                resultListener.onFailed();
            }
        });
    }

    @Nullable
    private String buildQueryDn(String code, int level) {
        // Level -1 passes this check and maps to the channel root. Levels above 2 have no DN form.
        if (code == null || level > 2 || code.length() != 6) {
            return null;
        }

        String dn = null;

        try {
            final String dn1, dn2, dn3;
            final String part1 = StringUtil.safeSubstring(code, 0, 2);
            final String part2 = StringUtil.safeSubstring(code, 2, 4);
            final String part3 = StringUtil.safeSubstring(code, 4, 6);
            if ((!part1.isEmpty() && part1.length() != 2) ||
                    (!part2.isEmpty() && part2.length() != 2) ||
                    (!part3.isEmpty() && part3.length() != 2)) {
                return null;
            }
            // Parent levels are zero-padded prefixes: "110105" gives "110000", "110100" and
            // "110105".
            dn1 = part1 + "0000";
            dn2 = part1 + part2 + "00";
            dn3 = part1 + part2 + part3;
            // areaCode is set only by the typed-code path; otherwise the channel's level-0 OU name
            // is the root.
            String channelDn = SelectAreaServerManager.buildChannelDn(areaCode == null ? channelType.getOuName(0) : areaCode);

            switch (level) {
                case 0:
                    dn = String.format(Locale.getDefault(), "ou=%s,%s", dn1, channelDn);
                    break;
                case 1:
                    dn = String.format(Locale.getDefault(), "ou=%s,ou=%s,%s", dn2, dn1, channelDn);
                    break;
                case 2:
                    dn = String.format(Locale.getDefault(), "ou=%s,ou=%s,ou=%s,%s", dn3, dn2, dn1, channelDn);
                    break;
                default:
                    dn = channelDn;
                    break;
            }
        } catch (Exception e) {
            MxLog.error(null, e);
            return null;
        }

        return dn;
    }


    public void loadServers(SelectAreaServerManager.ChannelType channelType, RequestQueryAreaOrganization.AreaOU ou) {
        final String requestTag = UUID.randomUUID().toString();
        activity.getProgressHandler().showProgress(requestTag, "加载中...");
        SelectAreaServerManager.getInstance().loadAreaServers(ou.getDn(), channelType, true, new MHOperationCallback<List<RequestQueryAreaServer.AppInfo>, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable List<RequestQueryAreaServer.AppInfo> result) {
                // Progress is hidden before the result is handled, so the dialogs and toasts that
                // follow are not covered by it.
                activity.getProgressHandler().hideProgress(requestTag, "");
                onServersLoaded(result);
            }

            @Override
            public void onFailure(int resultCode, @Nullable Types.Ignored resultDesc) {
                activity.getProgressHandler().hideProgress(requestTag, "");
                WidgetUtil.showToast("未匹配到服务区域");
                resultListener.onFailed();
            }
        });
    }

    private void onServersLoaded(@Nullable final List<RequestQueryAreaServer.AppInfo> list) {
        MxLog.debug(list);

        if (list == null || list.isEmpty()) {
            WidgetUtil.showToast("未匹配到服务区域");
            resultListener.onFailed();
            return;
        } else {
            // Only the first server in the list is considered.
            final RequestQueryAreaServer.AppInfo app = list.get(0);

            if (app == null) {
                WidgetUtil.showToast("未匹配到服务区域");
                resultListener.onFailed();
                return;
            }

            // A match needs no data wipe or restart; the selection is just re-saved.
            if (isSameServer(app)) {
                SelectAreaServerManager.getInstance().saveSelection(channelType, selectedOus, app);
                resultListener.onFinished(false);
            } else {
                String resPkgUrl = (app.getServerInfo() == null ? null : app.getServerInfo().resPackageUrl);
                String resPkgMd5 = (app.getServerInfo() == null ? null : app.getServerInfo().resPackageMd5);

                // Without a package URL the user is asked right away. Otherwise the confirmation
                // appears only after the download, checked against resPkgMd5, succeeds.
                if (StringUtil.isEmpty(resPkgUrl)) {
                    confirmSwitchVersion(app);
                } else {
                    SelectAreaServerManager.getInstance().downloadResPackage(resPkgUrl, resPkgMd5, new MHOperationCallback.SimpleCallback() {
                        @Override
                        protected void onSuccess() {
                            confirmSwitchVersion(app);
                        }

                        @Override
                        protected void onFailure(int resultCode) {
                            WidgetUtil.showToast("下载资源包错误");
                            resultListener.onFailed();
                        }
                    });
                }
            }
        }
    }

    private void confirmSwitchVersion(final RequestQueryAreaServer.AppInfo app) {
        DialogUtil.showMxDialogWithFocus(
                activity,
                "提示", "是否切换到" + app.getAppName() + "版本并重启应用？",
                new DialogInterface.OnClickListener() {
                    // The first listener dismisses the dialog and reports failure, so the
                    // selection is not saved.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        resultListener.onFailed();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The second listener wipes local data, saves the selection and requests a
                        // restart.
                        switchToServer(app);
                    }
                }, true);
    }


    private void switchToServer(RequestQueryAreaServer.AppInfo app) {
        // 切换时清除全部数据
        DataCleanManager.getInstance(PhoneCallApplication.getInstance()).cleanInternalCache();

        // The selection is saved only after the internal cache, databases and shared preferences
        // have been cleared.
        DataCleanManager.getInstance(PhoneCallApplication.getInstance()).cleanDatabases();
        DataCleanManager.getInstance(PhoneCallApplication.getInstance()).cleanSharedPreference();
        SelectAreaServerManager.getInstance().saveSelection(channelType, selectedOus, app);
        // true makes the default listener restart the app.
        resultListener.onFinished(true);
    }

    /**
     * 校验选择的服务是否和当前使用的一致
     */
    private boolean isSameServer(RequestQueryAreaServer.AppInfo app) {
        if (app == null) {
            return false;
        }

        // Servers count as the same only when their JSON serializations are equal string for
        // string.
        if (StringUtil.isEqual(GsonUtil.toJson2(app), GsonUtil.toJson2(SelectAreaServerManager.getInstance().getSavedAppInfo()))) {
            return true;
        }

        return false;
    }

    /**
     * Default listener: it restarts the app on onFinished(true) and does nothing on failure.
     */
    private ISelectAreaResult resultListener = new ISelectAreaResult() {
        @Override
        public void onFinished(boolean restartApp) {
            if (restartApp) {
                AppUtil.restartApp();
            }
        }

        @Override
        public void onFailed() {
        }
    };

    public interface ISelectAreaResult {
        void onFinished(boolean restartApp);

        void onFailed();
    }
}
