/*
 * Marks text with underlined, coloured spans. linkify also makes the whole text one tappable span
 * and turns on the movement method that delivers the taps.
 */
package com.ralsalia.endusertest.utils;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.TextView;

public class LinkifyUtils {

    public interface OnClickListener {
        void onClick();
    }

    /**
     * Underlines start..end of text and draws it in color.
     */
    public static void setTextUnderLine(Spannable text, int color, int start, int end) {
        // EXCLUSIVE_EXCLUSIVE spans cover start up to but not including end: start 2, end 5 styles
        // characters 2 to 4, and text inserted at either edge stays unstyled.
        text.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        text.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * Shows text in textView as one underlined link in color; a tap on it calls listener.
     */
    public static void linkify(TextView textView, StringBuilder text, final OnClickListener listener, final int color) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // listener is called without a null check, so it must be set.
                listener.onClick();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overriding updateDrawState replaces the theme's link colour with color.
                ds.setColor(color);
                ds.setUnderlineText(true);
            }
        }, 0, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(span);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
