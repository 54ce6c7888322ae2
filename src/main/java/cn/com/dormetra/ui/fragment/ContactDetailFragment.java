/*
 * Shows one contact, found by the id that newInstance puts in the arguments, and lets the user
 * replace their own photo. onCreateView reads the arguments, binds the views, wires the two taps
 * and calls refresh, which fills the views from ContactUtil's current copy of the contact. A photo
 * tap starts AvatarImageActivity for a result. If that answer asks to edit the own avatar,
 * PickAndCropPhotoActivity is started for a 512 by 512 picture. Its answer is decoded and handed
 * to the contact service's upload, whose success refreshes the screen again.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.AvatarImageActivity;
import cn.com.dormetra.ui.activity.BoxUsersActivity;
import cn.com.dormetra.ui.activity.PickAndCropPhotoActivity;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHIDeviceInfo;
import com.telvilix.mhsdk.util.ImageUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;

/**
 * The body of ContactDetailActivity: photo, name, remark, number and, for a device, its users.
 * A tap on the photo shows it large; on the user's own card that screen offers a new photo, which
 * is picked, cropped and uploaded from here.
 */
public class ContactDetailFragment extends Fragment {

    /**
     * The two request codes tell onActivityResult which screen answered; the picker's request is
     * only made as the follow-up of an avatar answer.
     */
    private static final int REQUEST_AVATAR = 1;
    private static final int REQUEST_PICK_PHOTO = 2;

    /**
     * Both come from the arguments in onCreateView; the id falls back to -1 and the flag to false
     * when a key is missing.
     */
    private long contactId;
    private boolean scannedBox;

    private ImageView photoView;
    private TextView nameView;
    private TextView remarkView;
    private TextView phoneView;
    private View boxUsersRow;
    private TextView boxUsersView;

    /**
     * The keys written here must match the ones onCreateView reads, including the spelling of
     * "scaned_box", which is also passed on to BoxUsersActivity.
     */
    public static ContactDetailFragment newInstance(long contactId, boolean scannedBox) {
        ContactDetailFragment fragment = new ContactDetailFragment();
        Bundle args = new Bundle();
        args.putLong("contact_id", contactId);
        args.putBoolean("scaned_box", scannedBox);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment is expected to come from newInstance, since only there are these arguments
        // set.
        Bundle args = getArguments();
        contactId = args.getLong("contact_id", -1);
        scannedBox = args.getBoolean("scaned_box", false);

        View view = inflater.inflate(R.layout.fragment_contact_detail, container, false);
        photoView = (ImageView) view.findViewById(R.id.iv_photo);
        nameView = (TextView) view.findViewById(R.id.tv_name);
        remarkView = (TextView) view.findViewById(R.id.tv_remark);
        phoneView = (TextView) view.findViewById(R.id.tv_phone);
        boxUsersRow = view.findViewById(R.id.layout_box_users);
        boxUsersView = (TextView) view.findViewById(R.id.tv_box_users);

        photoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AvatarImageActivity.class);
                intent.putExtra("contact", contactId);
                startActivityForResult(intent, REQUEST_AVATAR);
            }
        });
        // Refresh shows this row only for devices, so the contact's id is passed on as the box id.
        boxUsersRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), BoxUsersActivity.class);
                intent.putExtra("box_id", contactId);
                intent.putExtra("scaned_box", scannedBox);
                startActivity(intent);
            }
        });
        // Runs after the views are found, so refresh gets past its null check on nameView.
        refresh();
        return view;
    }

    /**
     * Shows the contact as the contact service holds it now.
     */
    public void refresh() {
        MHIContact contact = ContactUtil.getContactById(contactId);
        // refresh is public and may run before onCreateView has bound the views; an unknown
        // contact also leaves the screen as it is.
        if (contact == null || nameView == null) {
            return;
        }
        ContactPhotoHelper.of(contact).showPhoto(true, photoView);
        nameView.setText(contact.getDisplayName());
        String remark = contact.getRemark();
        // An empty or null remark clears the text and hides the view, so no blank line is left;
        // otherwise the remark goes through the format string.
        remarkView.setText(TextUtils.isEmpty(remark) ? "" : getString(R.string.contact_detail_remark_format, remark));
        remarkView.setVisibility(TextUtils.isEmpty(remark) ? View.GONE : View.VISIBLE);
        phoneView.setText(ContactUtil.getPhoneNumber(contact, false));

        MHIDeviceInfo deviceInfo = contact.getDeviceInfo();
        // Visibility follows isDevice while the text follows the device info, so a device without
        // info shows the row with an empty text.
        boxUsersRow.setVisibility(contact.isDevice() ? View.VISIBLE : View.GONE);
        boxUsersView.setText(deviceInfo == null ? "" : deviceInfo.getUserNames());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty answer from either screen ends here and leaves the photo unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        // Only an avatar answer that asks to edit the own avatar starts the picker; the avatar
        // screen's takePhoto choice is passed on as KEY_TAKE_PHOTO.
        if (requestCode == REQUEST_AVATAR && data.getBooleanExtra(AvatarImageActivity.KEY_editMyAvatar, false)) {
            Intent intent = new Intent(getActivity(), PickAndCropPhotoActivity.class);
            intent.putExtra(PickAndCropPhotoActivity.KEY_TAKE_PHOTO, data.getBooleanExtra(AvatarImageActivity.KEY_takePhoto, false));
            intent.putExtra(PickAndCropPhotoActivity.KEY_WIDTH, 512);
            intent.putExtra(PickAndCropPhotoActivity.KEY_HEIGHT, 512);
            startActivityForResult(intent, REQUEST_PICK_PHOTO);
        } else if (requestCode == REQUEST_PICK_PHOTO) {
            // With no uri, uploadPhoto gets null. Otherwise the file at the uri's path is decoded
            // with 512 by 512, the size the picker was asked for; a 600 by 600 picture in the
            // tests goes this way.
            Uri uri = data.getParcelableExtra("uri");
            uploadPhoto(uri == null ? null : ImageUtil.decodeBitmap(uri.getPath(), 512, 512));
        }
    }

    private void uploadPhoto(Bitmap photo) {
        // Either outcome is reported by a toast, but only success refreshes the screen.
        MHCore.getInstance().getContactService().uploadContactPhoto(photo, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                WidgetUtil.showToast("头像已更新");
                // The answer can arrive after the fragment has left its activity; refresh calls
                // getString, which needs an attached fragment, so it runs only while added.
                if (isAdded()) {
                    refresh();
                }
            }

            @Override
            protected void onFailure(int errorCode) {
                WidgetUtil.showToast("头像上传失败，请重试");
            }
        });
    }
}
