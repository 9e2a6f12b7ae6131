/*
 * Reads the withdraw's amount, type and source from the launching intent, builds one text input
 * per required or optional field, and on submit checks that required inputs are filled before
 * postWithdraw sends them. postWithdraw is static, so other screens can send a withdraw without
 * this page. It merges the inputs with amount, type and from, serialises them with Gson, encrypts
 * them when AppConfig.encryptEnabled is set, and reacts to the reply code. onCreate reads only the
 * extras that startWithDrawActivity writes, so both must use the same keys.
 */
package com.callevex.video.home.me.withdraw;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.GsonUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;
import com.liquid.box.message.PersonRefreshMessageEvent;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import app.core.AppConfig;
import app.core.DialogHelper;
import app.core.ImmersionBarBuilder;
import app.core.Logger;
import app.core.TaskManager;
import app.core.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Withdraw screen for one denomination: shows the amount and the tips, asks for the fields the
 * denomination needs, and sends the withdraw; a successful reply shows the withdraw success dialog.
 */
public class WxWithdrawActivity extends AppBoxBaseActivity {
    private static final String TAG = "WxWithdrawActivity";
    /**
     * Set from the intent in onCreate and sent unchanged by submit.
     */
    private double amount;
    private String type;
    private String from;
    /**
     * Kept so submit can tell required inputs from optional ones; null when the launcher passed no
     * list.
     */
    private ArrayList<String> needFields;
    /**
     * Holds only the EditTexts made in onCreate; submit casts every child to EditText.
     */
    private LinearLayout layoutFields;

    public static void startWithDrawActivity(Activity activity, double denomination, String from, String type, String withdrawTips,
                                             ArrayList<String> mutableFields, ArrayList<String> needFields, String rejectDesc) {
        Intent intent = new Intent(activity, WxWithdrawActivity.class);
        // The two lists go in as Serializable ArrayLists and come back through
        // getSerializableExtra.
        intent.putExtra("amount", denomination);
        intent.putExtra("from", from);
        intent.putExtra("type", type);
        intent.putExtra("withdraw_tips", withdrawTips);
        intent.putExtra("mutable_fields", mutableFields);
        intent.putExtra("need_fields", needFields);
        intent.putExtra("reject_desc", rejectDesc);
        activity.startActivity(intent);
    }

