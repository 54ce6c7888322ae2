package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Gives the admin rights of the devices to the receiver.
 */
class RequestTransferDevices extends RequestContact {
    @SerializedName("receiver")
    private final String receiver;
    @SerializedName("devices")
    private final List<String> devices;

    RequestTransferDevices(String receiver, Collection<String> devices, ICallback callback) {
        super(callback);
        this.receiver = receiver;
        // The devices are copied into a list so that Gson writes a JSON array. A null collection
        // throws.
        this.devices = new ArrayList<>(devices);
    }

    @Override
    protected boolean validate() {
        // The request needs both a receiver and at least one device.
        return !StringUtil.isEmpty(receiver) && !devices.isEmpty();
    }

    @Override
    public String getName() {
        return "pgm.device.transfer";
    }

    @Override
    public String getUrlPath() {
        return "/device/transfer/admin";
    }
}
