package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.fragment.BaseFragment;
import cn.com.dormetra.ui.fragment.ConfManagerFragment;
import cn.com.dormetra.ui.fragment.DiscoverFragment;
import cn.com.dormetra.ui.fragment.DjWebFragment;
import cn.com.dormetra.ui.fragment.LessonWebFragment;
import cn.com.dormetra.ui.fragment.MessageListFragment;
import cn.com.dormetra.ui.fragment.MyDetailFragment;
import cn.com.dormetra.ui.fragment.NewContactListFragment;
import cn.com.dormetra.ui.fragment.NewJusticeWebFragment;
import cn.com.dormetra.ui.layout.ShapeImageView;
import cn.com.dormetra.util.AppPreference;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.SelectAreaServerManager;
import cn.dtr.zxing.activity.CaptureActivity;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MxLog;

/**
 * The main screen: messages, contacts, conferences, the web page and me, switched by the radio
 * buttons of rg_navigation, under a bar with the own avatar and name and the QR scan. While a
 * conference runs, the in-call bar leads back to it. Camera, microphone and storage are asked for
 * on start (AppMainActivityPermissionsDispatcher).
 */
public class AppMainActivity extends BaseActivity {

    /**
     * A tab of this screen; the same contract as the older main screen's tabs.
     */
    public abstract static class MainFragment extends MainActivity.MainFragment {
    }

    /**
     * Request code of the QR scanner; onActivityResult acts only on this code.
     */
    private static final int REQUEST_SCAN = 0;

    /**
     * Order matters: a position in this array is the tab index used by tabs and createTab (0
     * messages through 4 me).
     */
    private static final int[] TAB_IDS = {R.id.rb_tab_message, R.id.rb_tab_contact,
            R.id.rb_tab_conf, R.id.rb_tab_web, R.id.rb_tab_me};

    View rg_navigation;
    View incallBar;
    Button incallBtn;
    ShapeImageView iv_avatar;
    TextView user_name_tv;
    RelativeLayout action_bac_rl;

    /**
     * Each tab is created on first show and then kept, only hidden while another is in front.
     */
    private final Fragment[] tabs = new Fragment[TAB_IDS.length];
    private Fragment currentFragment;
    private AlertDialog permissionDialog;

