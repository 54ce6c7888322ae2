/*
 * Shows a contact's photo at full size, with the contact id taken from the "contact" intent extra.
 * For other contacts the action bar is hidden, and tapping the image closes the screen. For the
 * user's own contact, an overflow item opens a popup menu. The popup's choice is returned to the
 * caller with KEY_editMyAvatar set to true and KEY_takePhoto telling which item was picked.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;

/**
 * 查看头像 大图
 */

public class AvatarImageActivity extends BaseActivity {

    public static final String KEY_editMyAvatar = "editMyAvatar";
    public static final String KEY_takePhoto = "takePhoto";
    private ImageView avatarView = null;

    private MHIContact contact = null;

    @Override
    public void initLayout() {
        super.initLayout();
        // A missing extra defaults to -1; if no contact is found, the activity finishes at once
        // without setting up any views.
        long contactId = getIntent().getLongExtra("contact", -1);
        contact = ContactUtil.getContactById(contactId);
        if (contact == null) {
            finish();
            return;
        }

        ActionBar actionBar = getActionBar();
        // The action bar stays visible only for the user's own contact, since its menu holds the
        // avatar-edit entry.
        if (actionBar != null && !contact.isSelf()) {
            actionBar.hide();
        }
        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        ContactPhotoHelper photoHelper = ContactPhotoHelper.of(contact);
        photoHelper.showPhoto(true, avatarView);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        if (contact.isSelf()) {
            getMenuInflater().inflate(R.menu.common_more_menu, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.action_more) {
            navigateUp();
        }
        return true;
    }

    /**
     * Despite the name, this shows the avatar popup anchored at popmenu_anchor instead of
     * navigating.
     */
    private void navigateUp() {
        PopupMenu popupMenu = new PopupMenu(this, findViewById(R.id.popmenu_anchor));
        popupMenu.getMenuInflater().inflate(R.menu.my_avatar_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                Intent returnIntent = new Intent();
                returnIntent.putExtra(KEY_editMyAvatar, true);
                // KEY_takePhoto is true only for the take-photo item; any other item in the popup
                // returns false.
                returnIntent.putExtra(KEY_takePhoto, item.getItemId() == R.id.action_pick_avatar_take_photo);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
                return true;
            }
        });
        popupMenu.show();
    }

    @Override
    public int getResID() {
        return R.layout.activity_avatar_image;
    }
}
