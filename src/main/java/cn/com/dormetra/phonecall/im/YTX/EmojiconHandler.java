package cn.com.dormetra.phonecall.im.YTX;

import android.content.Context;
import android.text.Spannable;
import android.text.style.AbsoluteSizeSpan;

/**
 * Sizes the emoticons of a text. Every emoticon of the table (see EmoticonUtil) is drawn by the
 * system font, so the emoticon size is what there is to set: each one gets a size span of the
 * emoticon size, unless the view asks for the system's own default look.
 */
public final class EmojiconHandler {

    /**
     * Marks the spans this handler sets, so a text handled again loses the old ones first.
     */
    static final class EmojiconSizeSpan extends AbsoluteSizeSpan {
        EmojiconSizeSpan(int size) {
            super(size);
        }
    }

    private EmojiconHandler() {
    }

    /**
     * @param emojiSize        the emoticon size in pixels
     * @param textSize         the text's own size in pixels; emoticons of that size need no span
     * @param alignment        the vertical alignment of image emoticons; the table has none
     * @param maxLines         the view's line limit, which text spans do not change
     * @param useSystemDefault true to leave the emoticons as the system draws them
     */
    public static void addEmojis(Context context, Spannable text, int emojiSize, int textSize, int alignment,
                                 int maxLines, boolean useSystemDefault) {
        // Only this handler's own spans are removed; spans of any other kind stay.
        for (EmojiconSizeSpan span : text.getSpans(0, text.length(), EmojiconSizeSpan.class)) {
            text.removeSpan(span);
        }
        // This check comes after the removal, so switching to the default look or to a matching
        // size also clears the earlier sizing.
        if (useSystemDefault || emojiSize <= 0 || emojiSize == textSize) {
            return;
        }
        int index = 0;
        while (index < text.length()) {
            // These smileys lie outside the BMP, so each is two chars, a surrogate pair. Stepping
            // by the char count keeps the index on code point boundaries.
            int codePoint = Character.codePointAt(text, index);
            int length = Character.charCount(codePoint);
            if (EmoticonUtil.isEmoticon(codePoint)) {
                // Exclusive at both ends, so text typed right next to an emoticon doesn't take on
                // its size.
                text.setSpan(new EmojiconSizeSpan(emojiSize), index, index + length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            index += length;
        }
    }
}
