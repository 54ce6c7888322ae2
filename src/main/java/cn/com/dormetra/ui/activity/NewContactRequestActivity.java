package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.NewContactAdapter;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;

/**
 * New contacts: the friend requests sent and received (NewContactAdapter), and a search by phone
 * number whose matches open in SearchContactsResultActivity.
 */
public class NewContactRequestActivity extends BaseActivity {

    private NewContactAdapter adapter;
    private EditText searchEdit;

    @Override
    public int getResID() {
        return R.layout.activity_new_contact_request;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.new_contact_title);
        }
        searchEdit = (EditText) findViewById(R.id.et_search);
        ListView listView = (ListView) findViewById(R.id.lv_list);
        listView.setEmptyView(findViewById(R.id.tv_empty_view));
        adapter = new NewContactAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void setListener(Activity activity) {
        findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a field holding only spaces counts as empty.
                search(searchEdit.getText().toString().trim());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The requests reload on every resume, so changes made on other screens show on return.
        adapter.reloadRequests();
    }

    /**
     * An empty number is refused before anything is sent.
     */
    void search(String account) {
        if (account.length() == 0) {
            WidgetUtil.showToast("请输入对方的手机号");
            return;
        }
        progressHandler.showProgressMessage("正在查找...");
        // The progress is cleared in every outcome: no match, a match, or a failure.
        MHCore.getInstance().getContactService().searchContacts(account, null, true, new MHOperationCallback<MHIContact[], Types.Ignored>() {
            @Override
            public void onSuccess(MHIContact[] found) {
                progressHandler.clearProgress();
                // A null result and an empty result both count as "not found".
                if (found == null || found.length == 0) {
                    WidgetUtil.showToast("未找到该用户");
                    return;
                }
                // Only the ids go to the result screen. The ArrayList<Long> goes in as a
                // Serializable extra under "contact_list".
                ArrayList<Long> ids = new ArrayList<>();
                for (MHIContact contact : found) {
                    ids.add(contact.getId());
                }
                Intent intent = new Intent(NewContactRequestActivity.this, SearchContactsResultActivity.class);
                intent.putExtra("contact_list", ids);
                startActivity(intent);
            }

            @Override
            public void onFailure(int errorCode, Types.Ignored ignored) {
                progressHandler.clearProgressWithMessage("查找失败，请重试");
            }
        });
    }
}
