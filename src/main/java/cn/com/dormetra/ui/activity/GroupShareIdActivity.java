package cn.com.dormetra.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;

/**
 * A group's share id ("groupid" extra; "actionBarTitle" names the group), with which others join
 * it. The owner switches joining by the id on and off; the id shows while it is on.
 */
public class GroupShareIdActivity extends BaseActivity {

    private MHIGroup group;
    private TextView shareIdView;
    private View shareIdRow;
    private CheckBox shareSwitch;

    @Override
    public int getResID() {
        return R.layout.activity_group_share_id;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        group = GroupUtil.getGroupOrWait(getIntent().getStringExtra("groupid"));
        // Closes before the views are looked up; the switch and rows stay null.
        if (group == null) {
            finish();
            return;
        }
        String title = getIntent().getStringExtra("actionBarTitle");
        // Without "actionBarTitle" the bar keeps its default title.
        if (getActionBar() != null && title != null) {
            getActionBar().setTitle(title);
        }
        shareIdView = (TextView) findViewById(R.id.tv_group_shareid);
        shareIdRow = findViewById(R.id.rl_group_shareid);
        shareSwitch = (CheckBox) findViewById(R.id.ck_open_group_shareid);

        // Only the owner sees the switch; others only see the id while it is on.
        findViewById(R.id.rl_open_group_shareid).setVisibility(group.isOwner() ? View.VISIBLE : View.GONE);
        // Ticked before the listener is attached, so the starting state sends no request.
        shareSwitch.setChecked(!TextUtils.isEmpty(group.getShareId()));
        shareSwitch.setOnCheckedChangeListener(shareCheckListener);
        showShareId();
    }

    private void showShareId() {
        String shareId = group.getShareId();
        boolean shared = !TextUtils.isEmpty(shareId);
        shareIdRow.setVisibility(shared ? View.VISIBLE : View.GONE);
        shareIdView.setText(shared ? shareId : "");
    }

    /**
     * A failed switch puts the box back without sending again.
     */
    final CompoundButton.OnCheckedChangeListener shareCheckListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            // One request per toggle; the box already shows the new state while it is pending.
            MHCore.getInstance().getGroupService().setShareIdEnabled(group, isChecked, new MHOperationCallback.SimpleCallback() {
                @Override
                protected void onSuccess() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The id is read again from the group, so the row shows whatever id
                            // the group now holds.
                            showShareId();
                        }
                    });
                }

                @Override
                protected void onFailure(int errorCode) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            WidgetUtil.showToast("网络异常，请重试");
                            // Put back with the listener held off, so undoing the tick doesn't
                            // send the opposite request.
                            WidgetUtil.setCheckedSilently(shareSwitch, !isChecked, shareCheckListener);
                        }
                    });
                }
            });
        }
    };
}
