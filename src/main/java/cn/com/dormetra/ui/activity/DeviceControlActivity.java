/*
 * Lists the devices taken from the keys of BoxOrderInfo.boxOrderMap and lets the user switch each
 * one on or off with a checkbox. Each checkbox change calls switchDevice, which sends a
 * single-device control request through the contact service. Devices reported as failed have their
 * rows rebound, so the checkbox shows the state ContactUtil reports, and a toast explains the
 * error code. The activity's devices list and the adapter's copy share one order, so a failed
 * contact's index in one serves as its adapter position.
 */
package cn.com.dormetra.ui.activity;

import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DeviceControlActivity extends BaseActivity {
    RecyclerView deviceList;

    DevicesAdapter adapter;
    /**
     * Same order as the adapter's copy; showFailures uses indexOf here as the adapter position.
     */
    List<MHIContact> devices ;

    @Override
    public void initLayout() {
        // The device list is a snapshot taken here, so later changes to boxOrderMap are not shown.
        super.initLayout();
        deviceList = (RecyclerView) findViewById(R.id.devices_recyclerview);
        deviceList.setLayoutManager(new LinearLayoutManager(this));

        adapter = new DevicesAdapter();
        devices = navigateUp();
        adapter.setData(devices);
        deviceList.setAdapter(adapter);
        deviceList.addItemDecoration(new MyItemDecoration());
    }

    /**
     * Copies the map's keys in its key-set iteration order; an empty map yields an empty list, not
     * null.
     */
    private List<MHIContact> navigateUp() {
        List<MHIContact> devices = new ArrayList<MHIContact>();
        if(BoxOrderInfo.boxOrderMap.size() > 0){
            Set<MHIContact> mhiContacts = BoxOrderInfo.boxOrderMap.keySet();
            for (MHIContact mhiContact : mhiContacts) {
                devices.add(mhiContact);
            }
        }
        return devices;
    }

    /**
     * Wraps the one contact and its requested state in a singleton map. onSuccess receives the
     * devices that still failed, possibly none. A failure of the whole request is turned into the
     * same map shape with the numeric code as text, so showFailures handles both cases.
     */
    private void switchDevice(final MHIContact contact, final boolean isOn){
        MHCore.getInstance().getContactService().setDeviceControls(Collections.singletonMap(contact, isOn), new MHOperationCallback<Map<MHIContact, String>, Types.Ignored>() {
            @Override
            public void onSuccess(Map<MHIContact, String> failedDevices) {
                showFailures(failedDevices);
            }

            @Override
            public void onFailure(int code, @Nullable Types.Ignored data) {
                Map<MHIContact,String> failure = new HashMap<>();
                failure.put(contact, String.valueOf(code));
                showFailures(failure);
            }
        });
    }

    // Each entry maps a device whose switch failed to its error code.
    private void showFailures(Map<MHIContact, String> failedDevices) {
        // Contacts that are not in this screen's list are skipped entirely.
        for (Map.Entry<MHIContact, String> pair : failedDevices.entrySet()) {
            final MHIContact contact = pair.getKey();
            if(devices.contains(contact)){
                // Rebinding the row reruns bindDevice, which sets the checkbox from
                // ContactUtil.isDeviceActive again. UI work is posted so it runs on the main
                // thread, whichever thread delivers the callback.
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyItemChanged(devices.indexOf(contact));
                    }
                });
                final String reason;
                // Codes are compared as strings; "-1" and any unlisted code give the same network
                // message.
                switch (pair.getValue()){
                    case "-1":
                        reason = "网络异常";
                        break;
                    case "404":
                        reason = "设备不存在";
                        break;
                    case "403":
                        reason = "无权限";
                        break;
                    case "500":
                        reason = "服务器错误";
                        break;
                    default:
                        reason = "网络异常";
                        break;
                }
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DeviceControlActivity.this,contact.getName()+"操作失败:"+reason,Toast.LENGTH_SHORT).show();
                    }
                });
            }

        }
    }


    @Override
    public int getResID() {
        return R.layout.activity_device_control;
    }

    private class MyItemDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Adds a one-pixel gap below every row.
            outRect.set(0, 0, 0, 1);
        }
    }

    private class DevicesAdapter extends RecyclerView.Adapter<DevicesAdapter.deviceViewHolder>{
        /**
         * The adapter's own list; setData replaces it with a copy, so later edits to the passed
         * list do not change what is shown.
         */
        ArrayList<MHIContact> devices = new ArrayList<MHIContact>();

        @Override
        public void onBindViewHolder(deviceViewHolder holder, int position) {
            bindDevice(holder,position);
        }

        @Override
        public deviceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent,viewType);
        }

        void setData(List<MHIContact> datas){
            devices = new ArrayList<MHIContact>(datas);
        }

        public deviceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_ctl_item, parent, false);
            deviceViewHolder holder = new deviceViewHolder(contentView );
            MxLog.debug("Holder: onCreateViewHolder:device_ctl_item");
            return holder;
        }

        public void bindDevice(deviceViewHolder holder, final int position) {
            final MHIContact device = devices.get(position);
            ContactPhotoHelper.of(device).showPhoto(false, holder.icon);
            String name = device.getName();
            // A name that is blank after trimming shows the placeholder, but a non-blank name is
            // shown untrimmed.
            name = TextUtils.isEmpty(name.trim()) ? "<未命名>" : name;
            holder.nameText.setText(name);
            holder.serialText.setText("序 列 号："+ContactUtil.getDeviceName(device));
            boolean deviceActive = ContactUtil.isDeviceActive(device);
            // Detach the previous listener so restoring the state does not switch a device
            holder.switchControl.setOnCheckedChangeListener(null);
            holder.switchControl.setChecked(deviceActive);
            holder.switchControl.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    switchDevice(device,isChecked);
                }
            });
        }

        @Override
        public int getItemCount() {
            return devices.size();
        }



        /**
         * Looks up the four row views once per inflated row, so each bind reuses them instead of
         * searching the layout again.
         */
        class deviceViewHolder extends RecyclerView.ViewHolder {
            ImageView icon;
            CheckBox switchControl;
            TextView serialText;
            TextView nameText;

            deviceViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.contact_icon);
                switchControl = (CheckBox) itemView.findViewById(R.id.switch_control);
                serialText= (TextView) itemView.findViewById(R.id.contact_sn);
                nameText = (TextView) itemView.findViewById(R.id.contact_name);
            }
        }

    }
}
