/*
 * Keeps one shared account record, filled from the server and read through getters or the public
 * counter fields. refreshUserInfo sends the device id as JSON, AES-encrypted when
 * AppConfig.encryptEnabled is set, and hands the reply's data object to update. update overwrites
 * every field at once and then notifies each registered listener. A failed request or an unusable
 * reply only logs, so the previous values stay as they were. Until the first good reply,
 * isLoggedIn and isGuest both return false.
 */
package app.core;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.baseutils.AesUtils;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The signed-in account and its task progress, loaded from the server. Listeners hear of every load
 * (updateAccountInfo) and of a change between signed-in and guest (accountStateChange).
 */
public class TaskManager {
    private static final String TAG = "TaskManager";
    /**
     * Created eagerly, so every caller of getInstance shares the same fields and listener list.
     */
    private static final TaskManager INSTANCE = new TaskManager();

    public interface AccountChangeListener {
        void accountStateChange();

        void updateAccountInfo();
    }

    /**
     * A copy-on-write list lets a listener add or remove listeners while update is looping over
     * them, without a ConcurrentModificationException; that loop walks the list as it was when the
     * loop began.
     */
    private final List<AccountChangeListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Stays false until update runs for the first time. This is what keeps "not loaded yet" apart
     * from "guest", and it stops the first load from counting as a change of sign-in state.
     */
    private boolean loaded;
    private boolean loggedIn;
    private String userId = "";
    private String nickName = "";
    private String avatarUrl = "";
    private int level;
    private String token = "";
    private String yid = "";
    private long coinBalance;
    private double cashAmount;

    /**
     * Holds this default until a reply carries exchange_rate, because update falls back to the
     * current value when the key is missing.
     */
    public int exchangeRate = 100000;
    public int taskType;
    public int totalCount;
    public int currentCount;
    public int progressTotal;
    public int progressCurrent;
    public int progressCount;
    public int progressStatus;
    public int pendingAmount;
    public int coinCount;
    public int cgRedPointCount;
    public int dailyRedPointCount;

    public static TaskManager getInstance() {
        return INSTANCE;
    }

    public void addAccountChangeListener(AccountChangeListener listener) {
        // A null or already-registered listener is ignored, so registering twice still means one
        // call per event.
        if (listener != null && !listeners.contains(listener)) listeners.add(listener);
    }

    public void removeAccountChangeListener(AccountChangeListener listener) {
        listeners.remove(listener);
    }

    /** Loads the account from the server, then tells the listeners. */
    public void refreshUserInfo() {
        HashMap<String, Object> paramData = new HashMap<>();
        paramData.put("bd_did", DeviceInfo.getDeviceId());
        String params = new Gson().toJson(paramData);
        // The JSON is encrypted before it is posted only when encryption is switched on; otherwise
        // the plain JSON is sent as business_data.
        if (AppConfig.encryptEnabled) {
            params = AesUtils.encrypt(params);
        }
        RetrofitHttpManager.post("https://app.example/user/account_info")
                .params("business_data", params)
                .execute(new SimpleCallBack<String>() {
                    @Override
                    public void onError(ApiException e) {
                        // On a network or API error, no field changes and no listener is called.
                        Logger.log(TAG, "refreshUserInfo onError " + e);
                    }

                    @Override
                    public void onSuccess(String body) {
                        try {
                            JSONObject reply = new JSONObject(body);
                            JSONObject data = reply.optJSONObject("data");
                            // The reply is used only when its code is 1 and it has a data object;
                            // any other reply is dropped without a log line.
                            if (reply.optInt("code") == 1 && data != null) {
                                update(data);
                            }
                        } catch (Exception e) {
                            // This also catches a body that is not JSON; the account stays
                            // unchanged.
                            Logger.logError(TAG, e);
                        }
                    }
                });
    }

    private void update(JSONObject data) {
        // The old flags are saved before they are overwritten so the loop below can tell whether
        // sign-in state flipped.
        boolean wasLoaded = loaded;
        boolean wasLoggedIn = loggedIn;
        loaded = true;
        // A missing is_login reads as false, which makes the account a guest.
        loggedIn = data.optBoolean("is_login");
        // optString gives an empty string for a missing key, so these text fields are never null
        // after a load.
        userId = data.optString("user_id");
        nickName = data.optString("nick_name");
        avatarUrl = data.optString("avatar");
        level = data.optInt("level");
        token = data.optString("token");
        yid = data.optString("yid");
        coinBalance = data.optLong("coin");
        // A missing or non-numeric balance reads as 0.
        cashAmount = data.optDouble("balance", 0);
        exchangeRate = data.optInt("exchange_rate", exchangeRate);
        // Every counter missing from the reply is reset to 0; values from an earlier load do not
        // carry over.
        taskType = data.optInt("task_type");
        totalCount = data.optInt("total_count");
        currentCount = data.optInt("current_count");
        progressTotal = data.optInt("progress_total");
        progressCurrent = data.optInt("progress_current");
        progressCount = data.optInt("progress_count");
        progressStatus = data.optInt("progress_status");
        pendingAmount = data.optInt("pending_amount");
        coinCount = data.optInt("coin_count");
        cgRedPointCount = data.optInt("cg_red_point_count");
        dailyRedPointCount = data.optInt("daily_red_point_count");
        for (AccountChangeListener listener : listeners) {
            // Each listener gets accountStateChange before updateAccountInfo. Example: a first
            // load as guest triggers only updateAccountInfo. A later load with is_login true
            // triggers both, in that order.
            if (wasLoaded && wasLoggedIn != loggedIn) listener.accountStateChange();
            listener.updateAccountInfo();
        }
    }

    public boolean isLoggedIn() {
        return loaded && loggedIn;
    }

    /** A device the server keeps as a guest: loaded, but not signed in. */
    public boolean isGuest() {
        return loaded && !loggedIn;
    }

    public long getCoinBalance() {
        return coinBalance;
    }

    public double getCashAmount() {
        return cashAmount;
    }

    public String getUserId() {
        return userId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getLevel() {
        return level;
    }

    public String getToken() {
        return token;
    }

    public String getYid() {
        return yid;
    }
}
