/*
 * Shows the signed-in user's avatar, name and last login account on a profile tab, and routes taps
 * on its rows to other screens, an upgrade check or a logout prompt. ButterKnife fills the three
 * view fields in initView. setActive refreshes the user info from ContactUtil each time the tab's
 * active state changes. onClick dispatches on the tapped view's id, and logout runs only after the
 * user confirms in a dialog.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.MxNotification;
import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.UpgradeCheck;
import cn.com.dormetra.ui.activity.AboutActivity;
import cn.com.dormetra.ui.activity.AppMainActivity;
import cn.com.dormetra.ui.activity.FeedbackActivity;
import cn.com.dormetra.ui.activity.MyInfoActivity;
import cn.com.dormetra.ui.activity.SettingActivity;
import cn.com.dormetra.ui.layout.ShapeImageView;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.audioUtil.DesignAlertDialogBuilder;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MxLog;

public class MyDetailFragment extends AppMainActivity.MainFragment {
    @BindView(R.id.iv_avatar)
    ShapeImageView iv_avatar;
    @BindView(R.id.user_name_tv)
    TextView user_name_tv;
    @BindView(R.id.phone_tv)
    TextView phone_tv;

    public MyDetailFragment() {
        MxLog.debug(this);
    }

    @Override
    protected void setActive(boolean isActive) {
        super.setActive(isActive);
        // Runs on both activation and deactivation, so the header shows the latest own contact
        // whenever the tab changes state. It needs initView to have bound the views first.
        refreshUserInfo();
    }

    @Override
    public void onActivityViewCreated(Activity activity, View view) {
    }

    @Override
    public void initView(View root) {
        // Binds the annotated fields and the onClick handler to views under root; the fields stay
        // null until this runs.
        ButterKnife.bind(this, root);
    }

    @OnClick({R.id.iv_avatar,
            R.id.iv_avatar_right_icon,
            R.id.layout_logout_ll,
            R.id.layout_about,
            R.id.layout_upgrade,
            R.id.layout_feedback,
            R.id.layout_help,
            R.id.layout_setting,
    })
    void onClick(View view) {
        switch (view.getId()) {
            // The avatar and the icon beside it open the same profile screen, because the first
            // case falls through to the second.
            case R.id.iv_avatar:         //我的头像、头像右侧图标
            case R.id.iv_avatar_right_icon:
                Intent intent = new Intent(getActivity(), MyInfoActivity.class);
                this.startActivity(intent);
                break;
            case R.id.layout_setting:   //设置
                intent = new Intent(getActivity(), SettingActivity.class);
                this.startActivity(intent);
                break;
            case R.id.layout_about:         //关于
                intent = new Intent(getActivity(), AboutActivity.class);
                this.startActivity(intent);
                break;
            case R.id.layout_help:          //帮助中心
                // The help entry only shows a toast and opens no screen.
                WidgetUtil.showToast("帮助中心");
                break;
            case R.id.layout_feedback:      // 用户反馈
                intent = new Intent(getActivity(), FeedbackActivity.class);
                this.startActivity(intent);
                break;
            case R.id.layout_upgrade:
                // A tap while an earlier check is still running shows a wait toast and does not
                // start a second check.
                if (UpgradeCheck.isChecking()) {
                    WidgetUtil.showToast("上次检测尚未完成，请稍等");
                    break;
                }
                UpgradeCheck.check(getActivity(), true);
                break;
            case R.id.layout_logout_ll:
                // Logout waits for confirmation; cancel has a null listener, so it only closes the
                // dialog.
                DesignAlertDialogBuilder builder = new DesignAlertDialogBuilder(getActivity());
                builder.setMessage("确认退出登录？")
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Logs out first, then clears notifications through
                                // MxNotification.
                                PhoneCallApplication.logout();
                                MxNotification.clearAllNotifications();
                            }
                        })
                        .show();
                break;
        }
    }

    private void refreshUserInfo() {
        MHIContact my = ContactUtil.getMyContact();
        // With no own contact, the avatar and texts keep whatever they showed before.
        if (my != null) {
            ContactPhotoHelper.of(my).showPhoto(true, iv_avatar);
            user_name_tv.setText(my.getName());//姓名
            // The phone line shows the last login user stored in preferences, not a field of the
            // contact.
            phone_tv.setText(SharePreferenceUtil.getLastLoginUser("", (Boolean) null));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_my_details_jx;
    }
}
