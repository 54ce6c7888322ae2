/*
 * A TextView that passes every non-empty text it is given through EmojiconHandler.addEmojis,
 * wrapped in a SpannableStringBuilder. The spans use the size, alignment, line limit and
 * system-default flag held in its fields. The constructors read those settings from XML
 * attributes, then set the current text again so it is redone with them.
 */
package cn.com.dormetra.phonecall.im.YTX;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

/**
 * TextView that displays Emojicons
 *
 */
public class EmojiconTextView extends TextView {

    private int emojiconSize;
    private int alignment = 0;
    private int maxLines = -1;
    private boolean useSystemDefault = false;

    private int defaultTextSize;

	public EmojiconTextView(Context context) {
		super(context);
        applyAttributes(null);
    }

    public EmojiconTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public EmojiconTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    /**
     * Emojicon size defaults to 1.25 times the text size, so 16px text gives 20px. With
     * attributes, that default applies only when index 0 is not set.
     */
    private void applyAttributes(AttributeSet attrs) {
        defaultTextSize = (int)getTextSize();
        if (attrs == null) {
            emojiconSize = (int)(getTextSize()*1.25);
        } else {
        	TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ytx_Emojicon);
            emojiconSize = (int) array.getDimension(0, getTextSize()*1.25f);
            alignment = array.getInteger(2, 0);
            maxLines = array.getInteger(1, -1);
            useSystemDefault = array.getBoolean(3, false);
            array.recycle();
        }
        // The superclass constructor sets XML text before these fields hold their values, so the
        // text is set again to rebuild the spans.
        setText(getText());
    }

    @Override
	protected void onMeasure(int widestMeasureSpec, int heightMeasureSpec){
	    super.onMeasure(widestMeasureSpec, heightMeasureSpec);
	}

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!TextUtils.isEmpty(text)) {
            SpannableStringBuilder builder = new SpannableStringBuilder(text);
            EmojiconHandler.addEmojis(getContext(), builder, emojiconSize, defaultTextSize, alignment, maxLines, useSystemDefault);
            text = builder;
        }
        super.setText(text, type);
    }

    public void setEmojiconSize(int pixels) {
        emojiconSize = pixels;
        // TextView.setText(CharSequence) forwards to the overridden two-argument setText, so the
        // current text is re-spanned at the new size.
        super.setText(getText());
    }

    /**
     * This only affects later setText calls; the text already shown is not redone.
     */
    public void setUseSystemDefault(boolean useSystemDefault){
        this.useSystemDefault = useSystemDefault;
    }
}
