package app.core;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;

import java.util.List;

/**
 * Builds the reward texts of the dialogs: parts of a text (the amounts) highlighted in size, colour
 * and weight.
 */
public class SpanTextBuilder {

    /**
     * Each span styles the first occurrence of its text; a span whose text is empty or not found
     * styles nothing.
     */
    public static SpannableStringBuilder build(Context context, String text, List<HighlightSpan> spans) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        if (spans == null) {
            return builder;
        }
        String plain = builder.toString();
        for (HighlightSpan span : spans) {
            if (TextUtils.isEmpty(span.text)) {
                continue;
            }
            int start = plain.indexOf(span.text);
            if (start < 0) {
                continue;
            }
            int end = start + span.text.length();
            builder.setSpan(new AbsoluteSizeSpan(span.textSizePx), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(span.color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            if (span.bold) {
                builder.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }

    /** The numbers in a task title (counts, amounts) in the given colour, e.g. "#FC4721". */
    public static SpannableStringBuilder colorize(String text, String color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?").matcher(builder);
        while (m.find()) {
            builder.setSpan(new ForegroundColorSpan(android.graphics.Color.parseColor(color)), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /** A text from the server with html colour tags; null reads as empty. */
    public static SpannableStringBuilder build(String html) {
        return new SpannableStringBuilder(TextSpanHelper.fromHtml(html, new HtmlTagHandler()));
    }

    public static class HighlightSpan {
        final String text;
        final int textSizePx;
        final int color;
        final boolean bold;

        public HighlightSpan(String text, int textSizePx, int color, boolean bold) {
            this.text = text;
            this.textSizePx = textSizePx;
            this.color = color;
            this.bold = bold;
        }
    }
}
