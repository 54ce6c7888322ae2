package cn.com.dormetra.others;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The pages of the in-conference screen, in pager order: the main picture first, the member grid
 * second.
 */
public class ConferenceScreen {

    public enum ConferenceScreenEnum {
        MAIN,
        GRID
    }

    /**
     * Unmodifiable: adding or removing an item throws UnsupportedOperationException. Each page's
     * index equals its enum ordinal (MAIN 0, GRID 1).
     */
    private static final List<ConferenceScreenEnum> screens =
            Collections.unmodifiableList(Arrays.asList(ConferenceScreenEnum.MAIN, ConferenceScreenEnum.GRID));

    private ConferenceScreen() {
    }

    /**
     * The pages in the order the pager shows them; a page's index is its pager position.
     */
    public static List<ConferenceScreenEnum> getScreens() {
        return screens;
    }
}
