package com.telvilix.mhsdk.conf;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout control of a conference, as pushed in mx.conf3.layout (or sent peer to peer): who
 * controls, which layout, which members in it and which are locked. The lecturer and the attendees
 * may get their own control info; controlInfo is used when theirs is absent. Versions order the
 * controls, so an older one is dropped.
 */
public class ConfLayoutControl {
    /**
     * Primitive, so an absent v reads as 0.
     */
    @SerializedName("v")
    public long version;
    @SerializedName("confid")
    public String confid;
    @SerializedName("controlInfo")
    public ControlInfo controlInfo;
    @SerializedName("lecturer")
    public ControlInfo lecturer;
    @SerializedName("attendee")
    public ControlInfo attendee;

    public static class ControlInfo {
        /** uid of the controller, "-1" or empty when nobody controls */
        @SerializedName("controller")
        public String controller;
        /** LayoutType value, "-1" or empty for none */
        @SerializedName("layoutType")
        public String layoutType;
        /**
         * Initial values hold only when the key is absent: an explicit json null sets this and the
         * lists to null. memberList and locks start empty, but filters starts null.
         */
        @SerializedName("showSmallsInPip")
        public Boolean showSmallsInPip = true;
        /** PollType value */
        @SerializedName("poll")
        public int poll;
        /** uids of the members shown, in order */
        @SerializedName("memberList")
        public List<Long> memberList = new ArrayList<>();
        /** uids of the members locked in their place */
        @SerializedName("locks")
        public List<Long> locks = new ArrayList<>();
        /** uids left out of the layout */
        @SerializedName("filters")
        public long[] filters;
        @SerializedName("isAllStrictSync")
        public boolean isAllStrictSync;
        @SerializedName("isForcedClear")
        public boolean isForcedClear;
        @SerializedName("isShouldShow")
        public boolean isShouldShow;
        @SerializedName("isLocalControl")
        public boolean isLocalControl;
        /**
         * Null when the key is absent.
         */
        @SerializedName("memberViewLayoutRect")
        public MemberViewLayoutRect memberViewLayoutRect;
    }

    /**
     * Where the member view sits on the controller's screen, with that screen's size, so each
     * receiver scales it to its own screen.
     */
    public static class MemberViewLayoutRect {
        /**
         * In the controller's pixels; scale by own size over widthMax or heightMax, e.g. left 100
         * with widthMax 1000 on a 1920 wide screen gives 192.
         */
        @SerializedName("left")
        public int left;
        @SerializedName("top")
        public int top;
        @SerializedName("right")
        public int right;
        @SerializedName("bottom")
        public int bottom;
        @SerializedName("widthMax")
        public int widthMax;
        @SerializedName("heightMax")
        public int heightMax;

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof MemberViewLayoutRect)) return false;
            MemberViewLayoutRect r = (MemberViewLayoutRect) o;
            return left == r.left && top == r.top && right == r.right && bottom == r.bottom
                    && widthMax == r.widthMax && heightMax == r.heightMax;
        }

        @Override
        public int hashCode() {
            // Equal rects always hash alike; int overflow only mixes the bits.
            return ((((left * 31 + top) * 31 + right) * 31 + bottom) * 31 + widthMax) * 31 + heightMax;
        }
    }
}
