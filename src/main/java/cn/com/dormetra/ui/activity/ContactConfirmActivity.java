package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;

/**
 * Sends a friend request with a message to the contact in "contact_id"; the peer confirms it
 * before the two become friends.
 */
public class ContactConfirmActivity extends BaseActivity {

    private MHIContact contact;
    private EditText messageEdit;
    private Button sendButton;

    @Override
    public int getResID() {
        return R.layout.activity_contact_confirm;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // A missing extra looks up -1. A null contact finishes the screen before any view is
        // touched.
        contact = ContactUtil.getContactById(getIntent().getLongExtra("contact_id", -1));
        if (contact == null) {
            finish();
            return;
        }
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.contact_confirm_title);
        }
        ContactPhotoHelper.of(contact).showPhoto(false, (ImageView) findViewById(R.id.contact_icon));
        ((TextView) findViewById(R.id.contact_name)).setText(contact.getDisplayName());
        messageEdit = (EditText) findViewById(R.id.et_message);
        // The message is prefilled with the user's own display name and can be edited before
        // sending.
        messageEdit.setText(getString(R.string.contact_confirm_default_message, ContactUtil.getMyDisplayName()));
        sendButton = (Button) findViewById(R.id.btn_send);
    }

    @Override
    public void setListener(Activity activity) {
        // When initLayout finished early, sendButton was never assigned, so no listener is set.
        if (isFinishing()) return;
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, and an empty message is still sent.
                sendRequest(messageEdit.getText().toString().trim());
            }
        });
    }

    void sendRequest(String message) {
        progressHandler.showProgressMessage("正在发送好友验证...");
        MHCore.getInstance().getContactService().addFriend(contact, true, message, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                progressHandler.clearProgress();
                WidgetUtil.showToast("好友验证已发送");
                // The screen closes only on success. A failure leaves it open with the typed
                // message, so the user can send again.
                finish();
            }

            @Override
            protected void onFailure(int errorCode) {
                progressHandler.clearProgressWithMessage("添加好友失败");
            }
        });
    }
}
