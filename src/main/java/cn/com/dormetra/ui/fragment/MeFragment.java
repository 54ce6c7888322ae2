/*
 * Runs the user's own profile tab inside the main activity: the nickname, the avatar, an upgrade
 * badge, and rows that open other screens. initView binds the views and fills in the name.
 * initListeners wires the row clicks and hooks a contact watcher onto the own contact so later
 * nickname changes reach the name text; onDestroy unhooks it. onResume and setActive both redraw
 * the badge, avatar and name from the own contact. Outside code can also set the badge through
 * updateUpgradeBadge. The badge is shown by a radius of 6 when a new version is known and hidden
 * by a radius of 0.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.phonecall.UpgradeCheck;
import cn.com.dormetra.ui.activity.AboutActivity;
import cn.com.dormetra.ui.activity.FeedbackActivity;
import cn.com.dormetra.ui.activity.HistoryRecordActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.MyDevicesActivity;
import cn.com.dormetra.ui.activity.MyInfoActivity;
import cn.com.dormetra.ui.activity.SettingActivity;
import cn.com.dormetra.ui.layout.RoundImageView;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.util.MxLog;

/**
 * 我页面
 *
 */
public class MeFragment extends MainActivity.MainFragment {
    /**
     * Views are null until initView runs, so the contact watcher, setActive and
     * updateUpgradeBadge each null-check before touching them.
     */
    TextView nameText;
    RoundImageView upgradeBadge;
    RoundImageView avatar;
    LinearLayout historyRecordLayout;
    LinearLayout feedbackSectionLayout;
    /**
     * The same watcher instance is added in initListeners and removed in onDestroy, so this field
     * must keep pointing at one object for the removal to match.
     */
    MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher() {
        @Override
        public void onNicknameChanged(MHIContact contact, MHWatch4Contact.NICKNAME which) {
            // 更新本人名称
            if (nameText != null) {
                nameText.setText(contact.getNickname());
            }
        }
    };

    public MeFragment() {
        super();
        MxLog.info(this);
    }

    @Override
    public void initView(View root) {
        MxLog.info(this);
        // 我
        // 名字
        nameText = (TextView) root.findViewById(R.id.tv_name);
        // 升级图标
        upgradeBadge = (RoundImageView) root.findViewById(R.id.iv_upgrade);

        // The own contact can be null here, in which case the name keeps whatever text the layout
        // gives it until onResume or the watcher sets it.
        MHIContact contact = ContactUtil.getMyContact();
        if (contact != null) {
            nameText.setText(contact.getNickname());
        }

        // 头像
        avatar = (RoundImageView) root.findViewById(R.id.iv_avatar);
        historyRecordLayout = (LinearLayout) root.findViewById(R.id.layout_my_hostory_record);
        // The history row is made visible only in this flavor; elsewhere it keeps the visibility
        // set in the layout.
        if (MHAppRuntimeInfo.isSifaFlavor()) {
            historyRecordLayout.setVisibility(View.VISIBLE);
        }
        feedbackSectionLayout = (LinearLayout) root.findViewById(R.id.layout_continue_feedback_section);
    }

    @Override
    public void initListeners(Activity activity, final View root) {
        // 我
        root.findViewById(R.id.layout_avatar).setOnClickListener(myInfoClickListener);
        root.findViewById(R.id.layout_about).setOnClickListener(aboutClickListener);
        root.findViewById(R.id.layout_upgrade).setOnClickListener(upgradeClickListener);
        root.findViewById(R.id.layout_setting).setOnClickListener(settingClickListener);
        root.findViewById(R.id.layout_feedback).setOnClickListener(feedbackClickListener);
        // The devices row gets a click listener only when this preference flag is on; otherwise
        // tapping it does nothing.
        if (MHAppPreference.getInstance().myDevicesTap.get()) {
            root.findViewById(R.id.layout_my_devices).setOnClickListener(myDevicesClickListener);
        }
        // The history listener is attached in every flavor; only the row's visibility depends on
        // the flavor.
        root.findViewById(R.id.layout_my_hostory_record).setOnClickListener(historyClickListener);
        MHIContact myContact = ContactUtil.getMyContact();
        if (myContact != null) {
            // Once added, the watcher's onNicknameChanged keeps nameText in step with the own
            // contact while this fragment lives.
            myContact.addWatcher(contactWatcher);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Radius 6 draws the badge and 0 hides it, so a non-null newVersion shows it. Unlike
        // setActive, this dereferences upgradeBadge directly and relies on initView having run
        // before resume.
        upgradeBadge.setBadgeRadius(PhoneCallApplication.newVersion == null ? 0f : 6f);

        // 刷新头像
        MHIContact contact = ContactUtil.getMyContact();
        if (contact != null) {
            // The photo and name are reloaded on every resume so that changes made while another
            // screen was in front show on return.
            ContactPhotoHelper.of(contact).showPhoto(true, avatar);
            if (nameText != null) {
                nameText.setText(contact.getNickname());
            }
        }
    }

    @Override
    protected void setActive(boolean active) {
        // Repeats the onResume refresh for tab switches, with null checks because this can run
        // before initView has bound the views.
        super.setActive(active);
        if (upgradeBadge != null) {
            upgradeBadge.setBadgeRadius(PhoneCallApplication.newVersion == null ? 0f : 6f);
        }
        // 刷新头像
        MHIContact contact = ContactUtil.getMyContact();
        if (contact != null) {
            ContactPhotoHelper.of(contact).showPhoto(true, avatar);
            if (nameText != null) {
                nameText.setText(contact.getNickname());
            }
        }
    }

    @Override
    public void onDestroy() {
        MHIContact myContact = ContactUtil.getMyContact();
        if (myContact != null) {
            myContact.removeWatcher(contactWatcher);
        }
        super.onDestroy();
    }

    /**
     * Uses the version string passed in rather than the application field, so the caller decides;
     * null hides the badge and any other value shows it.
     */
    public void updateUpgradeBadge(String newVersion) {
        if (upgradeBadge != null) {
            upgradeBadge.setBadgeRadius(newVersion == null ? 0f : 6f);
        }
    }

    /**
     * 点击头像
     */
    View.OnClickListener myInfoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MyInfoActivity.class);
            MeFragment.this.startActivity(intent);
        }
    };
    /**
     * 点击关于
     */
    View.OnClickListener aboutClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), AboutActivity.class);
            MeFragment.this.startActivity(intent);
        }
    };
    /**
     * 点击检查更新
     */
    View.OnClickListener upgradeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // While a check is still running, a tap only shows a wait toast instead of starting a
            // second check.
            if (UpgradeCheck.isChecking()){
                WidgetUtil.showToast("上次检测尚未完成，请稍等");
            }else{
                UpgradeCheck.check(getActivity(), true);
            }
        }
    };
    /**
     * 点击设置
     */
    View.OnClickListener settingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), SettingActivity.class);
            MeFragment.this.startActivity(intent);
        }
    };
    /**
     * 点击反馈
     */
    View.OnClickListener feedbackClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), FeedbackActivity.class);
            MeFragment.this.startActivity(intent);
        }
    };

    /**
     * 点击我的设备
     */
    View.OnClickListener myDevicesClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MyDevicesActivity.class);
            MeFragment.this.startActivity(intent);
        }
    };


    /**
     * 点击我的历史记录
     */
    View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), HistoryRecordActivity.class);
            MeFragment.this.startActivity(intent);
        }
    };


    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

}
