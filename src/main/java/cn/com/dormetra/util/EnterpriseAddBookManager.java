/*
 * Wraps the enterprise address-book requests and turns their JSON results into response beans.
 * Request methods hand their arguments straight to EnterpriseAddBookRequestUtil, and their results
 * come back through a JsonCallback. The caller then passes that JSON to the matching parse method,
 * which uses the shared Gson instance in MHConstants. parseDepartmentMembers and
 * addMembersToContacts also add member mobile numbers as ids to the static
 * ContactWrapper.enterpriseContactIds collection, which every caller shares.
 */
package cn.com.dormetra.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import cn.com.dormetra.phonecall.ContactWrapper;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.enterprise.AdvisoryLayerListResp;
import com.telvilix.mhsdk.enterprise.DepartmentDetailResp;
import com.telvilix.mhsdk.enterprise.DepartmentMemberResp;
import com.telvilix.mhsdk.enterprise.DepartmentOrgResp;
import com.telvilix.mhsdk.enterprise.EnterpriseAddBookRequestUtil;
import com.telvilix.mhsdk.enterprise.EnterpriseMemberBean;
import com.telvilix.mhsdk.enterprise.EnterpriseResp;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * 企业通讯录管理
 */
public class EnterpriseAddBookManager {
    private static int firstLevel = 1;
    private static int secondLevel = 2;

    public static void setAddressLevel(String etag, EnterpriseAddBookRequestUtil.AddressLevel level) {
        EnterpriseAddBookRequestUtil.setAddressLevel(etag, level);
    }

    /**
     * A JSON null gives null rather than an empty response, so callers must check the result.
     */
    public static DepartmentOrgResp parseDepartmentOrg(JsonElement data) {
        if (!data.isJsonNull()) {
            return MHConstants.gson.fromJson(data, DepartmentOrgResp.class);
        }

        return null;
    }

    public static void fetchMembersByIds(Set<String> ids, MHOperationCallback.JsonCallback callback) {
        EnterpriseAddBookRequestUtil.fetchMembersByIds(ids, callback);
    }

    /**
     * Returns null when the JSON is null or the response has no data; otherwise it returns the
     * contacts the contact service finds for the members' mobile numbers.
     */
    public static List<MHIContact> parseDepartmentMembers(JsonElement data) {

        if (!data.isJsonNull()) {
            DepartmentMemberResp departmentMemberResp = MHConstants.gson.fromJson(data, DepartmentMemberResp.class);
            if (departmentMemberResp != null && departmentMemberResp.getData() != null) {
                List<EnterpriseMemberBean> enterpriseMemberBeanList = departmentMemberResp.getData().getMembers();
                // Only mobiles that parse to a positive long become lookup ids: "13800000000" is
                // kept, while "abc" (parsed to -1) and "0" are dropped.
                List<Long> contactIds = new LinkedList<>();
                for (EnterpriseMemberBean enterpriseMemberBean : enterpriseMemberBeanList) {
                    long mobile = SundryUtil.parseLongOrDefault(enterpriseMemberBean.getMobile(), -1);
                    if (mobile > 0) {
                        contactIds.add(mobile);
                    }
                }
                // Contacts are looked up by the mobile-derived ids, with 0L as the second
                // argument, so members with no matching contact are not in the returned list.
                List<MHIContact> contacts = MHCore.getInstance().getContactService().getContactsByIds(contactIds, 0L);
                for (MHIContact contact : contacts) {
                    // The contains check keeps the shared id collection free of duplicates when
                    // the same department is parsed again.
                    if (!ContactWrapper.enterpriseContactIds.contains(contact.getId())) {
                        ContactWrapper.enterpriseContactIds.add(contact.getId());
                    }
                }
                return contacts;
            }
        }
        return null;
    }

    public static void requestAddressBook(MHOperationCallback.JsonCallback callback) {
        EnterpriseAddBookRequestUtil.requestAddressBook( callback);
    }

    public static void requestAddressBookInfo(String addrCache, String modifyTime, String moduleId, String obj, MHOperationCallback.JsonCallback callback) {
        // Forwards all arguments in order, with an empty string inserted as the fourth argument.
        EnterpriseAddBookRequestUtil.requestAddressBookInfo(addrCache, modifyTime, moduleId, "", obj, callback);
    }
    public static void requestAddressBookByKey(String etag, MHOperationCallback.JsonCallback callback) {
        EnterpriseAddBookRequestUtil.requestAddressBookByKey(etag, callback);
    }

    public static void requestAddressBookWithFields(String etag, String depId, String searchStr, String fields, MHOperationCallback.JsonCallback callback) {
        EnterpriseAddBookRequestUtil.requestAddressBookWithFields(etag, depId, searchStr, fields, callback);
    }

    /**
     * A parse failure is printed and gives null, so a bad payload can't throw out of this method.
     */
    public static EnterpriseResp parseEnterprise(JsonObject data) {
        if (data == null || data.isJsonNull()) {
            return null;
        }
        try {
            return MHConstants.gson.fromJson(data, EnterpriseResp.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static DepartmentDetailResp parseDepartmentDetail(JsonElement data) {
        // Starts from an empty response, so a JSON null gives an empty object rather than null;
        // otherwise the Gson result replaces it.
        DepartmentDetailResp departmentDetail = new DepartmentDetailResp();
        if (!data.isJsonNull()) {
            departmentDetail = MHConstants.gson.fromJson(data, DepartmentDetailResp.class);
        }
        return departmentDetail;
    }

    public static List<EnterpriseMemberBean> parseEnterpriseMembers(JsonArray data) {
        MxLog.info("getEnterpriseMemberList");
        List<EnterpriseMemberBean> list = new ArrayList<>();
        // A JSON null leaves the empty list; otherwise the TypeToken lets Gson build a List of
        // EnterpriseMemberBean from the array.
        if (!data.isJsonNull()) {
            list = MHConstants.gson.fromJson(data, new TypeToken<List<EnterpriseMemberBean>>(){}.getType());
        }
        return list;

    }

    /**
     * Registers member mobiles as enterprise contact ids without querying the contact service. It
     * uses the same positive-long rule as parseDepartmentMembers, after skipping empty mobile
     * strings.
     */
    public static void addMembersToContacts(@NonNull List<EnterpriseMemberBean> list) {
        for (final EnterpriseMemberBean enterpriseMemberBean : list) {
            if (!TextUtils.isEmpty(enterpriseMemberBean.getMobile())) {
                long mobile = SundryUtil.parseLongOrDefault(enterpriseMemberBean.getMobile(), -1);
                // Skipping ids already present keeps repeated calls with the same member list from
                // adding duplicates.
                if (mobile > 0 && !ContactWrapper.enterpriseContactIds.contains(mobile)) {
                    ContactWrapper.enterpriseContactIds.add(mobile);
                }
            }
        }
    }

    public static AdvisoryLayerListResp parseAdvisoryLayerList(JsonObject data) {
        MxLog.info("getAdvisoryLayerList");
        // Returns null on a JSON null, so callers must check before reading the layer list.
        if (!data.isJsonNull()) {
            return MHConstants.gson.fromJson(data, AdvisoryLayerListResp.class);
        } else {
            return null;
        }
    }

}
