package cn.com.dormetra.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.model.MainActivityModel;
import cn.com.dormetra.ui.model.MainActivityModelFactory;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.StringResourceUtil;

/**
 * Joins a conference by its id (the group's share id), with the mic and camera on or off as
 * chosen; the conference screen opens once it is connected. Opened from the conference tab, or
 * by a web page with a "title" for the bar.
 */
public class JoinConfActivity extends AppBaseActivity {

    private EditText confIdEdit;
    private CheckBox openMicCheckbox;
    private CheckBox openCameraCheckbox;
    private MainActivityModel mainActivityModel;

    @Override
    public int getResID() {
        return R.layout.activity_join_conf;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        String title = getIntent().getStringExtra("title");
        // A "title" from the page replaces the default bar title; an empty or absent one keeps the
        // default.
        action_bar_title.setText(TextUtils.isEmpty(title) ? "加入会议" : title);

        confIdEdit = (EditText) findViewById(R.id.et_join_conf_id);
        openMicCheckbox = (CheckBox) findViewById(R.id.join_conf_open_mic_checkbox);
        openCameraCheckbox = (CheckBox) findViewById(R.id.join_conf_open_camera_checkbox);
        // The boxes start from the saved preferences. Join reads the boxes, not the preferences.
        openMicCheckbox.setChecked(AppPreference.getInstance().confOpenMic.get());
        openCameraCheckbox.setChecked(AppPreference.getInstance().confOpenCamera.get());

        // The model reports through this screen's progress handler and is released in onDestroy.
        mainActivityModel = MainActivityModelFactory.create(getProgressHandler(), this);

        findViewById(R.id.btn_join_conf_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                join();
            }
        });
    }

    private void join() {
        String confId = WidgetUtil.getTrimmedText(confIdEdit);
        // Empty after trimming: a toast asks for the group id and nothing starts.
        if (TextUtils.isEmpty(confId)) {
            WidgetUtil.showToast("请输入" + StringResourceUtil.getInstance().getString2(com.telvilix.mhapp.R.string.mx_group_id));
            return;
        }
        WidgetUtil.hideSoftInput(this, confIdEdit);
        getProgressHandler().showProgressMessage("正在加入会议");
        // The mic and camera follow the boxes as they are at the moment of the tap.
        mainActivityModel.startGroupConference(confId, openMicCheckbox.isChecked(), openCameraCheckbox.isChecked());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null if the screen is destroyed before initLayout created the model.
        if (mainActivityModel != null) {
            mainActivityModel.release();
        }
    }
}
