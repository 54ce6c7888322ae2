// Replacement for the rich text library (com.zzhoujay.richtext), which no registry serves: a small
// working one on Android's Html, with only the members the app calls.
package com.zzhoujay.richtext;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.zzhoujay.richtext.callback.OnUrlClickListener;

/**
 * How one text is shown.
 */
public class RichTextConfig {

    public static class RichTextConfigBuild {
        private final String source;
        private OnUrlClickListener urlClickListener;

        RichTextConfigBuild(String source) {
            this.source = source;
        }

        public RichTextConfigBuild urlClick(OnUrlClickListener listener) {
            this.urlClickListener = listener;
            return this;
        }

        /**
         * Parses the HTML and puts it into the view; its links are tappable, each tap going first
         * to the url-click listener.
         */
        public void into(TextView textView) {
            // No image is fetched here. Without an image getter, Html shows a placeholder for each
            // img, whereas the RichText library loads and shows the pictures.
            Spanned html = Html.fromHtml(source == null ? "" : source);
            SpannableStringBuilder text = new SpannableStringBuilder(html);
            for (final URLSpan link : text.getSpans(0, text.length(), URLSpan.class)) {
                int start = text.getSpanStart(link);
                int end = text.getSpanEnd(link);
                int flags = text.getSpanFlags(link);
                text.removeSpan(link);
                text.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        if (urlClickListener == null || !urlClickListener.urlClicked(link.getURL())) {
                            link.onClick(widget);
                        }
                    }
                }, start, end, flags);
            }
            textView.setText(text);
            textView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }
}
