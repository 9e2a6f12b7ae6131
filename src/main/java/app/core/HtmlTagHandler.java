/*
 * Handles <hl> in two steps while Html.fromHtml streams text into output. The opening tag drops a
 * zero-width Mark at the current end. The closing tag takes the last Mark, removes it, and styles
 * everything from that point to the end.
 */
package app.core;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.graphics.Color;
import android.graphics.Typeface;

import org.xml.sax.XMLReader;

/**
 * Handles the tag that Html.fromHtml leaves to the app in the server's question and reward texts:
 * &lt;hl&gt;...&lt;/hl&gt; shows its text bold in the highlight colour.
 */
public class HtmlTagHandler implements Html.TagHandler {

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        if (!tag.equalsIgnoreCase("hl")) {
            return;
        }
        if (opening) {
            // SPAN_MARK_MARK keeps the zero-length mark at its position while more text is
            // appended after it.
            output.setSpan(new Mark(), output.length(), output.length(), Spanned.SPAN_MARK_MARK);
            return;
        }
        Mark[] marks = output.getSpans(0, output.length(), Mark.class);
        if (marks.length == 0) {
            return;
        }
        Mark mark = marks[marks.length - 1];
        int start = output.getSpanStart(mark);
        output.removeSpan(mark);
        // An empty <hl></hl> leaves start equal to the length, so no style is added.
        if (start < output.length()) {
            output.setSpan(new ForegroundColorSpan(Color.rgb(0xF8, 0x54, 0x2F)), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            output.setSpan(new StyleSpan(Typeface.BOLD), start, output.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    private static class Mark {
    }
}
