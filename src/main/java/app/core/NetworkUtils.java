package app.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.liquid.box.BaseApplication;

/** Whether the device has a connected network; a page not yet attached asks with the app's context. */
public class NetworkUtils {

    public static boolean isNetworkAvailable(Context context) {
        if (context == null) context = BaseApplication.getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
