package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Global stream selection of an e-gov conference (mx.conf3.global.mss.update): the layout shown
 * everywhere and the label and level each member's stream is multicast under. Versions order the
 * updates.
 */
class ConfGlobalMssBean {
    @SerializedName("v")
    int version;
    @SerializedName("id")
    String confId;
    @SerializedName("layout")
    Layout layout;
    @SerializedName("memberMss")
    List<MemberMss> memberMssList;

    String getConfId() {
        return confId;
    }

    Layout getLayout() {
        return layout;
    }

    /**
     * Getters pass nulls through: layout and memberMss are null when their key is absent.
     */
    List<MemberMss> getMemberMssList() {
        return memberMssList;
    }

    static class Layout {
        /** LayoutType value */
        @SerializedName("type")
        String type;
        @SerializedName("members")
        List<LayoutMember> members;

        List<LayoutMember> getMembers() {
            return members;
        }
    }

    static class LayoutMember {
        /**
         * Primitives, so an absent uid or mid reads as 0.
         */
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

    /**
     * The member (selected) whose stream at level is multicast under label.
     */
    static class MemberMss {
        /**
         * All three read as 0 when their key is absent.
         */
        @SerializedName("selected")
        int selected;
        @SerializedName("level")
        int level;
        @SerializedName("label")
        int label;
    }
}
