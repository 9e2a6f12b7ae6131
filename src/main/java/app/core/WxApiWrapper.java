package app.core;

import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The WeChat SDK's API object for sign-in requests. The app's WeChat id is not part of this code:
 * WeChat sign-in is an outside service that is not rebuilt, so a request fails as it does on a
 * phone without WeChat.
 */
public class WxApiWrapper {
    static final String APP_ID = "wx_app_id_not_configured";

    private final IWXAPI api;

    public WxApiWrapper(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), APP_ID, true);
        api.registerApp(APP_ID);
    }

    public IWXAPI getApi() {
        return api;
    }
}
