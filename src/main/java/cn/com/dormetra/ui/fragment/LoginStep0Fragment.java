/*
 * First login screen. It picks a layout by app flavor and shows either a location selector or a
 * province button for choosing an area server. Clicking login first checks the flavor's
 * requirements for a saved server selection. If something is missing it opens
 * SelectServerActivity, using request code 1111 or 1112; otherwise it moves to the next login
 * step. Two hidden tap areas open dialogs for switching the server environment and the upgrade
 * route, and the shared dialogShowing flag keeps either from opening while one is up.
 * updateServerSelection refreshes the splash image and the province button text from the saved
 * server info.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.ui.activity.SelectServerActivity;
import cn.com.dormetra.ui.layout.InputServerAddressDialog;
import cn.com.dormetra.ui.layout.LocationView;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.SelectAreaServerManager;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.telvilix.mhsdk.areaServer.RequestQueryAreaServer;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHServerHosts;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;

public class LoginStep0Fragment extends BaseFragment {

    @BindView(R.id.txt_authorize_code_login)
    TextView txtCodeLogin;
    private View rootView;
    private LocationView locationView;
    private Button selectProvinceButton;
    private ImageView imageView;

    /**
     * Uses request code 1111, the same as the Sifa branch of the login click, so both routes
     * deliver their result to the activity's result handling the same way.
     */
    private LocationView.OnClickLocateLayoutListener locateLayoutListener = new LocationView.OnClickLocateLayoutListener() {
        @Override
        public void onClickLocateLayout(String curLocate) {
            LoginActivity a = (LoginActivity) getActivity();
            if (a != null) {
                Intent intent = new Intent(a, SelectServerActivity.class);
                a.startActivityForResult(intent, 1111);
            }
        }
    };

    @Override
    public int getLayoutId() {
        if (MHAppRuntimeInfo.isAnhuiEducationFlavor() || MHAppRuntimeInfo.isUcloudEducationFlavor() || MHAppRuntimeInfo.isProvincialEducationFlavor())
            return R.layout.fragment_first_anhui;
        return R.layout.fragment_first;
    }

    @Override
    public void initView(View view) {
        this.rootView = view;
        locationView = (LocationView) rootView.findViewById(R.id.locate_layout);
        selectProvinceButton = (Button) rootView.findViewById(R.id.select_province_btn);
        imageView = (ImageView) rootView.findViewById(R.id.imageView1);

        // Runs after the view fields are assigned, because it writes to imageView and
        // selectProvinceButton.
        updateServerSelection();
    }

    @Override
    public void initListeners(Activity mActivity, View view) {
        view.findViewById(R.id.button_log_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String code = MHAppRuntimeInfo.getAppFlavor();
                // For this flavor code the login button only shows a toast pointing to another
                // sign-in route; nothing else happens.
                if ("tianyu".equals(code)) {
                    WidgetUtil.showToast("请通过家校帮登录" + getString(com.telvilix.mhapp.R.string.app_name));
                    return;
                }

                LoginActivity a = (LoginActivity) getActivity();
                RequestQueryAreaServer.AppInfo appInfo = SelectAreaServerManager.getInstance().getSavedAppInfo();
                // Sifa needs saved app info plus a non-empty last area label and code, and any one
                // missing sends the user to server selection with code 1111. The education flavors
                // need only app info and use code 1112. Other flavors skip both checks.
                if (MHAppRuntimeInfo.isSifaFlavor()) {
                    if (appInfo == null
                            || TextUtils.isEmpty(SelectAreaServerManager.getInstance().getLastAreaOuLabel())
                            || TextUtils.isEmpty(SelectAreaServerManager.getInstance().getLastAreaOuCode())) {
                        if (a != null) {
                            Intent intent = new Intent(a, SelectServerActivity.class);
                            a.startActivityForResult(intent, 1111);
                        }
                        return;
                    }
                } else if (MHAppRuntimeInfo.isCommonEducationFlavor() || MHAppRuntimeInfo.isProvincialEducationFlavor()) {
                    if (appInfo == null) {
                        if (a != null) {
                            Intent intent = new Intent(a, SelectServerActivity.class);
                            a.startActivityForResult(intent, 1112);
                        }
                        return;
                    }
                }

                // In debug mode the button goes to the TV authorization-code step instead of step
                // 1.
                if (MHAppRuntimeInfo.isDebugMode()) {
                    a.goStepTvAuthorizeCode();
                } else {
                    a.goStep1(false);
                }
            }
        });
        // At most one selector is made visible and wired, chosen by flavor; in other flavors both
        // keep their layout visibility.
        if (MHAppRuntimeInfo.isSifaFlavor()) {
            locationView.setVisibility(View.VISIBLE);
            locationView.setOnClickLocateLayoutListener(locateLayoutListener);
        } else if (MHAppRuntimeInfo.isCommonEducationFlavor() || MHAppRuntimeInfo.isProvincialEducationFlavor()) {
            selectProvinceButton.setVisibility(View.VISIBLE);
            selectProvinceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginActivity a = (LoginActivity) getActivity();
                    if (a != null) {
                        Intent intent = new Intent(a, SelectServerActivity.class);
                        a.startActivityForResult(intent, 1112);
                    }
                }
            });
        }

        view.findViewById(R.id.view_hidden_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEnvSwitchDialog();
            }
        });
        view.findViewById(R.id.view_hidden_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showUpgradeRouteDialog();//版本升级路线(发布/内部)
            }
        });
    }

    /**
     * Each hidden tap appends a timestamp. The lists only grow, and only the most recent eight
     * entries matter to the checks below.
     */
    private ArrayList<Long> leftTapTimes = new ArrayList<>();
    private ArrayList<Long> rightTapTimes = new ArrayList<>();

    @OnClick(R.id.txt_authorize_code_login)
    void onClickAuthorizeCodeLogin() {
        LoginActivity a = (LoginActivity) getActivity();
        a.goStepAuthorizeCode();
    }

    /**
     * 左侧隐藏区域在2秒内连续点击8次后，弹出切换服务器环境的对话框
     */
    private void showEnvSwitchDialog() {
        // Example: eight taps at 0, 200, ... 1400 ms give tapCount 8; get(0) is 0 and 1400 - 0 <
        // 2000, so the dialog opens. A ninth tap at 2500 ms compares against get(1) = 200, and
        // 2300 is not below 2000, so it does nothing.
        leftTapTimes.add(System.currentTimeMillis());
        int tapCount = leftTapTimes.size();
        int TapCountMax = 8;
        // dialogShowing is shared with the upgrade-route dialog and set true only after show().
        // Every button resets it, and setCancelable(false) keeps the dialog from being dismissed
        // without pressing a button.
        if (tapCount >= TapCountMax && (System.currentTimeMillis() - leftTapTimes.get(tapCount - TapCountMax) < 2000) && !dialogShowing) {
                String currentEnv = MHServerHosts.getCurrentEnvironment();
                // The value returned here becomes the switch target. The neutral button applies it
                // to MHServerHosts and also saves it through SharePreferenceUtil.
                final String otherEnv = MHServerHosts.getCurrentEnvironmentKey();
                String currentEnvLabel = MHServerHosts.environmentLabel(currentEnv);
                final String otherEnvLabel = MHServerHosts.environmentLabel(otherEnv);
                new AlertDialog.Builder(getActivity())
                        .setTitle("切换环境")
                        .setMessage(String.format("当前为%s环境，您想切换为其他环境吗？", currentEnvLabel))
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogShowing = false;
                            }
                        })
                        .setNeutralButton("切为" + otherEnvLabel + "环境", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialogShowing = false;
                                MHServerHosts.setCurrentEnvironment(otherEnv);
                                SharePreferenceUtil.setServerHostType(otherEnv);
                            }
                        })
                        .setPositiveButton("手动设置", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is cleared before the manual address dialog opens,
                                // because that separate dialog does not take part in
                                // dialogShowing.
                                dialogShowing = false;
                                new InputServerAddressDialog(getActivity()).show();
                            }
                        }).show();
                dialogShowing = true;
        }
    }

    boolean dialogShowing = false;

    /**
     * 右侧隐藏区域在2秒内连续点击8次后，
     * 弹出切换发布/内部版本升级路线的对话框
     */
    private void showUpgradeRouteDialog() {

        rightTapTimes.add(System.currentTimeMillis());
        int tapCount = rightTapTimes.size();
        int TapCountMax = 8;
        if (tapCount >= TapCountMax && (System.currentTimeMillis() - rightTapTimes.get(tapCount - TapCountMax) < 2000) && !dialogShowing) {
                // Captured when the dialog is built, so OK stores the opposite of the value at
                // that moment: internal becomes release, and release becomes internal.
                final boolean originInternal = MHAppPreference.getInstance().internalUpgrade.get();
                String currentRoute = originInternal ? "【内部】" : "【发布】";
                String toRoute = originInternal ? "【发布】" : "【内部】";

                MyAlertDialogBuilder builder = new MyAlertDialogBuilder(getActivity());
                builder.setTitle("切换升级路线")
                        .setMessage(String.format("当前为%s版本升级路线，您想切换为%s版本升级路线吗？", currentRoute, toRoute))
                        .setCancelable(false)
                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogShowing = false;
                            }
                        })
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialogShowing = false;
                                MHAppPreference.getInstance().internalUpgrade.set(!originInternal);
                            }
                        }).show();
                 dialogShowing = true;
        }
    }


    /**
     * Does nothing when no app info is saved. selectProvinceButton is null before initView, or
     * when the layout has no select_province_btn, hence the check.
     */
    public void updateServerSelection() {
        RequestQueryAreaServer.AppInfo appInfo = SelectAreaServerManager.getInstance().getSavedAppInfo();

        MxLog.debug(new Object[]{"appInfo=" + appInfo + " mrootView=" + rootView});
        if (appInfo != null) {

            SelectAreaServerManager.getInstance().setSplashImage(imageView);
            if (selectProvinceButton != null) {
                String areaOuNames = SelectAreaServerManager.getInstance().getAreaOuName(1);
                selectProvinceButton.setText(areaOuNames);
            }
        }
    }

    public LocationView getLocationView() {
        return locationView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // locationView is null if initView never ran or the layout lacks locate_layout, so release
        // is skipped in those cases.
        if (locationView != null) {
            locationView.release();
        }
    }


}
