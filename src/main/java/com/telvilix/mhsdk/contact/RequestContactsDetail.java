package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Fetches the details of contacts by id; each id goes with the version flag the client holds.
 */
class RequestContactsDetail extends RequestContact {
    @SerializedName("users")
    private final List<ContactInfo> users;

    RequestContactsDetail(Collection<ContactInfo> users, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        // The entries are copied. If a Set is passed in, entries with the same id have already
        // collapsed to one, because equality ignores flag.
        this.users = new ArrayList<>(users);
    }

    @Override
    protected boolean validate() {
        // An empty list fails validation.
        return !users.isEmpty();
    }

    @Override
    public String getName() {
        return "pgm.contact.detail";
    }

    @Override
    public String getUrlPath() {
        return "/contact/display/detail";
    }

    static class ContactInfo {
        @SerializedName("id")
        String id;
        @SerializedName("flag")
        String flag;

        /**
         * Equality and hash use only id, never flag. {id "7", flag "a"} equals {id "7", flag "b"},
         * and a HashSet keeps whichever was added first.
         */
        @Override
        public boolean equals(Object o) {
            // String.valueOf turns a null id into "null". Two null ids are therefore equal, and a
            // null id also equals the literal id "null".
            return o instanceof ContactInfo && String.valueOf(id).equals(String.valueOf(((ContactInfo) o).id));
        }

        @Override
        public int hashCode() {
            return String.valueOf(id).hashCode();
        }
    }

    static class SuccessRsp {
        @SerializedName("users")
        List<UsersBean> users;

        static class UsersBean {
            @SerializedName("id")
            String id;
            /**
             * "PERSON" or the kind of terminal.
             */
            @SerializedName("type")
            String type;
            @SerializedName("name")
            String name;
            @SerializedName("nickname")
            String nickname;
            @SerializedName("mobile")
            String mobile;
            /**
             * 1 male, 2 female, 0 undisclosed.
             */
            @SerializedName("sex")
            Integer sex;
            @SerializedName("dn")
            String dn;
            @SerializedName("organization")
            String organization;
            @SerializedName("profession")
            String profession;
            /**
             * The photo's address; absent when the contact has none.
             */
            @SerializedName("icon")
            String icon;
            @SerializedName("imid")
            String imid;
            @SerializedName("flag")
            String flag;
            @SerializedName("city")
            String city;
            @SerializedName("province")
            String province;
            @SerializedName("area")
            String area;
            @SerializedName("address")
            String address;
            @SerializedName("signature")
            String signature;
            @SerializedName("email")
            String email;
            /**
             * These are primitives, so a value missing from the answer reads as false, never as
             * null.
             */
            @SerializedName("online")
            boolean online;
            @SerializedName("sub_account")
            boolean subAccount;
            @SerializedName("internal")
            boolean internal;
        }
    }
}
