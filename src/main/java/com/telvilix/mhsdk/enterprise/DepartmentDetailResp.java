package com.telvilix.mhsdk.enterprise;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One level of the address book under a department: its sub-departments and its members.
 */
public class DepartmentDetailResp {
    /**
     * This is null when the answer has no "data" object, so check it before reading the lists.
     */
    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Either list is null, not empty, when its key is missing from the answer.
     */
    public static class Data {
        @SerializedName("departments")
        private List<DepartmentBean> departments;
        @SerializedName("members")
        private List<EnterpriseMemberBean> members;

        public List<DepartmentBean> getDepartments() {
            return departments;
        }

        public List<EnterpriseMemberBean> getMembers() {
            return members;
        }

        /**
         * A department: its distinguished path ("ou=B,ou=A,o=E", the department itself first),
         * its name, the path of display names and the count shown beside it.
         */
        public static class DepartmentBean {
            /**
             * The JSON keys differ from the Java names: "dn" is read into path and "cn" into
             * pathName.
             */
            @SerializedName("dn")
            private String path;
            @SerializedName("name")
            private String name;
            @SerializedName("cn")
            private String pathName;
            @SerializedName("count")
            private String memberCount;

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getPathName() {
                return pathName;
            }

            public void setPathName(String pathName) {
                this.pathName = pathName;
            }

            public String getMemberCount() {
                // This never returns null. A missing count reads as "", so it can be shown
                // directly.
                return memberCount == null ? "" : memberCount;
            }

            public void setMemberCount(String memberCount) {
                this.memberCount = memberCount;
            }

            @Override
            public String toString() {
                // Only path and name are printed, the two that identify the department.
                return "DepartmentBean{" + path + ", " + name + "}";
            }
        }
    }
}
