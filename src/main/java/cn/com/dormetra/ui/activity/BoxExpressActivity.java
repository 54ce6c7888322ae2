package cn.com.dormetra.ui.activity;

import android.text.TextUtils;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHIDeviceInfo;

/**
 * The order information of a box ("boxid"): its name, the order it came with, its serial number
 * and model.
 */
public class BoxExpressActivity extends BaseActivity {

    @Override
    public int getResID() {
        return R.layout.activity_box_express;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        // With no "boxid" extra the lookup gets -1; any id with no contact closes the screen
        // before the views are filled.
        MHIContact box = ContactUtil.getContactById(getIntent().getLongExtra("boxid", -1));
        if (box == null) {
            finish();
            return;
        }
        if (getActionBar() != null) {
            getActionBar().setTitle(R.string.box_express_title);
        }
        // A box without an order shows the no-order text instead.
        String orderId = BoxOrderInfo.boxOrderMap.get(box);
        // Device info may be absent, and the serial is then left blank.
        MHIDeviceInfo deviceInfo = box.getDeviceInfo();
        ((TextView) findViewById(R.id.tv_box_name)).setText(box.getDisplayName());
        ((TextView) findViewById(R.id.tv_order_id)).setText(TextUtils.isEmpty(orderId) ? getString(R.string.box_express_no_order) : orderId);
        ((TextView) findViewById(R.id.tv_box_sn)).setText(deviceInfo == null ? "" : deviceInfo.getSn());
        ((TextView) findViewById(R.id.tv_box_model)).setText(ContactUtil.getDeviceModel(box));
    }
}