    @Override
    public int getResID() {
        return R.layout.activity_app_main;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        ButterKnife.bind(this);
        // The screen draws its own bar with the avatar, name and scan button, so the action bar is
        // hidden.
        setActionBarVisible(false);

        RadioButton webTab = (RadioButton) findViewById(R.id.rb_tab_web);
        webTab.setText(SelectAreaServerManager.getInstance().getH5TabTitle());
        // The web tab is for users whose privileges include it (UserPermissionUtil).
        webTab.setVisibility(AppPreference.getInstance().showH5Page.get() ? View.VISIBLE : View.GONE);

        RadioGroup navigation = (RadioGroup) rg_navigation;
        navigation.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(indexOfTab(checkedId));
            }
        });
        // Checked after the listener is set, so this change to the message tab reaches showTab.
        navigation.check(R.id.rb_tab_message);
    }

    @Override
    protected void initData() {
        super.initData();
        SelectAreaServerManager.getInstance().checkServerInfoUpdate(this);
        if (MHConstants.isApp()) {
            AppMainActivityPermissionsDispatcher.requestPermissionsWithCheck(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on each return to the screen, since a conference may have started or ended
        // meanwhile.
        navigateUp();
    }

    private static int indexOfTab(int id) {
        for (int i = 0; i < TAB_IDS.length; i++) {
            if (TAB_IDS[i] == id) {
                return i;
            }
        }
        // An unknown id falls back to the message tab.
        return 0;
    }

    private Fragment createTab(int index) {
        // Index 4, or any other index not listed, gives the me tab.
        switch (index) {
            case 0:
                return new MessageListFragment();
            case 1:
                return new NewContactListFragment();
            case 2:
                return new ConfManagerFragment();
            case 3:
                // the party-building flavor's page, the education flavors' lesson page
                if (MHAppRuntimeInfo.isCommonDangjianFlavor()) {
                    return new DjWebFragment();
                }
                return MHAppRuntimeInfo.isEducationFlavor() ? new LessonWebFragment() : new NewJusticeWebFragment();
            default:
                return new MyDetailFragment();
        }
    }

    private void showTab(int index) {
        Fragment next = tabs[index];
        // The null check matters on the first show: with both null, returning here would leave the
        // screen without a tab.
        if (next == currentFragment && next != null) {
            return;
        }
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        if (currentFragment != null) {
            // Hidden rather than removed, so each tab keeps its state.
            transaction.hide(currentFragment);
        }
        if (next == null) {
            next = createTab(index);
            tabs[index] = next;
            transaction.add(R.id.main_fragment_container, next);
        } else {
            transaction.show(next);
        }
        // State loss is allowed because a switch may come after onSaveInstanceState;
        // executePendingTransactions applies the change now, before the active flags move below.
        transaction.commitAllowingStateLoss();
        getFragmentManager().executePendingTransactions();

        // Only MainFragment tabs take the active flag; the old tab is made inactive before the new
        // one becomes active.
        if (currentFragment instanceof MainFragment) {
            ((MainFragment) currentFragment).setActive(false);
        }
        currentFragment = next;
        if (next instanceof MainFragment) {
            ((MainFragment) next).setActive(true);
        }
    }

    /**
     * The tab in front.
     */
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Shows the own avatar and name, and the in-call bar while a conference runs. Runs on every
     * resume and once the permissions are granted.
     */
    void navigateUp() {
        MHIContact my = ContactUtil.getMyContact();
        if (my != null) {
            ContactPhotoHelper.of(my).showPhoto(true, iv_avatar);
            user_name_tv.setText(my.getName());
        }
        // The bar shows exactly when currentConferenceSession finds a session.
        incallBar.setVisibility(currentConferenceSession() != null ? View.VISIBLE : View.GONE);
    }

    /**
     * Null when there is no current conference or it has no group; otherwise whatever
     * SessionUtil.getSession gives.
     */
    private MHISession currentConferenceSession() {
        IMHConference conference = MHCore.getInstance().getConferenceService().getCurrentConference();
        MHIGroup group = conference == null ? null : conference.getGroup();
        return group == null ? null : SessionUtil.getSession(group);
    }

    void onClick(View v) {
        switch (v.getId()) {
            case R.id.incall_btn:
                // 回到会议
                MHISession session = currentConferenceSession();
                // The conference may have ended since the bar was drawn; the tap then does
                // nothing.
                if (session != null) {
                    Intent intent = new Intent(this, SessionActivity.class);
                    intent.putExtra("id", session.getId());
                    intent.putExtra("isInConf", true);
                    startActivity(intent);
                }
                break;
            case R.id.iv_avatar:
                startActivity(new Intent(this, MyInfoActivity.class));
                break;
            case R.id.scan_iv:
                startActivityForResult(new Intent(this, CaptureActivity.class), REQUEST_SCAN);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or one without data, is ignored.
        if (requestCode == REQUEST_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            DiscoverFragment.handleScanResult(this, getProgressHandler(), data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The front tab gets the key first; if it consumes it, the activity's default handling,
        // such as back, does not run.
        if (currentFragment instanceof BaseFragment && ((BaseFragment) currentFragment).onKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to AppMainActivityPermissionsDispatcher, which started the request in
        // initData.
        AppMainActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    void handlePermissionDenied() {
        MxLog.info("permission denied");
        showPermissionDeniedDialog();
    }

    /**
     * On first install, or below Android M, "never ask again" is not reported to the user.
     */
    void handlePermissionNeverAskAgain() {
        // firstInstall is cleared here, so only the first report is silent; below Android M every
        // report is silent.
        if (MHAppPreference.getInstance().firstInstall.get()
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            MHAppPreference.getInstance().firstInstall.setAndCommit(false);
            return;
        }
        MxLog.info("permission never ask again");
        showPermissionDeniedDialog();
    }

    /**
     * One dialog at a time; its button opens this app's system settings page.
     */
    private void showPermissionDeniedDialog() {
        // Several denials in a row would otherwise stack dialogs.
        if (permissionDialog != null && permissionDialog.isShowing()) {
            return;
        }
        permissionDialog = DialogUtil.showMessageDialog(this, "权限不足",
                "相机，录音或存储等必要权限被禁用，程序将无法正常使用。请您前往授权后返回",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // This app's own details page, addressed by a package URI, where the
                        // permissions can be granted.
                        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(intent);
                    }
                });
    }
}