    /** Opened from a lottery prize: the prize amount, with the tips to show. */
    public static void enterWithdrawActivity(Activity activity, String amount, String withdrawTips) {
        // A prize of "1.5" is sent as 1.5 with type "draw_extract_1.5", and without field lists
        // the screen shows no inputs. A non-numeric amount makes parseDouble throw before anything
        // starts.
        startWithDrawActivity(activity, Double.parseDouble(amount), "draw", "draw_extract_" + amount, withdrawTips, null, null, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_withdraw);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing.
        amount = intent.getDoubleExtra("amount", 0);
        type = intent.getStringExtra("type");
        from = intent.getStringExtra("from");
        needFields = (ArrayList<String>) intent.getSerializableExtra("need_fields");
        ArrayList<String> mutableFields = (ArrayList<String>) intent.getSerializableExtra("mutable_fields");
        findViewById(R.id.btn_withdraw_back).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_withdraw_amount)).setText(amount + "元");
        // A non-empty reject message is shown in place of the tips.
        String rejectDesc = intent.getStringExtra("reject_desc");
        String tips = intent.getStringExtra("withdraw_tips");
        ((TextView) findViewById(R.id.tv_withdraw_tips)).setText(!TextUtils.isEmpty(rejectDesc) ? rejectDesc : tips);
        // One input for each field the withdraw needs, then one for each field the user may add.
        LinkedHashSet<String> fields = new LinkedHashSet<>();
        // The LinkedHashSet keeps required fields first, in their given order, and gives a field
        // that is in both lists only one input.
        if (needFields != null) fields.addAll(needFields);
        if (mutableFields != null) fields.addAll(mutableFields);
        layoutFields = findViewById(R.id.layout_withdraw_fields);
        for (String field : fields) {
            EditText editText = new EditText(this);
            editText.setHint(field);
            // The tag carries the field name to submit, where it becomes the key sent to the
            // server.
            editText.setTag(field);
            layoutFields.addView(editText);
        }
        findViewById(R.id.btn_withdraw_submit).setOnClickListener(v -> submit());
    }

    private void submit() {
        Map<String, String> values = new HashMap<>();
        for (int i = 0; i < layoutFields.getChildCount(); i++) {
            EditText editText = (EditText) layoutFields.getChildAt(i);
            String field = (String) editText.getTag();
            // Trimmed, so an input of only spaces counts as empty.
            String value = editText.getText().toString().trim();
            // An empty required field stops the submit with a toast and sends nothing; an empty
            // optional field is sent as an empty string.
            if (TextUtils.isEmpty(value) && needFields != null && needFields.contains(field)) {
                Toast.makeText(this, "请填写" + field, Toast.LENGTH_SHORT).show();
                return;
            }
            values.put(field, value);
        }
        postWithdraw(this, amount, type, from, values, true);
    }

    /**
     * Sends the withdraw of amount to the server, which takes it from the balance. On code 1 the
     * account and the me page reload and the success dialog shows (closing it closes a withdraw
     * screen when finishOnDismiss); another code shows its message.
     */
    public static void postWithdraw(Activity activity, double amount, String type, String from, Map<String, String> fields, boolean finishOnDismiss) {
        // Copied, so the caller's map is not changed. amount, type and from are put after the
        // fields and replace any input with the same name.
        Map<String, String> params = new HashMap<>(fields);
        // String.valueOf of a double, so 10 is sent as "10.0".
        params.put("amount", String.valueOf(amount));
        params.put("type", type);
        params.put("from", from);
        String business_data = new Gson().toJson(params);
        if (AppConfig.encryptEnabled) {
            // The request carries either plain JSON or its encrypted form, under the same
            // business_data key.
            business_data = AesUtils.encrypt(business_data);
        }
        RetrofitHttpManager.post("https://app.example/behaviors/withdraw")
                .params("business_data", business_data)
                .execute(new SimpleCallBack() {
                    @Override
                    public void onSuccess(Object result) {
                        handleResult((String) result);
                    }

                    @Override
                    public void onError(ApiException e) {
                        Logger.log(TAG, "withdraw onError " + e.getMessage());
                        // A network error only shows a toast; nothing reloads and the screen stays
                        // open.
                        ToastUtils.showToast(BaseApplication.getContext(), "网络异常，请稍后重试", Toast.LENGTH_SHORT);
                    }

                    private void handleResult(String result) {
                        Logger.log(TAG, "withdraw result " + result);
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // Any code other than 1, including a missing code (read as 0), shows
                            // the server's message and stops.
                            if (jsonObject.optInt("code") != 1) {
                                ToastUtils.showToast(BaseApplication.getContext(), jsonObject.optString("message"), Toast.LENGTH_SHORT);
                                return;
                            }
                            // The account and the me page reload before the dialog step, whether
                            // or not the activity is still open.
                            TaskManager.getInstance().refreshUserInfo();
                            EventBus.getDefault().post(new PersonRefreshMessageEvent(0));
                            WithdrawSuccessEntity entity = GsonUtils.getGson().fromJson(jsonObject.optString("data"), WithdrawSuccessEntity.class);
                            // No dialog is shown on an activity that is closing; the reloads above
                            // have already run.
                            if (activity.isFinishing()) return;
                            Dialog dialog = DialogHelper.showWithdrawSuccessDialog(activity, entity);
                            // With finishOnDismiss set, closing the dialog also closes the screen
                            // that sent the withdraw.
                            if (finishOnDismiss) dialog.setOnDismissListener(d -> activity.finish());
                        } catch (Exception e) {
                            // Failures while parsing or showing the dialog are only logged.
                            Logger.log(TAG, "withdraw error " + e.getMessage());
                        }
                    }
                });
    }

    @Override
    public void initImmersionBar() {
        ImmersionBarBuilder.with(this)
                .statusBarColor(R.color.setting_title_bg)
                .fitsSystemWindows(true).statusBarDarkFont(true)
                .init();
    }

    @Override
    public String getPageId() {
        return "p_withdraw";
    }
}
