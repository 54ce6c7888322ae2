package cn.com.dormetra.phonecall.im.YTX;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

import cn.com.dormetra.phonecall.R;

/**
 * EditText that sizes the emoticons typed or inserted into it, as EmojiconTextView does for shown
 * text. Its input connection is open to the emoticon keyboard, whose delete key sends key events
 * through it: those go straight to this field, as a hardware key would.
 */
public class EmojiconEditText extends EditText {

    private int emojiconSize;
    private boolean useSystemDefault = false;
    private InputConnection inputConnection;

    public EmojiconEditText(Context context) {
        super(context);
        applyAttributes(null);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyAttributes(attrs);
    }

    public EmojiconEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    private void applyAttributes(AttributeSet attrs) {
        if (attrs == null) {
            // Without attributes the size is 1.25 times the text size, so 16 px text gives 20 px
            // emoticons.
            emojiconSize = (int) (getTextSize() * 1.25);
        } else {
            TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.ytx_Emojicon);
            // These are read by index within R.styleable.ytx_Emojicon, so reordering that
            // styleable's attributes changes what they read.
            emojiconSize = (int) array.getDimension(0, getTextSize() * 1.25f);
            useSystemDefault = array.getBoolean(3, false);
            array.recycle();
        }
        // While the super constructor sets the first text, emojiconSize is still 0 and sizing is
        // skipped. This call sizes that text once the size is known.
        updateEmojis();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Every change rescans the whole text; addEmojis first drops the spans it set before.
        updateEmojis();
    }

    private void updateEmojis() {
        Editable text = getText();
        // null while the super constructor sets the first text
        if (text != null && emojiconSize > 0) {
            EmojiconHandler.addEmojis(getContext(), text, emojiconSize, (int) getTextSize(), 0, -1, useSystemDefault);
        }
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection target = super.onCreateInputConnection(outAttrs);
        // The wrapper is mutable. Key events the emoticon keyboard sends through it go to this
        // view's dispatchKeyEvent, as a hardware key would.
        inputConnection = target == null ? null : new InputConnectionWrapper(target, true) {
            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                return dispatchKeyEvent(event);
            }
        };
        return inputConnection;
    }

    /**
     * The connection the input method was given, or a new one when no input method has connected
     * yet.
     */
    public InputConnection getInputConnection() {
        if (inputConnection == null) {
            // The result can still be null when the field creates no connection.
            onCreateInputConnection(new EditorInfo());
        }
        return inputConnection;
    }
}
