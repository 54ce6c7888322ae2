package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.Types;

import java.io.InputStream;

/**
 * 我的资料：头像、昵称、姓名、账号和单位。
 * 点头像看大图，大图页的菜单选拍照或相册后选取新头像并上传；点昵称可修改昵称。
 */
public class MyInfoActivity extends BaseActivity {
    /**
     * The two codes must stay distinct; onActivityResult tells the avatar page from the photo
     * picker by them.
     */
    private static final int REQUEST_CODE_AVATAR = 1;
    private static final int REQUEST_CODE_PICK_PHOTO = 2;
    /** 头像上传前的边长，与服务器保存的大图一致 */
    private static final int AVATAR_SIZE = 512;

    private ImageView avatarView;
    private TextView nicknameView;
    private TextView nameView;
    private TextView accountView;
    private TextView organizationView;

    @Override
    public int getResID() {
        return R.layout.activity_my_info;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("我的资料");
        }
        avatarView = (ImageView) findViewById(R.id.iv_my_avatar);
        nicknameView = (TextView) findViewById(R.id.tv_my_nickname);
        nameView = (TextView) findViewById(R.id.tv_my_name);
        accountView = (TextView) findViewById(R.id.tv_my_account);
        organizationView = (TextView) findViewById(R.id.tv_my_organization);
    }

    @Override
    public void setListener(Activity target) {
        super.setListener(target);
        findViewById(R.id.layout_my_avatar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no own contact there is no avatar to show, so the tap does nothing.
                MHIContact me = ContactUtil.getMyContact();
                if (me == null) {
                    return;
                }
                Intent intent = new Intent(MyInfoActivity.this, AvatarImageActivity.class);
                intent.putExtra("contact", me.getId());
                startActivityForResult(intent, REQUEST_CODE_AVATAR);
            }
        });
        findViewById(R.id.layout_my_nickname).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNicknameDialog();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back from the avatar or picker pages shows current data.
        refreshInfo();
    }

    /**
     * With no own contact the rows keep what they showed.
     */
    private void refreshInfo() {
        MHIContact me = ContactUtil.getMyContact();
        if (me == null) {
            return;
        }
        // The photo, nickname, name and organization come from the own contact; the account is the
        // last login user kept in preferences.
        ContactPhotoHelper.of(me).showPhoto(true, avatarView);
        nicknameView.setText(me.getNickname());
        nameView.setText(me.getName());
        accountView.setText(SharePreferenceUtil.getLastLoginUser("", (Boolean) null));
        organizationView.setText(me.getOrganization());
    }

    /**
     * The nickname is 1 to 20 characters after trimming; an unchanged one is not sent.
     */
    private void showNicknameDialog() {
        MHIContact me = ContactUtil.getMyContact();
        if (me == null) {
            return;
        }
        final EditText editText = new EditText(this);
        // Caps typing at 20 characters; trimming can only shorten it.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        editText.setText(me.getNickname());
        // Cursor at the end so the old nickname can be edited straight away.
        editText.setSelection(editText.getText().length());
        new MyAlertDialogBuilder(this)
                .setTitle("修改昵称")
                .setView(editText)
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WidgetUtil.hideSoftInput(MyInfoActivity.this, editText);
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        WidgetUtil.hideSoftInput(MyInfoActivity.this, editText);
                        // Surrounding spaces are dropped; a nickname of only spaces counts as
                        // empty.
                        String nickname = editText.getText().toString().trim();
                        if (TextUtils.isEmpty(nickname)) {
                            WidgetUtil.showToast("昵称不能为空");
                            return;
                        }
                        // Compared after trimming, so "Tom " against "Tom" sends nothing.
                        if (nickname.equals(me.getNickname())) {
                            return;
                        }
                        updateNickname(nickname);
                    }
                })
                .show();
    }

    private void updateNickname(final String nickname) {
        progressHandler.showProgressMessage("正在保存...");
        // Only the nickname argument is given; every other field is passed as null.
        MHCore.getInstance().getContactService().updatePersonInfo(null, nickname, null, null, null,
                null, null, null, new MHOperationCallback.ResultWithMessageCallback() {
                    @Override
                    public void onSuccess(@Nullable Types.ResultWithMessage result) {
                        // A result other than 0 carries the server's reason.
                        if (result != null && result.ret == 0) {
                            progressHandler.clearProgressWithMessage("修改成功");
                            // View.post runs refreshInfo on the main thread, whatever thread the
                            // callback came on.
                            nicknameView.post(new Runnable() {
                                @Override
                                public void run() {
                                    refreshInfo();
                                }
                            });
                        } else {
                            // Shows the server's message when there is one, or the generic failure
                            // text.
                            progressHandler.clearProgressWithMessage(result == null || TextUtils.isEmpty(result.msg)
                                    ? "修改失败" : result.msg);
                        }
                    }

                    @Override
                    public void onFailure(int code, @Nullable String message) {
                        MxLog.warn("update nickname failed", code, message);
                        progressHandler.clearProgressWithMessage("修改失败");
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pages and results without data change nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_CODE_AVATAR) {
            // The big avatar page answers with the chosen source of the new picture.
            if (data.getBooleanExtra(AvatarImageActivity.KEY_editMyAvatar, false)) {
                Intent intent = new Intent(this, PickAndCropPhotoActivity.class);
                intent.putExtra(PickAndCropPhotoActivity.KEY_TAKE_PHOTO,
                        data.getBooleanExtra(AvatarImageActivity.KEY_takePhoto, false));
                // The picker crops to a square of AVATAR_SIZE, 512 by 512.
                intent.putExtra(PickAndCropPhotoActivity.KEY_WIDTH, AVATAR_SIZE);
                intent.putExtra(PickAndCropPhotoActivity.KEY_HEIGHT, AVATAR_SIZE);
                startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
            }
        } else if (requestCode == REQUEST_CODE_PICK_PHOTO) {
            // A missing "uri" reaches uploadAvatar as null and ends in the read-failure toast.
            Uri uri = data.getParcelableExtra("uri");
            uploadAvatar(uri);
        }
    }

    private void uploadAvatar(Uri uri) {
        Bitmap bitmap = null;
        if (uri != null) {
            try {
                // Any error while opening or decoding is logged and treated like a picture that
                // would not decode.
                InputStream in = getContentResolver().openInputStream(uri);
                bitmap = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                MxLog.error(null, e, "avatar");
            }
        }
        // Null here means no uri, a read error, or data that BitmapFactory could not decode;
        // nothing is uploaded.
        if (bitmap == null) {
            WidgetUtil.showToast("读取图片失败");
            return;
        }
        progressHandler.showProgressMessage("正在上传头像...");
        MHCore.getInstance().getContactService().uploadContactPhoto(bitmap, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                progressHandler.clearProgressWithMessage("头像已更新");
                // View.post runs the refresh on the main thread.
                avatarView.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshInfo();
                    }
                });
            }

            @Override
            protected void onFailure(int reason) {
                // The failure reason is not shown, only the fixed message.
                progressHandler.clearProgressWithMessage("头像上传失败");
            }
        });
    }
}
