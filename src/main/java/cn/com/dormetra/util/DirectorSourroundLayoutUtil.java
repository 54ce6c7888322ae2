package cn.com.dormetra.util;

import com.telvilix.mhsdk.conf.IMHConference;

import java.util.Arrays;
import java.util.List;

/**
 * The surround layouts of the director screen (one big window with small ones around it),
 * smallest first: 6, 8, 10 windows. A combined layout grows to the next size when a member
 * is added to a full one; the largest is full for good.
 */
public class DirectorSourroundLayoutUtil {
    private static final DirectorSourroundLayoutUtil instance = new DirectorSourroundLayoutUtil();

    /**
     * The order is smallest first. isFull takes the last entry as the largest, and getNextLayout
     * takes index + 1 as the next size, so SURROUND_6 grows to SURROUND_8.
     */
    private final List<IMHConference.LayoutType> layouts = Arrays.asList(
            IMHConference.LayoutType.SURROUND_6, IMHConference.LayoutType.SURROUND_8, IMHConference.LayoutType.SURROUND_10);

    public static DirectorSourroundLayoutUtil getInstance() {
        return instance;
    }

    /**
     * The layout chosen first: the smallest.
     */
    public IMHConference.LayoutType getLayoutType() {
        return layouts.get(0);
    }

    public boolean isCombineLayout(IMHConference.LayoutType layoutType) {
        return layouts.contains(layoutType);
    }

    /**
     * Whether no larger layout of this kind is left.
     */
    public boolean isFull(IMHConference.LayoutType layoutType) {
        // A layout of another kind gives index -1, so it is never full.
        return layouts.indexOf(layoutType) == layouts.size() - 1;
    }

    /**
     * The next larger layout, or null for the largest or another kind of layout.
     */
    public IMHConference.LayoutType getNextLayout(IMHConference.LayoutType layoutType) {
        int index = layouts.indexOf(layoutType);
        // An index of -1 means a layout of another kind, which gets null just as SURROUND_10 does.
        return index < 0 || index == layouts.size() - 1 ? null : layouts.get(index + 1);
    }
}
