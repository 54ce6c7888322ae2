/*
 * Orders groups with favourites first, then by their notice text.
 */
package cn.com.dormetra.ui.adapter;

import com.telvilix.mhsdk.group.MHIGroup;

import java.util.Comparator;

class GroupComparator implements Comparator {

    @Override
    public int compare(Object object1, Object object2) {
        return compareGroups((MHIGroup) object1, (MHIGroup) object2);
    }

    public int compareGroups(MHIGroup g1, MHIGroup g2) {
        // Groups with the same favourite status compare their notices with String.compareTo, which
        // is case-sensitive.
        if (g1.isFavourite() && !g2.isFavourite())
            return -1;
        else if (!g1.isFavourite() && g2.isFavourite())
            return +1;
        return g1.getNotice().compareTo(g2.getNotice());
    }
}
