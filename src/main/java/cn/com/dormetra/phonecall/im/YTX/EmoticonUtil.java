package cn.com.dormetra.phonecall.im.YTX;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of emoticons the chat input offers, in page order: the Unicode smileys from U+1F600
 * to U+1F637, drawn by the system font. initEmoticons fills the table; until then it is empty.
 */
public class EmoticonUtil {

    private static final int FIRST_CODE_POINT = 0x1F600;
    private static final int LAST_CODE_POINT = 0x1F637;

    private static final List<String> emoticons = new ArrayList<String>();

    /**
     * A second call finds the table filled and returns, so the entries are never added twice.
     */
    public static synchronized void initEmoticons() {
        if (!emoticons.isEmpty()) {
            return;
        }
        for (int codePoint = FIRST_CODE_POINT; codePoint <= LAST_CODE_POINT; codePoint++) {
            emoticons.add(new String(Character.toChars(codePoint)));
        }
    }

    public static synchronized int getEmoticonCount() {
        return emoticons.size();
    }

    /**
     * The emoticon at the index of the table, as the text it inserts.
     */
    static synchronized String getEmoticon(int index) {
        // An index outside the table throws, which includes any index before initEmoticons.
        return emoticons.get(index);
    }

    /**
     * Checks the range directly, so this works even before the table is filled.
     */
    static boolean isEmoticon(int codePoint) {
        return codePoint >= FIRST_CODE_POINT && codePoint <= LAST_CODE_POINT;
    }
}
