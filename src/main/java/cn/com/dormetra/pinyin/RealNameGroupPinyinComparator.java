package cn.com.dormetra.pinyin;

import com.telvilix.mhsdk.group.MHIGroup;

import java.util.Comparator;

/**
 * Orders real-name teams by the pinyin of their names, then by the names themselves.
 */
public class RealNameGroupPinyinComparator implements Comparator<MHIGroup> {

    @Override
    public int compare(MHIGroup group1, MHIGroup group2) {
        // Plain String order of getNameWithPinyin; a null group throws.
        return group1.getNameWithPinyin().compareTo(group2.getNameWithPinyin());
    }
}
