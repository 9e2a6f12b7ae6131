package core;

import app.core.Logger;

import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;

/** A request callback whose replies and errors are logged unless a caller overrides them. */
public class ResponseCallback extends SimpleCallBack<Object> {

    @Override
    public void onSuccess(Object result) {
        Logger.log("ResponseCallback", "onSuccess " + result);
    }

    @Override
    public void onError(ApiException e) {
        Logger.log("ResponseCallback", "onError " + e);
    }
}
