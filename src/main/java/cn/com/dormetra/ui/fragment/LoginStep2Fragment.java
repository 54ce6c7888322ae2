package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.LoginActivity;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.Types;

/**
 * Login step two, for a user who has no name yet (LoginStep1Fragment sends them here after the
 * login): the name is saved as the user's person info, then the home screen opens as after any
 * login (10002).
 */
public class LoginStep2Fragment extends BaseFragment {

    /**
     * Set in initView; the cast there fails if the host is not a LoginActivity.
     */
    LoginActivity loginActivity;

    private EditText nameEdit;
    private Button saveButton;

    public static final LoginStep2Fragment newInstance() {
        return new LoginStep2Fragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_name;
    }

    @Override
    public void initView(View rootView) {
        loginActivity = (LoginActivity) getActivity();
        nameEdit = (EditText) rootView.findViewById(R.id.edt_name);
        saveButton = (Button) rootView.findViewById(R.id.btn_save_name);
    }

    @Override
    public void initListeners(Activity context, View rootView) {
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String name = WidgetUtil.getText(nameEdit, true);
                // An empty name stops here, before any progress shows.
                if (name.isEmpty()) {
                    WidgetUtil.showToastRes(R.string.login_error_empty_name);
                    return;
                }
                // The progress shown here is cleared on every outcome of saveName.
                loginActivity.getProgressHandler().showProgressResource(R.string.login_saving_name);
                saveName(name);
            }
        });
    }

    private void saveName(String name) {
        // Only the name is sent; every other person-info argument is null.
        MHCore.getInstance().getContactService().updatePersonInfo(name, null, null, null, null,
                null, null, null, new MHOperationCallback.ResultWithMessageCallback() {
                    @Override
                    public void onSuccess(@Nullable Types.ResultWithMessage result) {
                        // A result other than 0 carries the server's reason, and the step stays.
                        if (result != null && result.ret == 0) {
                            loginActivity.getProgressHandler().clearProgress();
                            // 10002 hands over to the same handling as after any login.
                            loginActivity.getProgressHandler().sendObject(10002, null);
                        } else {
                            // When the server gives no message, the local failure text is shown
                            // instead.
                            loginActivity.getProgressHandler().clearProgressWithMessage(result == null || result.msg == null
                                    ? loginActivity.getString(R.string.login_save_name_failed) : result.msg);
                        }
                    }

                    @Override
                    public void onFailure(int code, @Nullable String message) {
                        // The code and message go only to the log; the user sees the general
                        // failure text.
                        MxLog.warn("save name failed", code, message);
                        loginActivity.getProgressHandler().clearProgressResource(R.string.login_save_name_failed);
                    }
                });
    }
}
