package app.core;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

/** Shows a toast; an empty message shows nothing. */
public class ToastUtils {

    public static void showToast(Context context, String msg, int duration) {
        if (context == null || TextUtils.isEmpty(msg)) return;
        Toast.makeText(context, msg, duration).show();
    }
}
