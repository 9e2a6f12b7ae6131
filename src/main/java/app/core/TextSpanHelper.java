package app.core;

import android.text.Html;
import android.text.Spanned;

/**
 * Turns the server's html texts (questions, reward lines) into styled text.
 */
public class TextSpanHelper {

    /** Null reads as empty text. */
    public static Spanned fromHtml(String html, Html.TagHandler tagHandler) {
        return Html.fromHtml(html == null ? "" : html, Html.FROM_HTML_MODE_LEGACY, null, tagHandler);
    }
}
