package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The enterprises (address book roots) the user belongs to.
 */
public class EnterpriseResp {
    /**
     * This is null when the answer has no "data" array.
     */
    @SerializedName("data")
    private List<Data> data;

    public List<Data> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "EnterpriseResp" + data;
    }

    /**
     * One root, read with the same "dn" and "cn" keys as a department.
     */
    public static class Data {
        @SerializedName("dn")
        private String path;
        @SerializedName("cn")
        private String pathName;

        public String getPath() {
            return path;
        }

        public String getPathName() {
            return pathName;
        }

        @Override
        public String toString() {
            return "Enterprise{" + path + ", " + pathName + "}";
        }
    }
}
