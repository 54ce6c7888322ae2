package com.telvilix.mhsdk.conf;

/**
 * The multicast label, level and member id this client sends its own stream under in an e-gov
 * conference. Equal values count as no change.
 */
public class MyselfMulticast {
    public int label;
    public int level;
    public int mid;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof MyselfMulticast)) return false;
        MyselfMulticast m = (MyselfMulticast) o;
        return label == m.label && level == m.level && mid == m.mid;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields that equals compares. For example, label 1, level 2 and
        // mid 3 give (31+2)*31+3 = 1026.
        return (label * 31 + level) * 31 + mid;
    }

    @Override
    public String toString() {
        return "[multicast mid=" + mid + " label=" + label + " level=" + level + "]";
    }
}
