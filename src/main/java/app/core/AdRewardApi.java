/*
 * Reports watched ads and answer rewards to the task server, and fetches lucky-draw spins. Each
 * public method builds a fresh parameter map, turns it into JSON with Gson, posts it without
 * blocking the caller, and acts only when the reply's code is 1. On success, a reward report can
 * post an EventBus message, ask TaskManager to refresh user info, show a reward toast, or call the
 * caller's callback. Which of these happen depends on the method. The lucky draw instead returns
 * its fields through LuckyDrawCallback. No request depends on an earlier one, so the methods can
 * be called in any order.
 */
package app.core;

import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import org.greenrobot.eventbus.EventBus;
import com.liquid.box.message.FhVideoMessage;
import com.liquid.box.message.MessageEvent;
import com.callevex.video.home.play.entity.AnswerEntity;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends ad and reward reports as one JSON map in the business_data form field. The map is
 * AES-encrypted when AppConfig.encryptEnabled is set. Every response is parsed in a try whose
 * errors are swallowed, except the lucky draw's, which reach its onError2.
 */
public class AdRewardApi {
    private static int requestCount;
    /**
     * Tag passed to every Logger call in this class, so request and result lines share one log
     * name.
     */
    private static String logTag ="RedRequestUtil";

    /**
     * Reports a generic ad view. Alongside the caller's ad fields, the map carries the device id,
     * a fixed activity id, and the activity date with the count DeviceInfo derives from it. On
     * code 1 it posts an FhVideoMessage of type 1 to the default EventBus. Any other outcome only
     * logs.
     */
    public static void postAdReward(String ad_type, String cpm, String ad_id, String ad_source, boolean ad_close, boolean is_app) {
        Logger.log(logTag, "addAdReward");
        HashMap<String, Object> paramData = new HashMap<>();
        paramData.put("ad_type", ad_type);
        paramData.put("cpm", cpm);
        paramData.put("ad_id", ad_id);
        paramData.put("ad_source", ad_source);
        paramData.put("ad_close", ad_close);
        paramData.put("is_app", is_app);
        paramData.put("bd_did", DeviceInfo.getDeviceId());
        paramData.put("activity_id", "ad_shum");
        paramData.put("activity_date", DeviceInfo.getActivityDate());
        // activity_num is computed from the activity date, so the server gets a date and its count
        // together. The same three device and activity fields are added by every reward report in
        // this class.
        paramData.put("activity_num", DeviceInfo.getActivityNum(DeviceInfo.getActivityDate()));
        String params = new Gson().toJson(paramData);
        if (AppConfig.encryptEnabled) {
            params = AesUtils.encrypt(params);
        }
        PostRequest pr = RetrofitHttpManager.post("https://app.example/tasks/ad_reward")
                .params("business_data", params);
        pr.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                // A transport error is logged and then dropped. Nothing retries the report, and
                // the caller is not told.
                Logger.log(logTag, "addAdReward onError " + e);
            }

            @Override
            public void onSuccess(String t) {
                handleResponse(t);
            }

