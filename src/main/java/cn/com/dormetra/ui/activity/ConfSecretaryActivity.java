/*
 * Offers a choice of how to run a conference for one session and hands that choice back to the
 * caller. onCreate resolves the session from the "sessionid" extra, finishing at once if none is
 * found, titles the action bar, and shows one of two layouts chosen by the "showUiModel" extra.
 * Tapping one of the three options returns RESULT_OK with an "operation_type" code and closes the
 * screen.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;

public class ConfSecretaryActivity extends BaseActivity {

    /**
     * These codes, 1 to 3, are the values placed under "operation_type" in the result, one per
     * clickable option.
     */
    public static final int OPERATION_TYPE_JOIN_CONF = 1;       // 加入会议
    public static int OPERATION_TYPE_OWN_JOIN_CONF = 2;  // 自己加入会议
    public static int OPERATION_TYPE_CALL_ALL_MEMBER_CONF = 3;  // 向所有人呼叫会议
    @BindView(R.id.show_ui_model_one)
    RelativeLayout mModelOneLayoutView;
    @BindView(R.id.show_ui_model_two)
    RelativeLayout mModelTwoLayoutView;
    @BindView(R.id.secret_model_join_conf_layout)
    LinearLayout mJoinConfLayout;
    @BindView(R.id.secret_model_own_join_conf_layout)
    LinearLayout mOwnJoinConfLayout;
    @BindView(R.id.secret_model_call_all_member_conf_layout)
    LinearLayout mStartConfLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);
        ButterKnife.bind(this);
        Intent it = getIntent();
        // Both default to -1, so a missing intent or extra leads to getSession(-1) and, if that
        // yields null, to a toast and finish before any layout is changed.
        int SessionID = -1;
        int showUIModel = -1;
        if (it != null) {
            SessionID = it.getIntExtra("sessionid", -1);
            showUIModel = it.getIntExtra("showUiModel", -1);
        }
        session = SessionUtil.getSession(SessionID);
        if (session == null) {
            WidgetUtil.showToast("当前会话为空！！！");
            finish();
            return;
        }
        if (getActionBar() != null) {
            // With no group name the title counts members, so a five-member group shows the
            // conference label followed by "(5)".
            if (TextUtils.isEmpty(session.getGroup().getName())) {
                getActionBar().setTitle("会议(" + session.getGroup().getMemberCount() + ")");
            } else {
                getActionBar().setTitle(session.getDisplayTitle());
            }
        }
        // Any other value, including the default -1, leaves both layouts as the inflated layout
        // sets them.
        if (showUIModel == 1) {
            mModelOneLayoutView.setVisibility(View.VISIBLE);
            mModelTwoLayoutView.setVisibility(View.GONE);
        } else if (showUIModel == 2) {
            mModelOneLayoutView.setVisibility(View.GONE);
            mModelTwoLayoutView.setVisibility(View.VISIBLE);
            // The own-join option shows only from six members up: five hides it, six keeps it.
            if (session.getGroup().getMemberCount() < 6) {
                mOwnJoinConfLayout.setVisibility(View.GONE);
            }
        }
    }

    @OnClick({R.id.secret_model_join_conf_layout, R.id.secret_model_own_join_conf_layout,
    R.id.secret_model_call_all_member_conf_layout})
    protected void onclick(View v) {
        switch (v.getId()) {
            case R.id.secret_model_join_conf_layout:
                // The launching intent is reused as the result, so the caller gets back its
                // original extras, such as "sessionid", along with the operation type.
                Intent data = getIntent();
                data.putExtra("operation_type", ConfSecretaryActivity.OPERATION_TYPE_JOIN_CONF);
                setResult(RESULT_OK, data);
                finish();
                break;
            case R.id.secret_model_own_join_conf_layout:
                Intent data1 = getIntent();
                data1.putExtra("operation_type", ConfSecretaryActivity.OPERATION_TYPE_OWN_JOIN_CONF);
                setResult(RESULT_OK, data1);
                finish();
                break;
            case R.id.secret_model_call_all_member_conf_layout:
                Intent data2 = getIntent();
                data2.putExtra("operation_type", ConfSecretaryActivity.OPERATION_TYPE_CALL_ALL_MEMBER_CONF);
                setResult(RESULT_OK, data2);
                finish();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false keeps the menu from showing when onCreate found no session.
        if (session == null) {
            return false;
        }
        getMenuInflater().inflate(R.menu.conf_secretary, menu);

        MenuItem portal = menu.findItem(R.id.action_realname);
        portal.setEnabled(false);

        // showPortal is true only for a group session whose group is marked real-name.
        boolean showPortal = session.isGroupSession() && session.getGroup().isRealname();
        MenuItem it = menu.findItem(R.id.action_realname);
        it.setVisible(showPortal);

        MHIGroup group = session.getGroup();
        if (group != null) {
            it = menu.findItem(R.id.action_members);
            it.setVisible(session.isGroupSession() && !group.isDismissed() && group.isMember());
        }
        // hide the portal and members items
        it = menu.findItem(R.id.action_realname);
        it.setVisible(false);
        it = menu.findItem(R.id.action_members);
        it.setVisible(false);


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (session == null) {
            return true;
        }
        int id = item.getItemId();

        // The members item opens GroupInfoActivity with the session's display name under "group";
        // any other item id closes the screen, and every selection, even with no session, returns
        // true.
        if (id == R.id.action_members) {
            String groupName = session.getDisplayName();
            if (groupName != null) {
                Intent it = new Intent(this, GroupInfoActivity.class);
                it.putExtra("group", groupName);
                startActivity(it);
            }
        } else {
            finish();
        }
        return true;
    }

    @Override
    public int getResID() {
        return R.layout.activity_confsecretary;
    }

    /**
     * Null until onCreate resolves it, and still null when that lookup fails, which is why both
     * menu callbacks check it first.
     */
    @Nullable
    MHISession session;
}
