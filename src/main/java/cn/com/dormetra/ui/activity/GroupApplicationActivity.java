package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.session.SessionUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import java.util.Locale;

/**
 * An invitation into a real-name group, opened from its chat log entry ("groupid", "groupname",
 * "inviter", "direction_send"). The invited user accepts it here and is taken to the group's
 * session; the inviter sees the invitation only.
 */
public class GroupApplicationActivity extends BaseActivity {

    private String groupId;
    private boolean isSender;
    private Button acceptButton;

    @Override
    public int getResID() {
        return R.layout.activity_group_application;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.group_application_title);
        }
        Intent intent = getIntent();
        groupId = intent.getStringExtra("groupid");
        String groupName = intent.getStringExtra("groupname");
        // Without the extra the user is treated as the invitee, and the accept button is shown.
        isSender = intent.getBooleanExtra("direction_send", false);
        // A missing inviter id looks up -1. A null inviter or group id closes the screen.
        MHIContact inviter = ContactUtil.getContactById(intent.getLongExtra("inviter", -1));
        if (groupId == null || inviter == null) {
            WidgetUtil.showToast("邀请已过期");
            finish();
            return;
        }
        acceptButton = (Button) findViewById(R.id.btn_accept);
        ((TextView) findViewById(R.id.tv_group_name)).setText(groupName);
        String text = isSender
                ? String.format(Locale.getDefault(), "您已邀请成员加入实名团队%s", groupName)
                : String.format(Locale.getDefault(), "%s邀请您加入实名团队%s", inviter.getDisplayName(), groupName);
        ((TextView) findViewById(R.id.tv_invite_text)).setText(text);
        // The inviter only views the invitation and gets no accept button.
        acceptButton.setVisibility(isSender ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setListener(Activity activity) {
        // When initLayout finished early, acceptButton was never assigned, so no listener is set.
        if (isFinishing()) return;
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                accept();
            }
        });
    }

    /**
     * Accepts the invitation; the group's session opens once the user is in.
     */
    void accept() {
        progressHandler.showProgressMessage("操作中，请稍候...");
        MHCore.getInstance().getGroupService().fetchGroupInfo(groupId, new MHOperationCallback<MHIGroup, Types.Ignored>() {
            @Override
            public void onSuccess(MHIGroup group) {
                // Progress is cleared on both outcomes.
                progressHandler.clearProgress();
                MHISession session = SessionUtil.getSession(group);
                // With no session for the group, the screen just closes.
                if (session != null) {
                    Intent intent = new Intent(GroupApplicationActivity.this, SessionActivity.class);
                    intent.putExtra("id", session.getId());
                    startActivity(intent);
                }
                finish();
            }

            @Override
            public void onFailure(int errorCode, Types.Ignored ignored) {
                // On failure the screen stays open so the user can tap accept again.
                progressHandler.clearProgressWithMessage("加入实名团队失败，请重试");
            }
        });
    }
}
