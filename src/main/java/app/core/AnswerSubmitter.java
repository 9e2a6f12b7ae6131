/*
 * Turns answer-page events into analytics events sent through EventTracker.track, each carrying a
 * map of string parameters. The three per-question events share the question_id and music_id pair
 * built by question(). submit sends the questionnaire answers and first stores a flag in the
 * user-data preferences.
 */
package app.core;

import java.util.HashMap;
import java.util.Map;

import core.SharedPrefs;

/**
 * Records the answer page's events: a question shown, a right answer, a wrong answer's revive
 * request, and the questionnaire sent after an answer (which is then not offered again).
 */
public class AnswerSubmitter {
    static final String PREFS_FILE = "file_user_data";
    static final String KEY_QUESTION_FLAG = "key_question_flag";

    public static void submit(String answerListJson) {
        // The file and key are package-visible constants, so other code in the package can read
        // this same flag.
        SharedPrefs.putBoolean(PREFS_FILE, KEY_QUESTION_FLAG, true);
        Map<String, String> params = new HashMap<>();
        params.put("answer_list", answerListJson);
        EventTracker.track("u_questionnaire_submit", params);
    }

    public static void recordQuestionShow(int totalGameCount, String questionId, String musicId) {
        Map<String, String> params = question(questionId, musicId);
        // Numbers are sent as decimal strings, so a count of 12 becomes "12".
        params.put("total_game_count", String.valueOf(totalGameCount));
        EventTracker.track("b_question_show", params);
    }

    public static void recordAnswer(int gameLevel, String questionId, String musicId, String answerTime) {
        Map<String, String> params = question(questionId, musicId);
        params.put("game_level", String.valueOf(gameLevel));
        params.put("answer_time", answerTime);
        EventTracker.track("b_answer_right", params);
    }

    public static void reportError(int gameLevel, String questionId, String musicId, String bizFrom) {
        Map<String, String> params = question(questionId, musicId);
        params.put("game_level", String.valueOf(gameLevel));
        params.put("biz_from", bizFrom);
        EventTracker.track("b_answer_error_revive", params);
    }

    /**
     * Builds a new mutable map on each call, so each caller adds its own keys without touching
     * another event's parameters.
     */
    private static Map<String, String> question(String questionId, String musicId) {
        Map<String, String> params = new HashMap<>();
        params.put("question_id", questionId);
        params.put("music_id", musicId);
        return params;
    }
}
