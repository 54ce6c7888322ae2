package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.RemoteAdapter;
import cn.com.dormetra.ui.entity.RemoteBeen;
import cn.com.dormetra.ui.fragment.DiscoverFragment;
import cn.com.dormetra.util.RemoteManager;
import cn.dtr.zxing.activity.CaptureActivity;

import com.telvilix.mhsdk.util.SundryUtil;

/**
 * 遥控会议终端列表：最近使用的、扫码后 24 小时内可临时遥控的和我是固定使用人的会议终端，
 * 可按名称（含拼音）搜索；点一项打开遥控器。扫描终端二维码后该终端加入临时列表并直接打开遥控器
 * （由 DiscoverFragment.handleScanResult 按本页面处理）。
 */
public class RemoteListActivity extends BaseActivity {
    /**
     * onActivityResult acts only on this code, with a RESULT_OK result and data.
     */
    private static final int REQUEST_CODE_SCAN = 0;

    private EditText searchEdit;
    private ListView remoteListView;
    private RemoteAdapter adapter;

    @Override
    public int getResID() {
        return R.layout.activity_remote_list;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("遥控会议终端");
        }
        searchEdit = (EditText) findViewById(R.id.et_remote_search);
        remoteListView = (ListView) findViewById(R.id.lv_remotes);
        // Starts with no list. The filter run in onResume fills it.
        adapter = new RemoteAdapter(this, null);
        remoteListView.setAdapter(adapter);
    }

    @Override
    public void setListener(Activity target) {
        super.setListener(target);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimmed, so leading or trailing spaces don't narrow the search.
                adapter.filter(s.toString().trim());
            }
        });
        remoteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Section headers are not terminals.
                Object item = adapter.getItem(position);
                if (item instanceof RemoteBeen) {
                    openRemote((RemoteBeen) item);
                }
            }
        });
        findViewById(R.id.btn_scan_remote).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(RemoteListActivity.this, CaptureActivity.class), REQUEST_CODE_SCAN);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A terminal scanned meanwhile, or one whose 24 hours ran out, shows here on return.
        adapter.filter(searchEdit.getText().toString().trim());
    }

    /**
     * A terminal still in the scanned list is controlled on the strength of the scan; any other
     * is checked with the server by the remote screen.
     */
    private void openRemote(RemoteBeen remote) {
        // An id that is not a number gives -1, and the tap then does nothing.
        long contactId = SundryUtil.parseLongOrDefault(remote.getId(), -1);
        if (contactId < 0) {
            return;
        }
        boolean scanned = false;
        // Scanned means the id is still in RemoteManager's temporary list. A terminal whose 24
        // hours ran out counts as not scanned.
        for (RemoteBeen temporary : RemoteManager.getInstance().getRemotes()) {
            if (remote.getId().equals(temporary.getId())) {
                scanned = true;
                break;
            }
        }
        Intent intent = new Intent(this, MxRemoteActivity.class);
        // MxRemoteActivity reads these keys. "scaned_box" must keep this spelling.
        intent.putExtra("contact_id", contactId);
        intent.putExtra("scaned_box", scanned);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled scan, or one with no data, leaves the list as it is.
        if (requestCode == REQUEST_CODE_SCAN && resultCode == Activity.RESULT_OK && data != null) {
            // Handled as on the discover tab: the terminal joins the temporary list and its remote
            // screen opens.
            DiscoverFragment.handleScanResult(this, progressHandler, data);
        }
    }
}
