package app.core;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.liquid.box.BaseApplication;

/**
 * Opens the customer-service chat. The chat service is not rebuilt here: this hands its web
 * address for the app key to whatever app views it (a browser on a phone).
 */
public class CustomerServiceLauncher {
    public static String appKey = "callevex_video";

    public static void startChat(String appKey) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://kefu.example/chat?appkey=" + Uri.encode(appKey)));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            BaseApplication.getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(BaseApplication.getContext(), "无法打开客服", Toast.LENGTH_SHORT).show();
        }
    }
}
