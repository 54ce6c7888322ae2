package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

/**
 * The TV home's id entry: the number typed with the remote goes back to the caller as the
 * "conferenceID" extra (RESULT_OK); the caller checks it. Cancel returns RESULT_CANCELED.
 */
public class InputConferenceIDActivity extends BaseActivity {

    private EditText conferenceIdEdit;

    @Override
    public int getResID() {
        return R.layout.activity_input_conference_id;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        conferenceIdEdit = (EditText) findViewById(R.id.et_conference_id);
        findViewById(R.id.btn_conference_id_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                // The trimmed text may be empty; the caller checks it.
                data.putExtra("conferenceID", WidgetUtil.getTrimmedText(conferenceIdEdit));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        findViewById(R.id.btn_conference_id_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same result as leaving with Back, which Android reports as
                // RESULT_CANCELED with no data.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }
}
