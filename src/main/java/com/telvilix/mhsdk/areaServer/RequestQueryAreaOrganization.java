/*
 * JSON POST request that asks the query endpoint for organizational units one level below a given
 * dn. Gson serializes the scope, types and dn fields as the body, and the reply maps the
 * ORGANIZATIONALUNIT key to a list of AreaOU entries. The overrides switch off HTTPS and
 * authorization, fix the full URL, leave the URL path null and let validation always pass.
 */
package com.telvilix.mhsdk.areaServer;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.CommonResponse;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.network.http.RequestByJson;

import java.util.List;

public class RequestQueryAreaOrganization extends RequestByJson {
    /**
     * Scope and types are fixed per instance and sent with every request, so only dn varies
     * between queries.
     */
    @SerializedName("scope")
    private String scope = "ONELEVEL";
    @SerializedName("types")
    private String[] types = {"ORGANIZATIONALUNIT"};

    @SerializedName("dn")
    private String dn;

    /**
     * Gson leaves out null fields by default, so a null dn sends a body without the dn key.
     */
    public RequestQueryAreaOrganization(String dn, CallbackX<SuccessRsp, ?> callback)
    {
        super(callback);
        this.dn = dn;
    }

    public static class SuccessRsp extends CommonResponse<RspData> {
    }

    public static class RspData {

        @SerializedName("ORGANIZATIONALUNIT")
        public List<AreaOU> areas;

    }

    @Override
    public Boolean requireHttps() {
        return false;
    }

    @Override
    public IRequestAPI.Method getMethod() {
        return IRequestAPI.Method.POST;
    }

    @Override
    public String getFullUrl() {
        return "server.example/industry2/query";
    }

    @Override
    public String getName() {
        return ".industry2.query";
    }

    @Override
    public String getUrlPath() {
        return null;
    }

    @Override
    public boolean requireAuthorization() {
        return false;
    }

    @Override
    protected boolean validate() {
        return true;
    }

    /**
     * Filled by Gson from each element of the ORGANIZATIONALUNIT array; fields missing from the
     * reply stay null, or 0 for the ints.
     */
    public static class AreaOU {
        @SerializedName("dn")
        private String dn;
        @SerializedName("ou")
        private String ou;
        @SerializedName("size")
        private int size;
        @SerializedName("orgSize")
        private int orgSize;
        @SerializedName("person")
        private int person;
        @SerializedName("terminal")
        private String terminal;
        @SerializedName("code")
        private String code;
        @SerializedName("level")
        private String level;
        @SerializedName("name")
        private String name;


        /**
         * Returns the name field; there is no getName.
         */
        public String getName2() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDn() {
            return dn;
        }

        public void setDn(String dn) {
            this.dn = dn;
        }
        public String getCode() {
            return code;
        }

        /**
         * Lists every field except name, and wraps the int fields in quotes as well, e.g. size 3
         * prints as size='3'.
         */
        @Override
        public String toString() {
            return "AreaOU{" +
                    "dn='" + dn + '\'' +
                    ", ou='" + ou + '\'' +
                    ", size='" + size + '\'' +
                    ", orgSize='" + orgSize + '\'' +
                    ", person='" + person + '\'' +
                    ", terminal='" + terminal + '\'' +
                    ", code='" + code + '\'' +
                    ", level='" + level + '\'' +
                    '}';
        }
    }
}
