package app.core;

import android.app.Dialog;
import android.content.Context;

/**
 * The app's dialogs: a plain Dialog with the given theme.
 */
public class ThemedDialog extends Dialog {

    public ThemedDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