            private void handleResponse(String jsonData) {
                Logger.log(logTag, "addAdReward result " + jsonData);
                try {
                    // optInt returns 0 when code is missing or not numeric, so such replies count
                    // as failures instead of throwing.
                    JSONObject dataObj = new JSONObject(jsonData);
                    int code = dataObj.optInt("code");
                    if (code == 1) { //成功,
                        EventBus.getDefault().post(new FhVideoMessage(1, "window.countTime()"));
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * Reports an ad watched for an answer task. ad_type, task_order_num, task_level and
     * question_id all come from the entity's ad reward info. If getAd_reward_info returns null,
     * the method throws before any request is sent, and the exception reaches the caller.
     */
    public static void postAnswerAdReward(AnswerEntity answerEntity, String cpm, String ad_id, String ad_source, boolean ad_close, boolean is_app, DialogHelper.AnswerDialogCallback callback) {
        Logger.log(logTag, "addAdReward");
        HashMap<String, Object> paramData = new HashMap<>();
        paramData.put("ad_type", answerEntity.getAd_reward_info().getAd_type());
        paramData.put("task_order_num", answerEntity.getAd_reward_info().getTask_order_num());
        paramData.put("task_level", answerEntity.getAd_reward_info().getTask_level());
        paramData.put("question_id", answerEntity.getAd_reward_info().getQuestion_id());

        paramData.put("cpm", cpm);
        paramData.put("ad_id", ad_id);
        paramData.put("ad_source", ad_source);
        paramData.put("ad_close", ad_close);
        paramData.put("is_app", is_app);
        paramData.put("bd_did", DeviceInfo.getDeviceId());
        paramData.put("activity_id", "ad_shum");
        paramData.put("activity_date", DeviceInfo.getActivityDate());
        paramData.put("activity_num", DeviceInfo.getActivityNum(DeviceInfo.getActivityDate()));
        String params = new Gson().toJson(paramData);
        if (AppConfig.encryptEnabled) {
            params = AesUtils.encrypt(params);
        }

        PostRequest pr = RetrofitHttpManager.post("https://app.example/tasks/ad_reward")
                .params("business_data", params);
        pr.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(String t) {
                handleResponse(t);
            }

            private void handleResponse(String jsonData) {
                Logger.log(logTag, "addAdReward result " + jsonData);
                try {
                    JSONObject dataObj = new JSONObject(jsonData);
                    int code = dataObj.optInt("code");
                    if (code == 1) { //成功,
                        // User info is refreshed before the remaining steps. If a later step
                        // throws, the catch skips the EventBus event and the toast, but the
                        // refresh has already been requested. One such step is toString on a
                        // missing data object, where optJSONObject returns null.
                        TaskManager.getInstance().refreshUserInfo();

                        Logger.log(logTag, "addAdReward>>>>answerEntity.getDialog_info().getIs_chapter()  " + answerEntity.getDialog_info().getIs_chapter());
                        Logger.log(logTag, "addAdReward" + answerEntity.getAd_reward_info().getAd_type());

                        String rewardData = dataObj.optJSONObject("data").toString();
                        AnswerEntity dialogEntity = new Gson().fromJson(rewardData, AnswerEntity.class);
                        // MessageEvent 7 is posted before the toast. The toast receives the whole
                        // raw reply, not the parsed entity.
                        EventBus.getDefault().post(new MessageEvent(7));
                        DialogHelper.showVideoRewardToast(jsonData);

                    }
                } catch (Exception e) {
                }
            }

        });
    }


    /**
     * Reports the ad shown after a won game. ad_type is fixed to win_game and only the question id
     * comes from the caller. On code 1 it refreshes user info and shows the toast built from the
     * raw reply.
     */
    public static void postWinGameAdReward(String questionId, String cpm, String adId, String adSource, boolean ad_close, boolean is_app, DialogHelper.AnswerDialogCallback callback) {
        Logger.log(logTag, "addAdReward");
        HashMap<String, Object> paramData = new HashMap<>();
        paramData.put("ad_type", "win_game");
        paramData.put("question_id", questionId);
        paramData.put("cpm", cpm);
        paramData.put("ad_id", adId);
        paramData.put("ad_source", adSource);
        paramData.put("ad_close", ad_close);
        paramData.put("is_app", is_app);
        paramData.put("bd_did", DeviceInfo.getDeviceId());
        paramData.put("activity_id", "ad_shum");
        paramData.put("activity_date", DeviceInfo.getActivityDate());
        paramData.put("activity_num", DeviceInfo.getActivityNum(DeviceInfo.getActivityDate()));
        String params = new Gson().toJson(paramData);
        if (AppConfig.encryptEnabled) {
            params = AesUtils.encrypt(params);
        }

        PostRequest pr = RetrofitHttpManager.post("https://app.example/tasks/ad_reward")
                .params("business_data", params);
        pr.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(String t) {
                handleResponse(t);
            }

            private void handleResponse(String jsonData) {
                Logger.log(logTag, "addAdReward result " + jsonData);
                try {
                    JSONObject dataObj = new JSONObject(jsonData);
                    int code = dataObj.optInt("code");
                    if (code == 1) { //成功,
                        TaskManager.getInstance().refreshUserInfo();
                        DialogHelper.showVideoRewardToast(jsonData);

                    }
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * Requests a lucky-draw spin for the given level. The level is sent as text, so currentRow 3
     * becomes {"level":"3"} before any encryption. Unlike the reward reports, it sends no device
     * or activity fields. Every failure path reaches onError2 when a callback is given.
     */
    public static void fetchLuckyDraw(int currentRow, LuckyDrawCallback callback) {
        Logger.log(logTag, "getLuckyDrawData>>>>index  " + currentRow);
        HashMap<String, Object> paramData = new HashMap<>();
        paramData.put("level", currentRow + "");
        String data = new Gson().toJson(paramData);
        if (AppConfig.encryptEnabled) {
            data = AesUtils.encrypt(data);
        }
        RetrofitHttpManager.post("https://app.example/reward/lucky_draw")
                .params("business_data", data).execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
                Logger.log(logTag, "getLuckyDrawData>>>>onError e " + e);
                // The callback is optional. With null, errors are only logged.
                if (callback != null) callback.onError2("onError" + e);
            }

            @Override
            public void onSuccess(String t) {
                handleResponse(t);
            }

            private void handleResponse(String jsonData) {
                try {
                    Logger.log(logTag, "getLuckyDrawData>>>>result>>>> " + jsonData);
                    JSONObject dataObj = new JSONObject(jsonData);
                    // getInt throws when code is missing. The catch below then reports it through
                    // onError2.
                    int returnCode = dataObj.getInt("code");
                    if (returnCode == 1) {
                        // getJSONObject throws when data is missing. The catch then reports it
                        // through onError2, rather than calling onResult with default values.
                        dataObj = dataObj.getJSONObject("data");
                        // The fields use opt getters. A data object that lacks some keys still
                        // produces onResult, with 0 or an empty text in place of each missing
                        // value.
                        int rotary_index = dataObj.optInt("rotary_index");
                        int next_level = dataObj.optInt("next_level");
                        String tx_type = dataObj.optString("tx_type");
                        String reward = dataObj.optString("reward");
                        int status = dataObj.optInt("status");
                        int next_point = dataObj.optInt("next_point");
                        if (callback != null) {
                            callback.onResult(rotary_index, next_level, tx_type, reward, status, next_point);
                        }

                    } else {
                        if (callback != null) {
                            // For any code other than 1, the server's message text is passed on.
                            callback.onError2(dataObj.optString("message"));
                        }
                    }
                } catch (Exception e) {
                    if (callback != null) callback.onError2("onError" + e);
                }
            }

        });
    }


    /**
     * onResult fires only for code 1, and onError2 fires for transport errors, for other codes and
     * for replies that cannot be read.
     */
    public interface LuckyDrawCallback {
        /**
         * The arguments follow the reply's data fields rotary_index, next_level, tx_type, reward,
         * status and next_point, in that order.
         */
        void onResult(int rotaryIndex, int nextLevel, String txType, String reward, int status, int nextPoint);

        void onError2(String error);
    }

    /**
     * Sends the same request as postAnswerAdReward. On code 1 the result goes to the callback
     * instead of an EventBus event and toast. The callback receives the original answerEntity, not
     * the parsed reply, with resultRight passed through unchanged.
     */
    public static void postAnswerAdRewardWithResult(AnswerEntity answerEntity, String cpm, String ad_id, String ad_source, boolean ad_close, boolean is_app, DialogHelper.AnswerDialogCallback callback, int resultRight) {
        Logger.log(logTag, "addAdReward");
        HashMap<String, Object> paramData = new HashMap<>();
        paramData.put("ad_type", answerEntity.getAd_reward_info().getAd_type());
        paramData.put("task_order_num", answerEntity.getAd_reward_info().getTask_order_num());
        paramData.put("task_level", answerEntity.getAd_reward_info().getTask_level());
        paramData.put("question_id", answerEntity.getAd_reward_info().getQuestion_id());

        paramData.put("cpm", cpm);
        paramData.put("ad_id", ad_id);
        paramData.put("ad_source", ad_source);
        paramData.put("ad_close", ad_close);
        paramData.put("is_app", is_app);
        paramData.put("bd_did", DeviceInfo.getDeviceId());
        paramData.put("activity_id", "ad_shum");
        paramData.put("activity_date", DeviceInfo.getActivityDate());
        paramData.put("activity_num", DeviceInfo.getActivityNum(DeviceInfo.getActivityDate()));
        String params = new Gson().toJson(paramData);
        if (AppConfig.encryptEnabled) {
            params = AesUtils.encrypt(params);
        }

        PostRequest pr = RetrofitHttpManager.post("https://app.example/tasks/ad_reward")
                .params("business_data", params);
        pr.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(String t) {
                handleResponse(t);
            }

            private void handleResponse(String jsonData) {
                Logger.log(logTag, "addAdReward result " + jsonData);
                try {
                    JSONObject dataObj = new JSONObject(jsonData);
                    int code = dataObj.optInt("code");
                    if (code == 1) { //成功,
                        TaskManager.getInstance().refreshUserInfo();
                        String rewardData = dataObj.optJSONObject("data").toString();
                        AnswerEntity dialogEntity = new Gson().fromJson(rewardData, AnswerEntity.class);
                        // The reward text is a plus sign, then the parsed ad_reward, then a unit
                        // suffix, so ad_reward 0.5 gives a text starting with +0.5. With a null
                        // callback, the reply is parsed and then left unused.
                        if (callback != null)
                            callback.onRewardSettled(answerEntity, "+" + dialogEntity.getAd_reward() + "元", "恭喜获得宝藏视频奖励", resultRight);
                    }
                } catch (Exception e) {
                }
            }

        });
    }

    /**
     * Reports a draw-type ad with a smaller map: no ad id, source, close flag or app flag, and a
     * fixed question_id of 111.
     */
    public static void postDrawAdReward(String ad_type, String cpm, DialogHelper.AnswerDialogCallback callback) {
        Logger.log(logTag, "drawAdReward");
        HashMap<String, Object> paramData = new HashMap<>();
        paramData.put("ad_type", ad_type);
        paramData.put("question_id", "111");
        // Concatenating with an empty string turns a null cpm into the text null. Gson then sends
        // that text, whereas by default it leaves out a null map value.
        paramData.put("cpm", "" + cpm);
        paramData.put("bd_did", DeviceInfo.getDeviceId());
        paramData.put("activity_id", "ad_shum");
        paramData.put("activity_date", DeviceInfo.getActivityDate());
        paramData.put("activity_num", DeviceInfo.getActivityNum(DeviceInfo.getActivityDate()));
        String params = new Gson().toJson(paramData);
        if (AppConfig.encryptEnabled) {
            params = AesUtils.encrypt(params);
        }

        PostRequest pr = RetrofitHttpManager.post("https://app.example/tasks/ad_reward")
                .params("business_data", params);
        pr.execute(new SimpleCallBack<String>() {
            @Override
            public void onError(ApiException e) {
            }

            @Override
            public void onSuccess(String t) {
                handleResponse(t);
            }

            private void handleResponse(String jsonData) {
                Logger.log(logTag, "drawAdReward result " + jsonData);
                JSONObject dataObj;
                try {
                    dataObj = new JSONObject(jsonData);
                    int code = dataObj.optInt("code");
                    if (code == 1) { //成功,
                        // User info is refreshed even when callback is null. The reply's data is
                        // parsed only when there is a callback to receive it.
                        TaskManager.getInstance().refreshUserInfo();
                        if (callback != null) {
                            String rewardData = dataObj.optJSONObject("data").toString();
                            AnswerEntity dialogEntity = new Gson().fromJson(rewardData, AnswerEntity.class);
                            // This callback receives the entity parsed from the reply, its dialog
                            // title text, an empty subtitle, and a fixed result of 1.
                            callback.onRewardSettled(dialogEntity, dialogEntity.getDialog_info().getStrTitleInfo(), "", 1);
                        }

                    }
                } catch (Exception e) {
                }
            }

        });
    }

}
