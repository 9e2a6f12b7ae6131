/*
 * Loads the withdraw history with one POST on create, stores each returned record object in
 * records, and rebinds a list whose adapter reads that same list. Success and error both end in
 * showRecords, so the screen leaves its initial state after any reply. The empty label shows
 * whenever records is empty, including after a failed request.
 */
package com.callevex.video.home.me.withdraw;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.ImmersionBarBuilder;
import app.core.Logger;

import java.util.ArrayList;
import java.util.List;

/** Lists the account's withdraws (behaviors/withdraw_record), newest first as the server sends them. */
public class CashingRecordActivity extends AppBoxBaseActivity {
    private static final String TAG = "CashingRecordActivity";
    /**
     * Filled by the reply handler and read by position in RecordAdapter; the adapter learns of
     * changes only through showRecords.
     */
    private final List<JSONObject> records = new ArrayList<>();
    private RecyclerView recyclerView;
    private TextView tvEmpty;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cashing_record);
        findViewById(R.id.btn_cashing_record_back).setOnClickListener(v -> finish());
        tvEmpty = findViewById(R.id.tv_cashing_record_empty);
        recyclerView = findViewById(R.id.recycler_cashing_record);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new RecordAdapter());
        // Called once; nothing reloads when the screen comes back to the front.
        loadRecords();
    }

    private void loadRecords() {
        RetrofitHttpManager.post("https://app.example/behaviors/withdraw_record").execute(new SimpleCallBack() {
            @Override
            public void onSuccess(Object result) {
                handleResult((String) result);
            }

            @Override
            public void onError(ApiException e) {
                Logger.log(TAG, "withdraw_record onError " + e.getMessage());
                // On failure, records keep what they held (empty on the first load), so the empty
                // label shows.
                showRecords();
            }

            private void handleResult(String result) {
                // Cleared first, so a reply replaces earlier rows rather than adding to them.
                records.clear();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    // Missing data or a missing records array gives null, which adds no rows.
                    JSONArray list = data == null ? null : data.optJSONArray("records");
                    // Rows are added only when code is 1; any other code leaves the list empty.
                    for (int i = 0; jsonObject.optInt("code") == 1 && list != null && i < list.length(); i++) {
                        records.add(list.getJSONObject(i));
                    }
                } catch (Exception e) {
                    Logger.log(TAG, "withdraw_record error " + e.getMessage());
                }
                showRecords();
            }
        });
    }

    private void showRecords() {
        // Toggled in the same step as the rebind, so the label and the list agree.
        tvEmpty.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
        recyclerView.getAdapter().notifyDataSetChanged();
    }

    private class RecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass; the row views are looked
            // up again on each bind.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cashing_record, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Fields missing from a record show as empty strings, so a missing amount shows the
            // unit alone.
            JSONObject record = records.get(position);
            ((TextView) holder.itemView.findViewById(R.id.tv_record_amount)).setText(record.optString("amount") + "元");
            ((TextView) holder.itemView.findViewById(R.id.tv_record_time)).setText(record.optString("time"));
            ((TextView) holder.itemView.findViewById(R.id.tv_record_status)).setText(record.optString("status_desc"));
        }

        @Override
        public int getItemCount() {
            return records.size();
        }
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
        return "p_cashing_record";
    }
}
