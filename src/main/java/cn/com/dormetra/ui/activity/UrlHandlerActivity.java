package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.os.Bundle;

import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Carries out an action handed to it and closes, showing nothing of its own. "addcontacts" is a
 * list of contact ids, each followed by ';' (as the group-creating screens build it): a friend
 * request that asks for verification goes to each of them, and each answer is told in a toast.
 */
public class UrlHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String addContacts = getIntent().getStringExtra("addcontacts");
        MxLog.info("UrlHandlerActivity", addContacts);
        // A missing or empty extra only closes the screen.
        if (!StringUtil.isEmpty(addContacts)) {
            requestFriends(addContacts);
        }
        // Closes at once. The friend requests' answers come later, as toasts.
        finish();
    }

    private void requestFriends(String contactIds) {
        // String.split drops trailing empty pieces, so "12;;34;" gives "12", "", "34", and the
        // empty middle piece is skipped below.
        for (String id : contactIds.split(";")) {
            if (StringUtil.isEmpty(id.trim())) {
                continue;
            }
            // Ids with no known contact are logged and skipped. The rest are still sent.
            final MHIContact contact = ContactUtil.getContactByIdString(id.trim());
            if (contact == null) {
                MxLog.info("UrlHandlerActivity no contact", id);
                continue;
            }
            // true asks for verification. The request carries an empty message.
            MHCore.getInstance().getContactService().addFriend(contact, true, "", new MHOperationCallback.SimpleCallback() {
                @Override
                protected void onSuccess() {
                    WidgetUtil.showToast("已向" + contact.getName() + "发送好友验证请求");
                }

                @Override
                protected void onFailure(int errCode) {
                    WidgetUtil.showToast("向" + contact.getName() + "发送好友验证请求失败");
                }
            });
        }
    }
}
