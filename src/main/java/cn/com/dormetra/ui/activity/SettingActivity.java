/*
 * Settings screen for call and conference options, each backed by a stored preference. Clicking a
 * row changes its preference and then refreshes the matching TextView. Each checkbox writes its
 * preference from its change listener. Two dialogs take numbers for the voice detection threshold
 * and the NACK retransmission count. initLayout binds the views first, fills every display from
 * the stored values, and only then attaches the checkbox listeners.
 */
package cn.com.dormetra.ui.activity;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.WindowBarUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;

import org.linphone.LinphoneManager;
import org.linphone.core.LinphoneCall;
import org.linphone.core.LinphoneCore;

public class SettingActivity extends BaseActivity {


    /**
     * Shows the NACK retransmission count, or 0 when NACK is off.
     */
    @BindView(R.id.text_view_nack)
    TextView text_view_nack;
    @BindView(R.id.text_view_conf_detail_grid_type)
    TextView text_view_conf_detail_grid_type;
    @BindView(R.id.text_view_enableVaddtx)
    TextView text_view_enableVaddtx;
    @BindView(R.id.text_view_enableVaddtx_level)
    TextView text_view_enableVaddtx_level;
    /**
     * Group of less-used settings that refresh_more_checkbox shows and hides.
     */
    @BindView(R.id.setting_more_ll)
    LinearLayout setting_more_ll;
    @BindView(R.id.create_conf_open_mic_checkbox)
    CheckBox create_conf_open_mic_checkbox;
    @BindView(R.id.create_conf_open_camera_checkbox)
    CheckBox create_conf_open_camera_checkbox;

    @BindView(R.id.text_view_echo_cancellation)
    TextView tvEchoCancellation;

