/*
 * Shows an invitation to become a user of a box device and lets the invited person accept it.
 * initLayout looks up the views and reads the box id, box name, inviter id and direction from the
 * launching intent, then either fills the screen or ends it with an expired-invitation toast.
 * setListener wires the photo to open the box's contact detail and wires the accept button to
 * acceptInvite. acceptInvite asks the contact service to make the current user a device user, then
 * opens the same detail screen and finishes on success.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHIDeviceInfo;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.Locale;

public class ChatLogSetBoxUserActivity extends BaseActivity {

    /**
     * Contact id of the box; -1 when the intent carries no "boxid", and initLayout treats that
     * value as an invalid invitation.
     */
    long boxId;

    String boxName;

    private ImageView boxPhotoView;
    private TextView boxNameView;
    private TextView receiverTitleView;
    private Button acceptButton;
    private Button rejectButton;

    /**
     * True when this user sent the invitation; it decides whether the sender or the receiver
     * layout is shown.
     */
    boolean isSender;

    /**
     * Contact of the person who sent the invitation; initLayout guarantees it is non-null before
     * updateViews reads its display name.
     */
    MHIContact inviter;

    @Override
    public void initLayout() {
        super.initLayout();
        ActionBar theBar = getActionBar();
        if (theBar != null) {
            theBar.setTitle("邀请成为使用人");
        }
        // The views are looked up before the intent is checked, so the fields are set even when
        // the activity finishes straight away below.
        this.boxPhotoView = (ImageView) this.findViewById(R.id.iv_box_photo);
        this.boxNameView = (TextView) this.findViewById(R.id.tv_box_name);
        this.receiverTitleView = (TextView) this.findViewById(R.id.tv_receiver_title);
        this.acceptButton = (Button) this.findViewById(R.id.btn_accept);
        this.rejectButton = (Button) this.findViewById(R.id.btn_reject);
        Intent intent = this.getIntent();
        this.isSender = intent.getBooleanExtra("direction_send", false);
        this.boxId = intent.getLongExtra("boxid", -1);
        this.boxName = intent.getStringExtra("boxName");
        // A missing "inviter" extra becomes an id of -1, and the contact lookup for that id is
        // caught by the null check that follows.
        this.inviter = ContactUtil.getContactById(intent.getLongExtra("inviter", -1));
        // All three values must be present, so a -1 box id, a null name or an unknown inviter each
        // close the screen instead of showing a half-filled invitation.
        if (this.boxId != -1 && this.boxName != null && this.inviter != null) {
            this.updateViews();
        } else {
            WidgetUtil.showToast("此邀请已过期");
            this.finish();
        }
    }

    private void updateViews() {
        // The sender and receiver layouts are mutually exclusive. For example, isSender true shows
        // layout_sender and removes layout_receiver entirely with GONE.
        this.findViewById(R.id.layout_sender).setVisibility(this.isSender ? View.VISIBLE : View.GONE);
        this.findViewById(R.id.layout_receiver).setVisibility(this.isSender ? View.GONE : View.VISIBLE);
        // The reject button is made INVISIBLE, so it keeps its space in the layout but cannot be
        // seen or tapped.
        this.rejectButton.setVisibility(View.INVISIBLE);
        this.boxNameView.setText(this.boxName);
        MHIContact boxContact = ContactUtil.getContactById(this.boxId);
        if (boxContact != null) {
            ContactPhotoHelper.of(boxContact).showPhoto(false, this.boxPhotoView);
            MHIDeviceInfo boxInfo = boxContact.getDeviceInfo();
            // If the box's device info already lists the current user's id, the accept button is
            // relabelled and disabled, because the invitation has already been accepted.
            if (boxInfo != null && boxInfo.getUserIds().contains(ContactUtil.getMyId())) {
                this.acceptButton.setText("您已接受成为使用人");
                this.acceptButton.setEnabled(false);
            }
        }
        // The receiver title places the inviter's display name first and the box name second in
        // the template, formatted with the device's default locale.
        String titleText = String.format(Locale.getDefault(), "%s邀请您成为%s使用人", this.inviter.getDisplayName(), this.boxName);
        this.receiverTitleView.setText(titleText);
    }

    @Override
    public int getResID() {
        return R.layout.activity_chatlog_set_box_user;
    }

    @Override
    public void setListener(Activity mActivityRef) {
        super.setListener(mActivityRef);
        this.boxPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatLogSetBoxUserActivity.this.navigateUp();
            }
        });
        this.acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChatLogSetBoxUserActivity.this.acceptInvite();
            }
        });
    }

    /**
     * Opens ContactDetailActivity for the box, passing its id as "contact_id". The invitation
     * screen stays open underneath.
     */
    void navigateUp() {
        Intent intent = new Intent(this, ContactDetailActivity.class);
        intent.putExtra("contact_id", this.boxId);
        this.startActivity(intent);
    }

    /**
     * The box contact is looked up again instead of being cached, so acceptance uses the current
     * device info. If the contact no longer exists, the tap does nothing.
     */
    void acceptInvite() {
        MHIContact boxContact = ContactUtil.getContactById(this.boxId);
        if (boxContact == null) {
            return;
        }
        MHIDeviceInfo boxInfo = boxContact.getDeviceInfo();
        // If the user is already listed, no server call is made and only the label is updated.
        if (boxInfo != null && boxInfo.getUserIds().contains(ContactUtil.getMyId())) {
            this.acceptButton.setText("您已接受成为使用人");
            return;
        }
        // A progress message covers the screen until one of the two callbacks clears it.
        this.progressHandler.showProgressMessage("操作中，请稍候...");
        MHCore.getInstance().getContactService().becomeDeviceUser(boxContact, new MHOperationCallback.SimpleCallback() {
            @Override
            public void onSuccess() {
                // On success the progress is replaced by a confirmation, the box detail screen
                // opens, and this invitation screen finishes so Back does not return to it.
                ChatLogSetBoxUserActivity.this.progressHandler.clearProgressWithMessage("您已成为使用人");
                Intent intent = new Intent(ChatLogSetBoxUserActivity.this, ContactDetailActivity.class);
                intent.putExtra("contact_id", ChatLogSetBoxUserActivity.this.boxId);
                ChatLogSetBoxUserActivity.this.startActivity(intent);
                ChatLogSetBoxUserActivity.this.finish();
            }

            @Override
            public void onFailure(int errorCode) {
                // On failure the screen stays open with a retry message, so the user can tap
                // accept again.
                ChatLogSetBoxUserActivity.this.progressHandler.clearProgressWithMessage("操作失败，请重试");
            }
        });
    }
}
