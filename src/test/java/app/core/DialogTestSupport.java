/*
 * Gives dialog tests an activity built and set up by Robolectric to host dialogs, along with
 * helpers that go through TestEnv to fetch a question and submit its right answer or a wrong one
 * and to read the coin balance. It also gives ways to reach the dialog shown last, read its text
 * views and click its views. serverReplying sets the api.base system property to a local JDK HTTP
 * server that gives one fixed body, and Recorder collects the answer callbacks in order as
 * strings, keeping the arguments of the last settlement.
 */
package app.core;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.callevex.video.home.play.entity.AnswerEntity;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.liquid.box.TestEnv;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Test support for the dialogs: a host activity, the server stand-in's replies, a callback that records. */
final class DialogTestSupport {

    /**
     * Holds static helpers only, so nothing creates an instance.
     */
    private DialogTestSupport() {
    }

    static AppCompatActivity host() {
        // TestEnv's server is started before the activity is built and taken through create, start
        // and resume by setup().
        TestEnv.startServer();
        return Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    /** Points the app at a server that answers every request with the given body (until the next host()). */
    static void serverReplying(String body) throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the api.base
        // address, and a backlog of 0 uses the system default.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        // The handler ignores the method and the path, so every request gets status 200 and the
        // same body.
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes("UTF-8");
            // The length sent is a count of bytes, not characters, because UTF-8 uses several
            // bytes for some characters: "元" is one character but three bytes.
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        System.setProperty("api.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    static JsonObject post(String path) throws Exception {
        return TestEnv.post(path, new JsonObject());
    }

    /** Answers the next question, right or wrong, and returns the server's AnswerEntity. */
    static AnswerEntity answer(boolean right) throws Exception {
        // The question's subject_info holds the right answer's id under "_id" and the wrong
        // answers in error_answer, and a wrong submit takes the first of them, so an empty
        // error_answer array throws.
        JsonObject q = post("game/get_question").getAsJsonObject("data");
        JsonObject subject = q.getAsJsonObject("subject_info");
        JsonObject submit = new JsonObject();
        submit.addProperty("question_id", q.get("question_id").getAsString());
        submit.addProperty("answer_id", right ? subject.get("_id").getAsString()
                : subject.getAsJsonArray("error_answer").get(0).getAsJsonObject().get("answer_id").getAsString());
        // Only the "data" member of the submit reply is mapped by Gson onto AnswerEntity.
        return new Gson().fromJson(TestEnv.post("game/submit_answer", submit).get("data"), AnswerEntity.class);
    }

    static long coins() throws Exception {
        return post("user/account_info").getAsJsonObject("data").get("coin").getAsLong();
    }

    static Dialog latest() {
        // This is null when no dialog has been shown yet.
        return ShadowDialog.getLatestDialog();
    }

    static String text(Dialog dialog, int id) {
        // The id must name a TextView in the dialog, or the cast or the getText call throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static void click(View view) {
        view.performClick();
        // Idling the main looper runs whatever the click posted, so callers can assert as soon as
        // this returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(Dialog dialog, int id) {
        click(dialog.findViewById(id));
    }

    /** Records the calls a page's answer listener receives. */
    static class Recorder implements DialogHelper.AnswerDialogCallback {
        /**
         * Entries are appended in the order the callbacks arrive, so tests can check both which
         * callbacks came and their sequence.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * This field and the next two keep only the arguments of the latest onRewardSettled call.
         */
        AnswerEntity settled;
        String coinMessage;
        int rewardFlag;

        @Override
        public void onResult(boolean isReward) {
            calls.add("result:" + isReward);
        }

        @Override
        public void onSkipped() {
            calls.add("skipped");
        }

        @Override
        public void onWalletRequested() {
            calls.add("wallet");
        }

        @Override
        public void onRewardGranted() {
            calls.add("granted");
        }

        @Override
        public void onCancelled() {
            calls.add("cancelled");
        }

        @Override
        public void onRewardSettled(AnswerEntity answer, String coinMessage, String moneyMessage, int rewardFlag) {
            calls.add("settled");
            this.settled = answer;
            this.coinMessage = coinMessage;
            this.rewardFlag = rewardFlag;
        }

        @Override
        public void onRetryRequested() {
            calls.add("retry");
        }
    }
}
