package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.HostType;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.network.http.RequestByJson;

/**
 * Searches the members under a department whose fields (such as "NAME") hold the keyword; the
 * answer's data is the array of members.
 */
class RequestAddressBookSearch extends RequestByJson {
    /**
     * Gson writes these four fields as the JSON body under their annotated names.
     */
    @SerializedName("keyword")
    private final String keyword;
    @SerializedName("dn")
    private final String dn;
    @SerializedName("scope")
    private final String scope;
    @SerializedName("fields")
    private final String fields;

    /**
     * Nothing is checked here: null or empty values are sent as given.
     */
    RequestAddressBookSearch(String keyword, String dn, String scope, String fields, ICallback callback) {
        super(callback);
        this.keyword = keyword;
        this.dn = dn;
        this.scope = scope;
        this.fields = fields;
    }

    @Override
    public HostType getHostType() {
        // Every address book request in this package goes to the PGM host.
        return HostType.PGM;
    }

    @Override
    public String getName() {
        return "pgm.addressbook.search";
    }

    @Override
    public String getUrlPath() {
        return "/addressbook/search/members";
    }
}
