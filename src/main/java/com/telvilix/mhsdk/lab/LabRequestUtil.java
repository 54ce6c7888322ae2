/*
 * Sends a start-recording request for the current user and retries it on failure. startRecord
 * reads the self contact, builds a RequestLabStartRecord with a failure callback, and hands it to
 * MHRequestExecutor; that callback calls startRecord again with one fewer retry.
 */
package com.telvilix.mhsdk.lab;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.newtork.http.MHRequestExecutor;
import com.telvilix.mhsdk.util.MxLog;

public class LabRequestUtil {

    public static void startRecord(final String confID, final String startTime, final String localUri, final String localHost, final String shared, final int retryTimes) {
        MHIContact contact = MHCore.getInstance().getContactService().getSelfContact();
        String dn = "";
        String dnParentUid = "";
        // With no self contact, the uid sent keeps its initial value.
        if (contact != null) {
            dn = contact.getDn();
            dnParentUid = String.valueOf(contact.getId());
            MxLog.debug(dn);
        }
        final RequestLabStartRecord request = new RequestLabStartRecord(confID, dnParentUid, startTime, localUri, localHost, shared, new CallbackX<RequestLabStartRecord.SuccessRsp, Object>() {
            @Override
            protected void onFailure(int code, Object error) {
                super.onFailure(code, error);
                // Stops once retryTimes is below zero, so a starting value of 2 gives four
                // attempts in all: 2, 1, 0, then -1.
                if (retryTimes < 0) {
                    //不再尝试
                    return;
                }
                // Each retry builds a fresh request and reads the self contact again.
                startRecord(confID, startTime, localUri, localHost, shared, retryTimes - 1);
            }
        });
        MHRequestExecutor.execute(request);
    }
}
