/*
 * Lets the user sign in with an authorization code: the login click checks that the code field is
 * not empty, shows a progress message and hands the code to the SDK login service. The callback
 * clears the progress on both outcomes. Success sets the runtime foreground flag and records in
 * preferences that the code path was used; failure shows the login-failed string. initView must
 * run before any click handler, because it assigns loginActivity, which every handler
 * dereferences, and it finds the view that initListeners wires up.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

/**
 * 授权码登录第一个界面
 */
public class Login4AuthorizeStep1Fragment extends BaseFragment {

    @BindView(cn.com.dormetra.phonecall.R.id.ed_authorize)
    EditText editAuthorize;

    @BindView(cn.com.dormetra.phonecall.R.id.action_bar_title)
    TextView action_bar_title;

    @BindView(cn.com.dormetra.phonecall.R.id.btn_login)
    Button btnLogin;


    /**
     * Found by id in initView rather than bound by annotation, so it is null until initView has
     * run.
     */
    private TextView codeChangeLoginView;
    /**
     * Set in initView by casting getActivity(); the cast throws ClassCastException if the host is
     * not a LoginActivity.
     */
    LoginActivity loginActivity;

    private TextWatcher noOpTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };


    @OnClick(cn.com.dormetra.phonecall.R.id.txt_account_login)
    void onClickAccountLogin() {
        loginActivity.goStep0();
    }


    @OnClick(cn.com.dormetra.phonecall.R.id.back_btn)
    void onClickBack() {
        loginActivity.onBackPressed();
    }


    @OnClick(cn.com.dormetra.phonecall.R.id.btn_login)
    void onClickLogin() {
        // Only an empty field is rejected; isEmpty does not trim, so a code of a single space
        // (length 1) is still sent.
        if (editAuthorize.getText().toString().isEmpty()) {
            WidgetUtil.showToast("授权码不能为空");
            return;
        }
        // The progress shown here is cleared in both callback branches, so each outcome closes it.
        loginActivity.getProgressHandler().showProgressMessage("正在登录");
        // The field text is read again here and passed as the first argument, with an empty second
        // argument.
        MHCore.getInstance().getLoginService().login(editAuthorize.getText().toString(), "", "box", new MHOperationCallback.SimpleCallback() {
            @Override
            public void onSuccess() {
                super.onSuccess();
                MxLog.debug(new Object[]{"login server ok"});
                loginActivity.getProgressHandler().clearProgress();
                // The fragment does not navigate itself on success; it only updates the runtime
                // and preference flags.
                MHAppRuntimeInfo.setForeground(true);
                MHAppPreference.getInstance().phoneAuthorizeCodeLogin.set(true);
            }

            @Override
            public void onFailure(int errorCode) {
                super.onFailure(errorCode);
                loginActivity.getProgressHandler().clearProgressResource(cn.com.dormetra.phonecall.R.string.login_signup_failed);
            }
        });
    }


    public static final Login4AuthorizeStep1Fragment newInstance() {
        Login4AuthorizeStep1Fragment f = new Login4AuthorizeStep1Fragment();
        return f;
    }


    @Override
    public void initView(View view) {
        action_bar_title.setText("登录");
        // Host configuration is loaded each time the view is initialized, before any login click
        // can happen.
        PhoneCallApplication.getInstance().loadHostsConfig();
        loginActivity = (LoginActivity) getActivity();
        SystemBarTintManager tintManager = new SystemBarTintManager(loginActivity);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setStatusBarTintResource(cn.com.dormetra.phonecall.R.color.statusbar_bg);
        codeChangeLoginView = (TextView) view.findViewById(cn.com.dormetra.phonecall.R.id.code_change_login_tv);
    }

    @Override
    public void initListeners(Activity mActivity, View view) {

        codeChangeLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the annotated click handlers, this listener checks loginActivity for null
                // before switching steps.
                if (loginActivity != null) {
                    loginActivity.goStep1(false);
                }
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return cn.com.dormetra.phonecall.R.layout.fragment_login_authorize;
    }
}
