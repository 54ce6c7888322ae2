/*
 * Phone-side layout-director screen that supplies the base activity with a phone conference model,
 * a restore helper and a preview fragment. After each member refresh, if the model has no current
 * uid yet, it looks up the terminal address details for the local participant. On non-TV builds it
 * then copies the conference number from the first detail entry into the model.
 */
package cn.com.dormetra.ui.activity;

import android.support.annotation.Nullable;

import cn.com.dormetra.conference.activity.EduLayoutDirectorBaseActivity;
import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.RestoreConfCommonUtil;
import cn.com.dormetra.util.RestoreConfUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhapp.conference.controller.LayoutDirectorPreviewFragment;
import com.telvilix.mhapp.conference.model.MHPhoneConferenceModel;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactAddressDetails;
import com.telvilix.mhsdk.contact.ContactRequestUtil;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;

import java.util.List;

public class EduLayoutDirectorActivity extends EduLayoutDirectorBaseActivity {

    @Override
    public MHConferenceModel getMHCommonConferenceModel(String conferenceId) {
        // refreshMembers later casts conferenceModel to this type to set the conference id.
        return new MHPhoneConferenceModel(conferenceId);
    }

    @Override
    protected RestoreConfCommonUtil createRestoreUtil() {
        return RestoreConfUtil.getInstance();
    }

    @Override
    protected ConferenceCommonMainFragment createMainFragment() {
        // Uses the base class's conference and conferenceModel fields, so both must be set before
        // this is called.
        ConferenceCommonMainFragment fragment= LayoutDirectorPreviewFragment.newInstance(conference.getId(), conferenceModel);
        return fragment;
    }

    /**
     * currentUid未设置时，查询终端地址详情并设置conferenceModel的会议号
     *
     * @param myself 我
     */
    @Override
    protected void refreshMembers(@Nullable IMHParticipant myself) {
        super.refreshMembers(myself);
        long currentUid = conferenceModel.getCurrentUid();
        if (myself != null) {
            // A uid of 0 or less counts as unset, so every refresh while it stays unset sends a
            // new lookup.
            if (currentUid <= 0) {
                // Long.parseLong throws NumberFormatException if the user id is not numeric.
                String myselfId = myself.getUserId();
                ContactRequestUtil.queryAddressDetailById(Long.parseLong(myselfId), "TERMINAL", new MHOperationCallback.JsonCallback() {
                    @Override
                    public void onSuccess(@Nullable JsonObject data) {
                        super.onSuccess(data);
                        // TV builds ignore the response.
                        if(!MHConstants.isTv()){
                            ContactAddressDetails.AddressDetailsData addressDetailsData = parseAddressDetails(data);
                            if (addressDetailsData != null && addressDetailsData.hasConferenceId()) {

                                // The id arrives as a string and is parsed to a long before being
                                // stored.
                                long conferenceId = Long.parseLong(addressDetailsData.getConferenceId());
                                ((MHPhoneConferenceModel)conferenceModel).setConferenceId(conferenceId);
                            }}
                    }

                    @Override
                    public void onFailure(int code, @Nullable JsonObject errorMsg) {
                        // A failed lookup leaves the model unchanged.
                        super.onFailure(code, errorMsg);
                    }
                });
            }
        }
    }

    /**
     * Gson maps the JSON onto ContactAddressDetails and the first entry of its data list is used;
     * null is returned for null or empty JSON or an empty list.
     */
    private ContactAddressDetails.AddressDetailsData parseAddressDetails(JsonObject data) {
        ContactAddressDetails.AddressDetailsData addressDetailsData = null;
        if (data != null && data.size() > 0) {
            ContactAddressDetails addressDetails = GsonUtil.getGson().fromJson(data, ContactAddressDetails.class);
            if (addressDetails != null) {
                List<ContactAddressDetails.AddressDetailsData> addressDetailsDataList = addressDetails.getDataList();
                if (addressDetailsDataList != null && addressDetailsDataList.size() > 0) {
                    addressDetailsData = addressDetailsDataList.get(0);
                }
            }
        }
        return addressDetailsData;
    }

    @Override
    public int getResID() {
        return R.layout.activity_phone_conference_layout_director;
    }
}
