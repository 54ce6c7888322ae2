package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;

/**
 * Names a box just bound by scanning its code ("boxid", "boxname"); the name is the one the box
 * shows to everyone.
 */
public class BoxReNameActivity extends BaseActivity {

    private EditText nameEdit;
    private String boxId;

    @Override
    public int getResID() {
        return R.layout.activity_box_rename;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.box_rename_title);
        }
        // Kept as a string and looked up only when confirmed, so the box has to be among the
        // contacts by then.
        boxId = getIntent().getStringExtra("boxid");
        nameEdit = (EditText) findViewById(R.id.et_box_name);
        nameEdit.setText(getIntent().getStringExtra("boxname"));
    }

    @Override
    public void setListener(Activity activity) {
        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so a name made only of spaces counts as empty.
                rename(nameEdit.getText().toString().trim());
            }
        });
    }

    /**
     * An empty name and an unknown box are refused before anything is sent.
     */
    void rename(String name) {
        if (name.length() == 0) {
            WidgetUtil.showToast("请输入会议终端名称");
            return;
        }
        MHIContact box = ContactUtil.getContactByIdString(boxId);
        if (box == null) {
            WidgetUtil.showToast("未找到该会议终端");
            return;
        }
        // The progress is cleared on success and on failure alike.
        progressHandler.showProgressMessage("操作中，请稍候...");
        MHCore.getInstance().getContactService().updateContactNickname(box, name, new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                progressHandler.clearProgress();
                WidgetUtil.showToast("修改成功");
                // The screen closes only after success; on failure it stays open for another try.
                finish();
            }

            @Override
            protected void onFailure(int errorCode) {
                progressHandler.clearProgressWithMessage("修改失败，请重试");
            }
        });
    }
}
