package cn.com.dormetra.ui.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

/**
 * The TV home's settings: the conference and video settings of SettingActivity, behind the
 * settings password when MHAppPreference.confirmPasswordEnabled is on. A wrong password or a
 * cancel leaves the screen.
 */
public class SettingTvActivity extends SettingActivity {

    @Override
    public void initLayout() {
        super.initLayout();
        // With the password off, the settings show at once.
        if (MHAppPreference.getInstance().confirmPasswordEnabled.get()) {
            askPassword();
        }
    }

    private void askPassword() {
        final AlertDialog dialog = DialogUtil.showInputDialog(this, "请输入设置密码", null, "",
                new DialogUtil.InputDialogOKClickListener() {
                    @Override
                    public boolean onInput(AlertDialog dialog, EditText editText, String text) {
                        // Compared exactly, untrimmed. Any mismatch, an empty entry too, shows a
                        // toast and leaves the screen.
                        if (!text.equals(MHAppPreference.getInstance().confirmPassword.get())) {
                            WidgetUtil.showToast("密码错误");
                            finish();
                        }
                        return true;
                    }
                });
        // Neither back nor a tap outside can dismiss the dialog, so the settings stay behind the
        // password.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // The negative button is given its own handler, so it leaves the screen as well as closing
        // the dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }
}
