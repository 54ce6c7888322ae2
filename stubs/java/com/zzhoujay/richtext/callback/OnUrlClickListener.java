// Replacement for the rich text library (com.zzhoujay.richtext), which no registry serves: a small
// working one on Android's Html, with only the members the app calls.
package com.zzhoujay.richtext.callback;

/**
 * Told of a tap on a link of the text.
 */
public interface OnUrlClickListener {
    /**
     * @return true if the tap was handled here; false lets the link open as a plain link does
     */
    boolean urlClicked(String url);
}
