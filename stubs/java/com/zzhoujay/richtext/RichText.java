// Replacement for the rich text library (com.zzhoujay.richtext), which no registry serves: a small
// working one on Android's Html, with only the members the app calls.
package com.zzhoujay.richtext;

/**
 * Shows HTML in a TextView: {@code RichText.fromHtml(html).urlClick(listener).into(textView)}.
 */
public class RichText {

    public static RichTextConfig.RichTextConfigBuild fromHtml(String source) {
        return new RichTextConfig.RichTextConfigBuild(source);
    }
}