    CompoundButton.OnCheckedChangeListener sharePreferenceCheckListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    SharePreferenceUtil.setEnableVideoCall(isChecked);
                }
            };

    /**
     * Commits on every change, so the choice is saved as soon as the box is toggled.
     */
    private CompoundButton.OnCheckedChangeListener micCheckListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPreference.getInstance().confOpenMic.setAndCommit(isChecked);

                    //开会打开关闭麦克风
                }
            };

    private CompoundButton.OnCheckedChangeListener cameraCheckListener =
            new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    AppPreference.getInstance().confOpenCamera.setAndCommit(isChecked);

                    //开会打开关闭摄像头
                }
            };

    @Override
    public int getResID() {
        return R.layout.activity_setting;
    }


    @Override
    public void initLayout() {
        super.initLayout();

        if (MHAppRuntimeInfo.isRedThemeFlavor()) {
            WindowBarUtil.setStatusBarColor(this, R.color.window_bar_color_red);
        }

        // Must come before the update methods below, since each of them writes to a bound view.
        ButterKnife.bind(this);

        updateEchoCancellationText();
        updateGridTypeText();
        updateEnableVaddtxText();
        updateVaddtxLevelText();
        updateNackText();
        // Despite its name, this restores and hooks up the open-microphone checkbox.
        navigateUp();
        bindCameraCheckbox();
    }

    @OnClick(R.id.echo_cancellation_layout)
    public void onClickEchoCancellation(View v) {
        // The value returned by toggle is applied to the Linphone core for later calls and, if a
        // call is active, to that call as well, so the change takes effect during a call.
        boolean isEnable = AppPreference.getInstance().enableEchoCancellation.toggle();

        LinphoneCore linphoneCore = LinphoneManager.getLc();
        // When no core exists only the preference changes; the label is still refreshed below.
        if (linphoneCore != null) {
            linphoneCore.enableEchoCancellation(isEnable);
            LinphoneCall inCall = linphoneCore.getCurrentCall();
            if (inCall != null) {
                inCall.enableEchoCancellation(isEnable);
            }
        }
        updateEchoCancellationText();
    }

    @OnClick(R.id.conf_detail_grid_type_layout)
    public void onClickConfDetailGridType(View v) {
        int current = MHAppPreference.getInstance().confDetailGridType.get();
        int gridType;
        // Cycles 4 → 9 → 0 → 4. Any other stored value, for example 2, moves to 4.
        if (current == 4) {
            gridType = 9;
        } else if (current == 9) {
            gridType = 0;
        } else {
            gridType = 4;
        }
        MHAppPreference.getInstance().confDetailGridType.set(gridType);
        updateGridTypeText();
    }


    @OnClick(R.id.layout_enableVaddtx)
    public void onClickEnableVaddtx(View v) {
        // After toggling, the label is re-read from the stored value rather than computed here.
        MHSDKPreference.getInstance().enableVadDtx.toggle();
        updateEnableVaddtxText();
    }

    @OnClick(R.id.layout_enableVaddtx_level)
    public void layout_enableVaddtx_level(View v) {
        showVaddtxLevelDialog();
    }

    //更多开关，隐藏不常用设置项
    @OnClick(R.id.refresh_more_checkbox)
    public void refresh_more_checkbox(View view) {
        // Toggles the less-used settings group between visible and gone.
        if (setting_more_ll.getVisibility()==View.VISIBLE){
            setting_more_ll.setVisibility(View.GONE);
        }else {
            setting_more_ll.setVisibility(View.VISIBLE);
        }
    }

    private void navigateUp() {


        // setChecked runs before the listener is attached, so restoring the saved state does not
        // write the same value back.
        create_conf_open_mic_checkbox.setChecked(AppPreference.getInstance().confOpenMic.get());
        create_conf_open_mic_checkbox.setOnCheckedChangeListener(micCheckListener);

    }

    private void bindCameraCheckbox() {


        create_conf_open_camera_checkbox.setChecked(AppPreference.getInstance().confOpenCamera.get());
        create_conf_open_camera_checkbox.setOnCheckedChangeListener(cameraCheckListener);

    }

    private void updateEchoCancellationText() {
        // Labels the state as "打开" (on) or "关闭" (off).
        String str = AppPreference.getInstance().enableEchoCancellation.get() ? "打开" : "关闭";
        tvEchoCancellation.setText(str);
    }


    private void updateGridTypeText() {
        int current = MHAppPreference.getInstance().confDetailGridType.get();
        String text;
        // 4 and 9 are shown as 4-way and 9-way split screen; every other value, including 0, is
        // shown as "自动" (auto).
        if (current == 4) {
            text = "4分屏";
        } else if (current == 9) {
            text = "9分屏";
        } else {
            text = "自动";
        }
        text_view_conf_detail_grid_type.setText(text);

    }

    private void updateEnableVaddtxText() {
        String text = MHSDKPreference.getInstance().enableVadDtx.get() ? "打开" : "关闭";
        text_view_enableVaddtx.setText(text);

    }

    private void updateVaddtxLevelText() {
        long current = MHSDKPreference.getInstance().vadDtxLevel.get();
        text_view_enableVaddtx_level.setText(String.valueOf(current));

    }

    private void showVaddtxLevelDialog() {
        // A new EditText is made for each dialog, so it always opens empty rather than showing the
        // current level.
        final EditText edt = new EditText(this);
        new MyAlertDialogBuilder(this)
                .setTitle("请输入语音检测阈值0-1000")
                .setView(edt)
                .setOnCancelListener(null)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WidgetUtil.hideSoftInput(SettingActivity.this, edt);
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String title = edt.getText().toString().trim();
                                WidgetUtil.hideSoftInput(SettingActivity.this, edt);

                                // Checks run in order: empty, not numeric, out of range. Each
                                // failure shows a toast and leaves the stored level unchanged;
                                // "1500", for example, passes the numeric check and fails the
                                // range check.
                                if (TextUtils.isEmpty(title)) {
                                    WidgetUtil.showToast("请输入内容");
                                    return;
                                }
                                if (!StringUtil.isNumeric(title)) {
                                    WidgetUtil.showToast("请输入数字");
                                    return;
                                }
                                int level = SundryUtil.parseIntOrDefault(title, -1);
                                // Accepted bounds are 0 and 1000 inclusive, and the -1 fallback
                                // also lands outside them.
                                if ( level < 0 || level > 1000){
                                    WidgetUtil.showToast("请输入1-1000之间的数字");
                                    return;
                                }

                                // Integer.valueOf parses the same trimmed text again; after the
                                // checks it matches level. The value is committed, then the label
                                // is refreshed from storage.
                                MHSDKPreference.getInstance().vadDtxLevel.setAndCommit(Integer.valueOf(title));

                                updateVaddtxLevelText();


                            }
                        })
                .show();
    }

    private void updateNackText() {
        int ip = 0;

        // When NACK is off the label shows 0, whatever nackTimes holds.
        if (MHAppPreference.getInstance().enableNack.get()) {
            ip = MHAppPreference.getInstance().nackTimes.get();
        }

        text_view_nack.setText(String.valueOf(ip));


    }

    @OnClick(R.id.layout_nack)
    public void onClickNack(View v) {
        showNackDialog();
    }

    /**
     * Nack 抗丢包设置窗口
     */
    private void showNackDialog() {
        // As with the threshold dialog, a new empty EditText is made each time.
        final EditText edt = new EditText(this);
        new MyAlertDialogBuilder(this)
                .setTitle("请输入重传次数（0-3）")
                .setView(edt)
                .setOnCancelListener(null)
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WidgetUtil.hideSoftInput(SettingActivity.this, edt);
                            }
                        })
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String title = edt.getText().toString().trim();
                                WidgetUtil.hideSoftInput(SettingActivity.this, edt);
                                // Same order of checks as the threshold dialog: empty, then not
                                // numeric, then range.
                                if (TextUtils.isEmpty(title)) {
                                    WidgetUtil.showToast("请输入内容");
                                    return;
                                }
                                if (!StringUtil.isNumeric(title)) {
                                    WidgetUtil.showToast("请输入数字");
                                    return;
                                }
                                int x = SundryUtil.parseIntOrDefault(title, 3);

                                // Accepted counts are 0 to 3 inclusive; "5" is numeric but
                                // rejected here.
                                if ( x < 0 || x > 3){
                                    WidgetUtil.showToast("请输入0-3之间的数字");
                                    return;
                                }

                                // The on/off flag follows the count: 0 turns NACK off, while 2
                                // turns it on with nackTimes 2. updateNackText then shows 0 or the
                                // count to match.
                                MHAppPreference.getInstance().enableNack.set(x > 0);
                                MHAppPreference.getInstance().nackTimes.set(x);

                                updateNackText();


                            }
                        })
                .show();
    }


}
