/*
 * Shows a questionnaire built from the answer list passed in the "answerList" intent extra, lets
 * the user choose answers, and submits them. initData builds a parallel list of
 * QuestionnaireEntity objects that copy each question's id, is_many flag and text with an empty
 * answer list; the adapter fills those lists as the user taps, and the submit button reads them
 * back. After a reply with code 1, it refreshes user info, posts TaskRefreshMessageEvent so
 * TaskFragment reloads, shows a reward toast and closes.
 */
package com.callevex.video.home.task;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.appbox.baseutils.AesUtils;
import com.appbox.retrofithttp.RetrofitHttpManager;
import com.appbox.retrofithttp.callback.SimpleCallBack;
import com.appbox.retrofithttp.exception.ApiException;
import com.appbox.retrofithttp.request.PostRequest;
import com.google.gson.Gson;
import com.liquid.box.BaseApplication;
import com.liquid.box.R;
import com.liquid.box.base.AppBoxBaseActivity;
import com.liquid.box.message.TaskRefreshMessageEvent;
import com.callevex.video.home.play.entity.QuestionnaireEntity;
import com.callevex.video.home.task.entity.TaskEntity;

import org.greenrobot.eventbus.EventBus;
import app.core.Logger;
import app.core.ImmersionBarBuilder;
import app.core.TaskManager;
import app.core.EventTracker;
import app.core.AppConfig;
import app.core.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TaskQuestionActivity extends AppBoxBaseActivity {
    private static final String TAG = "TaskQuestionActivity";
    private RecyclerView recyclerview_task_question;
    private TextView tvSubmit;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_question);
        tvSubmit = findViewById(R.id.tv_submit);
        recyclerview_task_question = findViewById(R.id.recyclerview_task_question);
        findViewById(R.id.btn_personal_settings_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The extra is read as a Serializable and cast unchecked to a list of answer beans.
        List<TaskEntity.AnswerListBean> answer_list = (List<TaskEntity.AnswerListBean>) getIntent().getSerializableExtra("answerList");
        initData(answer_list);
    }

    public void initData(List<TaskEntity.AnswerListBean> answer_list) {
        List<QuestionnaireEntity> questionList = new ArrayList<>();
        // One entity per question, in the same order, each starting with an empty answer list so
        // nothing counts as chosen; for example, three questions give three entities with empty
        // answer_list.
        for (int i = 0; i <answer_list.size() ; i++) {
            QuestionnaireEntity entity=new QuestionnaireEntity();
            entity.setId(answer_list.get(i).getId());
            entity.setIs_many(answer_list.get(i).getIs_many());
            entity.setQuestion(answer_list.get(i).getQuestion());
            entity.setAnswer_list(new ArrayList<>());
            questionList.add(entity);
        }
        // Turning off horizontal scrolling leaves the list scrolling only vertically.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerview_task_question.setLayoutManager(layoutManager);
        // The adapter gets both the source questions and the entities it writes the user's choices
        // into.
        QuestionTaskListAdapter questionnaireAdapter = new QuestionTaskListAdapter(this, answer_list, questionList);
        recyclerview_task_question.setAdapter(questionnaireAdapter);

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs isSelect to be true; otherwise a fixed toast is shown and
                // nothing is sent.
                if (questionnaireAdapter.isSelect()) {
                    List<QuestionnaireEntity> questionList = questionnaireAdapter.getQuestionList();
                    // The filled entities are serialized with fastjson and passed through
                    // JSONArray to give a JSON array string.
                    String optionList = JSONArray.parseArray(JSON.toJSONString(questionList)).toString();
                    Map<String, String> params = new HashMap<>();
                    params.put("source", "task");
                    params.put("answer_list", optionList);
                    String business_data = "";
                    // Example: {"source":"task","answer_list":"[...]"}. Here answer_list is a JSON
                    // array held as a string, and the whole object is AES-encrypted when
                    // AppConfig.encryptEnabled is set.
                    if (AppConfig.encryptEnabled) {
                         business_data = AesUtils.encrypt(new Gson().toJson(params));
                    } else {
                        business_data = new Gson().toJson(params);
                    }
                    // The whole payload travels as the single form parameter business_data.
                    PostRequest post = RetrofitHttpManager.post("http://api.example/behaviors/answer_summit").params("business_data", business_data);
                    post.execute(new SimpleCallBack() {
                        @Override
                        public void onSuccess(Object responeString) {
                            handleSubmitResult((String) responeString);
                        }

                        @Override
                        public void onError(ApiException e) {
                            // A failed request is only logged, and the page stays open so the user
                            // can submit again.
                            Logger.log(TAG, e.getMessage());
                        }

                        public void handleSubmitResult(String responeString) {
                            try {
                                // The submit event is tracked before the reply is checked, so
                                // every reply counts, including ones with a code other than 1.
                                EventTracker.track("u_task_question_submit",null);
                                JSONObject jsonObject = new JSONObject(responeString);
                                if (jsonObject.optInt("code") == 1) {
                                    // Refreshing user info and posting the event makes
                                    // TaskFragment reload its list and badges.
                                    TaskManager.getInstance().refreshUserInfo();
                                    EventBus.getDefault().post(new TaskRefreshMessageEvent());
                                    JSONObject data = jsonObject.optJSONObject("data");
                                    String reward = data.optString("reward");
                                    // One of two fixed messages is chosen by whether reward_type
                                    // equals "cash", each with the reward string inserted; for
                                    // example, reward "0.5" appears as written.
                                    String reward_content = data.optString("reward_type").equals("cash") ? "\u606d\u559c\u83b7\u5f97" + reward + "\u5143\u7ea2\u5305\u5956\u52b1" : "\u606d\u559c\u83b7\u5f97" + reward + "\u91d1\u5e01\u5956\u52b1";
                                    ToastUtils.showToast(BaseApplication.getContext(), reward_content, Toast.LENGTH_SHORT);
                                    finish();
                                } else {
                                    // For a code other than 1, the server's message is shown only
                                    // if it is non-empty, and the page stays open.
                                    String message = jsonObject.optString("message");
                                    if (!TextUtils.isEmpty(message)) {
                                        ToastUtils.showToast(BaseApplication.getContext(), message, Toast.LENGTH_SHORT);
                                    }
                                }
                            } catch (Exception e) {
                                Logger.log(TAG, "error:" + e.getMessage());
                            }
                        }
                    });

                } else {
                    Toast.makeText(TaskQuestionActivity.this, "\u8bf7\u5b8c\u6210\u95ee\u5377\u540e\u518d\u63d0\u4ea4", Toast.LENGTH_SHORT).show();
                }

            }
        });
        questionnaireAdapter.setOnQuestionItemClickListner(new QuestionTaskListAdapter.OnQuestionItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // After each item tap, the button background is reset to match whether isSelect
                // now holds.
                if (questionnaireAdapter.isSelect()) {
                    tvSubmit.setBackgroundResource(R.drawable.continue_task_answer_click);
                } else {
                    tvSubmit.setBackgroundResource(R.drawable.continue_task_answer_no_click);
                }
            }
        });
    }

    @Override
    public void initImmersionBar() {
        // The status bar uses the settings title color with a dark font, and fitsSystemWindows
        // keeps content below it.
        ImmersionBarBuilder.with(this)
                .statusBarColor(R.color.setting_title_bg)
                .fitsSystemWindows(true).statusBarDarkFont(true)
                .init();
    }

    @Override
    public String getPageId() {
        return "p_task_question";
    }
}
