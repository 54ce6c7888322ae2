package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Reply to a bandwidth-saving stream selection of an e-gov conference: where this node sits in the
 * multicast tree (root or leaf, its parent and children), the global layout and the member labels.
 */
class ConfParentMssBean {
    /**
     * 0 (ConfMssRetCode.MSG_OK) means success; primitive, so an absent ret also reads as 0.
     */
    @SerializedName("ret")
    int ret;
    @SerializedName("header")
    Header header;
    @SerializedName("data")
    MssData mssData;

    int getRet() {
        return ret;
    }

    Header getHeader() {
        return header;
    }

    enum ConfMssRetCode {
        MSG_OK(0);

        private final int code;

        ConfMssRetCode(int code) {
            this.code = code;
        }

        int getCode() {
            return code;
        }
    }

    /**
     * Whether this node is the root of the tree or a leaf under a parent.
     */
    enum ConfMssSchema {
        /**
         * The string values are compared with header.schema.
         */
        MSG_ROOT("root"),
        MSG_LEAF("leaf");

        private final String value;

        ConfMssSchema(String value) {
            this.value = value;
        }

        String getValue() {
            return value;
        }
    }

    static class Header {
        /**
         * Kept as a string, null when absent.
         */
        @SerializedName("schema")
        String schema;
        /**
         * Header v is a long but data v an int; a data v outside int range fails parsing.
         */
        @SerializedName("v")
        long version;

        long getVersion() {
            return version;
        }
    }

    static class MssData {
        @SerializedName("v")
        int version;
        @SerializedName("root")
        Root root;
        @SerializedName("parent")
        Parent parent;
        @SerializedName("global")
        Global global;
        @SerializedName("layout")
        Layout layout;
        /**
         * Same child type as the children update, so entries from both compare with its equals.
         */
        @SerializedName("children")
        List<ConfChildrenChangeBean.ConfChildren> children;
        @SerializedName("memberMss")
        List<MemberMss> memberMssList;

        /**
         * Sections absent from the reply stay null and are returned as null.
         */
        Root getRoot() {
            return root;
        }

        Parent getParent() {
            return parent;
        }

        Global getGlobal() {
            return global;
        }

        Layout getLayout() {
            return layout;
        }

        List<ConfChildrenChangeBean.ConfChildren> getChildren() {
            return children;
        }

        List<MemberMss> getMemberMssList() {
            return memberMssList;
        }

        /** The address this leaf receives the root's stream from. */
        static class Root {
            @SerializedName("ip")
            String ip;
            @SerializedName("port")
            String port;

            String getIp() {
                return ip;
            }

            String getPort() {
                return port;
            }
        }

        static class Parent {
            @SerializedName("id")
            String id;

            String getId() {
                return id;
            }
        }

        /** Present when the global selection changed with this reply. */
        static class Global {
            /**
             * Reads as 0 when v is absent.
             */
            @SerializedName("v")
            long version;
        }

        static class Layout {
            @SerializedName("type")
            String type;
            @SerializedName("members")
            List<LayoutMember> members;

            List<LayoutMember> getMembers() {
                return members;
            }
        }

        /**
         * Same keys as ConfGlobalMssBean.LayoutMember; keep the two in step.
         */
        static class LayoutMember {
            @SerializedName("uid")
            long uid;
            @SerializedName("mid")
            long memberId;

            long getUid() {
                return uid;
            }

            long getMemberId() {
                return memberId;
            }
        }

        static class MemberMss {
            @SerializedName("selected")
            int selected;
            @SerializedName("level")
            int level;
            @SerializedName("label")
            int label;
        }
    }
}
