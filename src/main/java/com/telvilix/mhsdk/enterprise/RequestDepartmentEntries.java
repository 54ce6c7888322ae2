package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Queries the entries under a department: its own level (scope "ONELEVEL") or the whole subtree
 * ("SUBTREE"), with the attributes asked for ("ALL"). The answer is a DepartmentDetailResp.
 */
class RequestDepartmentEntries extends RequestByJson {
    /**
     * Scope and dn pick the entries, and key and filter narrow them. The simpler
     * requestAddressBook sends key and filter as "".
     */
    @SerializedName("scope")
    private final String scope;
    @SerializedName("dn")
    private final String dn;
    @SerializedName("attributes")
    private final String attributes;
    @SerializedName("key")
    private final String key;
    @SerializedName("filter")
    private final String filter;

    /**
     * The constructor takes scope before dn, unlike RequestAddressBookSearch, which takes dn
     * before scope. Swapping the two strings still compiles.
     */
    RequestDepartmentEntries(String scope, String dn, String attributes, String key, String filter, ICallback callback) {
        super(callback);
        this.scope = scope;
        this.dn = dn;
        this.attributes = attributes;
        this.key = key;
        this.filter = filter;
    }

    @Override
    public HostType getHostType() {
        return HostType.PGM;
    }

    @Override
    public String getName() {
        return "pgm.addressbook.entries";
    }

    @Override
    public String getUrlPath() {
        return "/addressbook/query/entries";
    }
}
