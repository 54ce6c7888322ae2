/*
 * Authorization-code login screen. ButterKnife binds the code field and the login button, and the
 * button sends the typed code to the SDK login service with an empty captcha and type 'box'. An
 * empty code only shows a toast. Otherwise a progress message stays until the callback clears it:
 * success turns debug mode on, and failure shows the signup-failed string.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public class LoginTvAuthorizeStep1Fragment extends BaseFragment {

    @BindView(R.id.ed_authorize)
    EditText editAuthorize;
    @BindView(R.id.btn_login)
    Button btnLogin;
    LoginActivity loginActivity;

    public static LoginTvAuthorizeStep1Fragment newInstance() {
        return new LoginTvAuthorizeStep1Fragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.tv_fragment_login_authorize;
    }

    @Override
    public void initView(View rootView) {
        PhoneCallApplication.getInstance().loadHostsConfig();
        // Assumes the host is a LoginActivity; the progress handler used during login comes from
        // it.
        loginActivity = (LoginActivity) getActivity();

        SystemBarTintManager tintManager = new SystemBarTintManager(loginActivity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(R.color.statusbar_bg);

        // Puts focus on the code field so typing can start right away.
        editAuthorize.requestFocus();
    }

    @Override
    public void initListeners(Activity context, View rootView) {

    }

    @OnClick(R.id.btn_login)
    void onClickLogin() {
        if (editAuthorize.getText().toString().isEmpty()) {
            WidgetUtil.showToast("授权码不能为空");
            return;
        }
        loginActivity.getProgressHandler().showProgressMessage("正在登录");
        MHCore.getInstance().getLoginService().login(editAuthorize.getText().toString(), "", "box", new MHOperationCallback.SimpleCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                MxLog.info("login server ok");
                loginActivity.getProgressHandler().clearProgress();
                MHAppRuntimeInfo.setDebugMode(true);
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                loginActivity.getProgressHandler().clearProgressResource(R.string.login_signup_failed);
            }
        });
    }
}
