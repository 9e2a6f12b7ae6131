package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Server stand-in (part of stubserver, standing in for the app's quiz server, which can't be had):
 * the game, task, reward, lottery and withdraw rules, kept per device and read from the data file
 * (stubs/server-data.json). Money is kept in fen (1/100 yuan); coins convert at exchange_rate.
 */
final class Game {
    private final JsonObject cfg;
    private final String base;
    private final Map<String, Device> devices = new LinkedHashMap<>();
    private final Random random = new Random();
    private int nextUser = 10001;

    Game(JsonObject cfg, String base) {
        this.cfg = cfg;
        this.base = base;
    }

    static final class Device {
        String userId;
        boolean guest;
        long coins, fen;
        int right, streak, lostStreak, drawsUsed, lotteryLevel = 1;
        final Map<String, Boolean> answered = new LinkedHashMap<>();
        final Map<String, Long> answerCoins = new HashMap<>();
        final Set<String> adClaims = new HashSet<>(), onceWithdrawn = new HashSet<>(), videoForced = new HashSet<>();
        final Set<Integer> passClaimed = new HashSet<>(), rowsPaid = new HashSet<>();
        final long since = System.currentTimeMillis();
        JsonObject lastTaskReward;
        final List<JsonObject> withdraws = new ArrayList<>();
        String day = "";
        int rightToday, adsToday;
        long coinsToday;
        final Set<Integer> signClaimed = new HashSet<>(), dailyClaimed = new HashSet<>();
        final Map<String, Long> luckClaimedAt = new HashMap<>();
    }

    synchronized JsonObject handle(String path, String did, JsonObject p) {
        Device d = device(did);
        switch (path) {
            case "user/account_info": return ok(account(d));
            case "game/get_video_source": return ok(obj("video_list", videoList(d)));
            case "game/get_question": return question(d, p);
            case "game/submit_answer": return submit(d, p);
            case "game/rank_info": return ok(rank(d));
            case "behaviors/config": return ok(obj("end_text", nextQuestion(d, null) == null
                    ? String.format(Locale.US, cfg.get("end_text").getAsString(), d.rightToday) : "",
                    "questionnaire", cfg.get("questionnaire")));
            case "behaviors/answer_summit": return answerSummit(d, p);
            case "behaviors/extract_cash_denomination": return ok(denominations(d));
            case "behaviors/gold_coin_exchange": return exchange(d, p);
            case "behaviors/withdraw": return withdraw(d, p);
            case "behaviors/withdraw_record": return ok(obj("records", records(d)));
            case "tasks/task_list": return ok(tasks(d));
            case "tasks/ad_reward": return adReward(d, p);
            case "reward/lucky_draw": return luckyDraw(d, p);
            case "reward/lucky_day_info": return ok(luckInfo(d));
            case "reward/lucky_day": return luckClaim(d, p);
            default: return null;
        }
    }

    // ---- devices and accounts

    private Device device(String did) {
        Device d = devices.get(did);
        if (d == null) {
            d = new Device();
            d.userId = String.valueOf(nextUser++);
            d.guest = cfg.get("guest").getAsBoolean();
            JsonObject newUser = cfg.getAsJsonObject("new_user");
            d.coins = newUser.get("coins").getAsLong();
            d.fen = fen(newUser.get("balance").getAsDouble());
            devices.put(did, d);
        }
        // A reward row's amount joins the balance, once, when its wait is over.
        JsonArray rows = cfg.getAsJsonArray("reward_rows");
        for (int i = 0; i < rows.size(); i++) {
            JsonObject r = rows.get(i).getAsJsonObject();
            if (secondsLeft(d, r) == 0 && d.rowsPaid.add(i)) d.fen += fen(r.get("amount").getAsDouble());
        }
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        if (!today.equals(d.day)) {
            d.day = today;
            d.rightToday = d.adsToday = 0;
            d.coinsToday = 0;
            d.signClaimed.clear();
            d.dailyClaimed.clear();
            d.luckClaimedAt.clear();
        }
        return d;
    }

    private JsonObject account(Device d) {
        int per = lottery().get("answers_per_draw").getAsInt();
        int left = drawsLeft(d), cur = d.right % per, levelSize = rule("level_size");
        return obj("user_id", d.userId, "nick_name", nick(d), "avatar", url("/media/avatar.png"),
                "level", d.right / levelSize + 1, "token", "tk" + Integer.toHexString((d.userId + "stub").hashCode()),
                "yid", d.userId, "is_login", !d.guest, "coin", d.coins, "balance", yuan(d.fen),
                "exchange_rate", rate(), "task_type", left > 0 ? 1 : 0, "total_count", per, "current_count", cur,
                "progress_total", per, "progress_current", cur, "progress_count", left, "progress_status", left > 0 ? 1 : 0,
                "pending_amount", per - cur, "coin_count", per - cur,
                "cg_red_point_count", count(passTasks(d), 1), "daily_red_point_count",
                count(signList(d), 1) + count(dailyTasks(d), 1));
    }

    private String nick(Device d) {
        return cfg.get("nick_prefix").getAsString() + d.userId.substring(d.userId.length() - 4);
    }

    // ---- questions and answers

    private JsonArray videoList(Device d) {
        JsonArray open = new JsonArray(), all = new JsonArray();
        for (JsonElement e : cfg.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            JsonObject v = obj("vid", s(q, "vid"), "play_url", url(s(q, "video")), "cover_url", url(s(q, "cover")),
                    "question", s(q, "question"), "subject_name", q.getAsJsonObject("right").get("name").getAsString(),
                    "error_answer", wrongAnswers(q));
            all.add(v);
            if (!d.answered.containsKey(s(q, "id"))) open.add(v);
        }
        return open.size() > 0 ? open : all;
    }

    private static JsonArray wrongAnswers(JsonObject q) {
        JsonObject w = q.getAsJsonObject("wrong");
        return arr(obj("answer_id", s(w, "id"), "answer_name", s(w, "name"), "wrong_mask", 0));
    }

    /** The question asked for (by vid or question_id) while unanswered, else the first unanswered one. */
    private JsonObject nextQuestion(Device d, String key) {
        JsonObject first = null;
        for (JsonElement e : cfg.getAsJsonArray("questions")) {
            JsonObject q = e.getAsJsonObject();
            if (d.answered.containsKey(s(q, "id"))) continue;
            if (key != null && (key.equals(s(q, "vid")) || key.equals(s(q, "id")))) return q;
            if (first == null) first = q;
        }
        return first;
    }

    private JsonObject findQuestion(String id) {
        for (JsonElement e : cfg.getAsJsonArray("questions")) {
            if (s(e.getAsJsonObject(), "id").equals(id)) return e.getAsJsonObject();
        }
        return null;
    }

    private JsonObject question(Device d, JsonObject p) {
        String key = str(p, "vid");
        JsonObject q = nextQuestion(d, key.isEmpty() ? str(p, "question_id") : key);
        if (q == null) return fail(-404, "题目已全部答完");
        if ("1".equals(str(p, "is_relive")) && d.lostStreak > 0) {
            d.streak += d.lostStreak;
            d.lostStreak = 0;
        }
        JsonObject after = null;
        boolean seen = false;
        for (JsonElement e : cfg.getAsJsonArray("questions")) {
            JsonObject later = e.getAsJsonObject();
            if (seen && !d.answered.containsKey(s(later, "id"))) { after = later; break; }
            if (later == q) seen = true;
        }
        JsonObject right = q.getAsJsonObject("right");
        // A question forces its video once: it is marked as soon as it is served forcing it.
        int force = q.has("force_video") && !d.videoForced.contains(s(q, "id")) ? q.get("force_video").getAsInt() : 0;
        if (force == 1) d.videoForced.add(s(q, "id"));
        JsonArray barrage = new JsonArray();
        for (JsonElement e : cfg.getAsJsonArray("barrage")) {
            JsonObject b = e.getAsJsonObject();
            barrage.add(obj("head", url(s(b, "head")), "msg", s(b, "msg")));
        }
        JsonObject data = obj("question_id", s(q, "id"), "music_id", s(q, "music_id"),
                "game_level", d.answered.size() + 1, "total_game_count", d.answered.size(),
                "continuous_win", String.valueOf(d.streak), "cover_url", url(s(q, "cover")),
                "next_url", after == null ? "" : url(s(after, "video")),
                "gamer", money(adRule("box_video").get("amount").getAsDouble()),
                "can_luck", drawsLeft(d) > 0 ? 1 : 0, "force_video", force,
                "force_toast_msg", q.has("force_toast_msg") ? s(q, "force_toast_msg") : "",
                "show_novice_extract", d.withdraws.isEmpty() && d.fen >= fen(minDenomination()) ? 1 : 0,
                "bzsp_icon", obj("bzsp", q.has("box") ? q.get("box").getAsInt() : 0, "title", "宝藏视频"),
                "day_icon", dayIcon(d),
                "subject_info", obj("_id", s(right, "id"), "subject_name", s(right, "name"),
                        "question", s(q, "question"), "play_url", url(s(q, "video")), "error_answer", wrongAnswers(q)),
                "force_video_scroll_msg", force == 1 ? barrage.get(0) : null,
                "scroll_msg_list", barrage);
        return ok(data);
    }

    private JsonObject submit(Device d, JsonObject p) {
        if (d.guest) return fail(-1, "请先登录");
        String qid = str(p, "question_id");
        JsonObject q = findQuestion(qid);
        if (q == null) return fail(0, "题目不存在");
        if (d.answered.containsKey(qid)) return fail(0, "本题已答过，滑动下一个视频继续吧");
        boolean right = q.getAsJsonObject("right").get("id").getAsString().equals(str(p, "answer_id"));
        d.answered.put(qid, right);
        int force = q.has("force_video") ? q.get("force_video").getAsInt() : 0;
        long reward = 0;
        JsonObject dialog;
        if (right) {
            d.right++;
            d.rightToday++;
            d.streak++;
            reward = rule("right_coins") + (d.streak % rule("streak_step") == 0 ? rule("streak_bonus") : 0);
            addCoins(d, reward);
            d.answerCoins.put(qid, reward);
            int type = d.right == rule("withdraw_dialog_at") ? 3 : d.right == rule("guide_dialog_at") ? 4 : 1;
            dialog = obj("dialogType", type, "force_video", force, "is_chapter", d.right % rule("level_size") == 0 ? 1 : 0,
                    "reward_type", "gold",
                    "strTitleInfo", type == 3 ? "恭喜，可以提现了" : d.streak >= 2 ? "连对" + d.streak + "题" : "回答正确",
                    "strMessageInfo", type == 3 ? "余额已有" + money(total(d)) + "元，快去提现吧" : "+" + reward,
                    "pBtnsInfo", obj("descs", "继续答题"));
        } else {
            d.lostStreak = d.streak;
            d.streak = 0;
            boolean relive = d.lostStreak >= rule("relive_min_streak");
            dialog = obj("dialogType", relive ? 1 : 2, "force_video", 0, "is_chapter", 0, "reward_type", "gold",
                    "strTitleInfo", "回答错误",
                    "strMessageInfo", relive ? "连对<font color='#F8542F'>" + d.lostStreak + "</font>题中断，再接再厉"
                            : "正确答案：<font color='#F8542F'>" + s(q.getAsJsonObject("right"), "name") + "</font>",
                    "pBtnsInfo", obj("descs", "下一题"));
        }
        int levelSize = rule("level_size");
        double toNext = Math.max(0, nextDenomination(d) - total(d));
        return ok(obj("is_right", right ? 1 : 0, "reward", reward, "desc", right ? "答对奖励已到账" : "",
                "continuous_win", String.valueOf(d.streak), "game_level", d.answered.size() + 1,
                "question_id", qid, "music_id", s(q, "music_id"), "next_extract", String.valueOf(answersToWithdraw(d)),
                "force_toast_msg", q.has("force_toast_msg") ? s(q, "force_toast_msg") : "",
                "dialog_info", dialog,
                "ad_reward_info", obj("ad_type", right ? "answer_double" : "answer_force", "task_order_num", "",
                        "task_level", "", "question_id", qid),
                "level_info", obj("current_level", d.right / levelSize + 1,
                        "current_advance", String.valueOf(100.0 * (d.right % levelSize) / levelSize),
                        "level_desc", "再答对<font color='#F8542F'>" + (levelSize - d.right % levelSize) + "</font>题升级到Lv"
                                + (d.right / levelSize + 2)),
                "submit_tips", obj("tips", "还差<font color='#F8542F'>" + money(toNext) + "元</font>可提现"
                                + money(nextDenomination(d)) + "元",
                        "advance", Math.min(100, (int) (100 * total(d) / nextDenomination(d))),
                        "desc", money(nextDenomination(d)) + "元"),
                "day_icon", dayIcon(d), "coin", d.coins, "balance", yuan(d.fen)));
    }

    private JsonObject rank(Device d) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonElement e : cfg.getAsJsonArray("rank_rivals")) {
            JsonObject r = e.getAsJsonObject();
            all.add(obj("nick_name", s(r, "nick_name"), "head", url(s(r, "head")), "win_game_count", r.get("win_game_count").getAsInt()));
        }
        JsonObject me = null;
        for (Device other : devices.values()) {
            if (other.rightToday == 0) continue;
            JsonObject r = obj("nick_name", nick(other), "head", url("/media/avatar.png"), "win_game_count", other.rightToday);
            all.add(r);
            if (other == d) me = r;
        }
        all.sort((a, b) -> b.get("win_game_count").getAsInt() - a.get("win_game_count").getAsInt());
        JsonArray list = new JsonArray();
        for (int i = 0; i < all.size() && i < 10; i++) list.add(all.get(i));
        return obj("ts", System.currentTimeMillis() / 1000, "rank_list", list,
                "user_rank", me == null ? -1 : all.indexOf(me) + 1, "user_win_game_count", d.rightToday);
    }

    // ---- tasks

    private JsonArray passTasks(Device d) {
        int next = nextLevel(d);
        JsonArray out = new JsonArray();
        for (JsonElement e : cfg.getAsJsonArray("pass_tasks")) {
            JsonObject t = e.getAsJsonObject().deepCopy();
            int id = t.get("id").getAsInt();
            boolean answer = "answer".equals(s(t, "type"));
            int need = answer ? 0 : t.get("need_level").getAsInt();
            int status = d.passClaimed.contains(id) ? -1 : answer ? 0 : d.right >= need ? 1 : need > next ? -2 : 0;
            t.addProperty("status", status);
            t.addProperty("now_level", answer ? 0 : d.right);
            t.addProperty("need_level", need);
            if (!t.has("desc")) t.addProperty("desc", "");
            if (!t.has("extract")) t.addProperty("extract", 0);
            out.add(t);
        }
        return out;
    }

    private int nextLevel(Device d) {
        int next = Integer.MAX_VALUE, max = 0;
        for (JsonElement e : cfg.getAsJsonArray("pass_tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (!t.has("need_level")) continue;
            int need = t.get("need_level").getAsInt();
            max = Math.max(max, need);
            if (need > d.right) next = Math.min(next, need);
        }
        return next == Integer.MAX_VALUE ? Math.max(max, d.right) + rule("level_size") : next;
    }

    private JsonArray dailyTasks(Device d) {
        JsonArray out = new JsonArray();
        for (JsonElement e : cfg.getAsJsonArray("daily_tasks")) {
            JsonObject t = e.getAsJsonObject();
            int id = t.get("id").getAsInt(), total = t.get("total_num").getAsInt();
            int done = Math.min(total, "ads_today".equals(s(t, "kind")) ? d.adsToday : d.rightToday);
            out.add(obj("id", id, "desc", s(t, "desc"), "reward", t.get("reward"), "icon", url(s(t, "icon")),
                    "fishing_num", done, "total_num", total,
                    "status", d.dailyClaimed.contains(id) ? -1 : done >= total ? 1 : 0));
        }
        return out;
    }

    private JsonArray signList(Device d) {
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY), current = -1;
        JsonArray slots = cfg.getAsJsonObject("sign_in").getAsJsonArray("slots"), out = new JsonArray();
        for (JsonElement e : slots) {
            if (e.getAsJsonObject().get("hour").getAsInt() <= hour) current = e.getAsJsonObject().get("task_order_num").getAsInt();
        }
        for (JsonElement e : slots) {
            JsonObject t = e.getAsJsonObject();
            int n = t.get("task_order_num").getAsInt();
            int status = d.signClaimed.contains(n) ? -1 : n == current ? 1 : t.get("hour").getAsInt() < hour ? -2 : 0;
            out.add(obj("task_order_num", n, "time", s(t, "time"), "icon", url(s(t, "icon")), "reward", t.get("reward"), "status", status));
        }
        return out;
    }

    private JsonObject tasks(Device d) {
        JsonObject sign = cfg.getAsJsonObject("sign_in");
        return obj("next_level", nextLevel(d), "cg_task_list", passTasks(d), "cg_gf_task_list", new JsonArray(),
                "daily_task_list", dailyTasks(d), "sign_in_title", s(sign, "title"), "sign_in_btn", url(s(sign, "btn")),
                "sign_in_list", signList(d));
    }

    private JsonObject answerSummit(Device d, JsonObject p) {
        JsonArray answers;
        try {
            answers = JsonParser.parseString(str(p, "answer_list")).getAsJsonArray();
        } catch (RuntimeException e) {
            return fail(0, "问卷内容有误");
        }
        Set<String> ids = new HashSet<>();
        for (JsonElement e : answers) {
            JsonObject a = e.getAsJsonObject();
            if (!a.has("answer_list") || a.getAsJsonArray("answer_list").size() == 0) return fail(0, "请完成问卷后再提交");
            ids.add(s(a, "id"));
        }
        if (ids.isEmpty()) return fail(0, "请完成问卷后再提交");
        if (!"task".equals(str(p, "source"))) return ok(obj("reward", "0", "reward_type", "gold"));
        for (JsonElement e : cfg.getAsJsonArray("pass_tasks")) {
            JsonObject t = e.getAsJsonObject();
            if (!"answer".equals(s(t, "type"))) continue;
            Set<String> need = new HashSet<>();
            for (JsonElement a : t.getAsJsonArray("answer_list")) need.add(s(a.getAsJsonObject(), "id"));
            if (!ids.containsAll(need)) continue;
            int id = t.get("id").getAsInt();
            if (d.passClaimed.contains(id)) return fail(0, "问卷已提交过");
            d.passClaimed.add(id);
            return ok(credit(d, s(t, "reward_type"), t.get("reward").getAsDouble(), "问卷奖励已到账"));
        }
        return fail(0, "问卷不存在");
    }

    // ---- rewards

    private JsonObject adReward(Device d, JsonObject p) {
        String type = str(p, "ad_type"), qid = str(p, "question_id"), order = str(p, "task_order_num");
        // A claim may name its task in the type itself, as in "cg_task_3" (KeyFlagStore does).
        int cut = type.lastIndexOf('_');
        if (order.isEmpty() && cut > 0 && type.substring(cut + 1).matches("\\d+")) {
            order = type.substring(cut + 1);
            type = type.substring(0, cut);
        }
        d.adsToday++;
        switch (type) {
            case "sign_in":
                for (JsonElement e : signList(d)) {
                    JsonObject t = e.getAsJsonObject();
                    if (!s(t, "task_order_num").equals(order)) continue;
                    int status = t.get("status").getAsInt();
                    if (status != 1) return fail(0, status == -1 ? "该时段奖励已领取" : status == -2 ? "该时段奖励已过期" : "未到领奖时间，请稍后");
                    d.signClaimed.add(t.get("task_order_num").getAsInt());
                    return ok(taskReward(d, credit(d, "gold", t.get("reward").getAsDouble(), "签到奖励已到账"), order));
                }
                return fail(0, "签到时段不存在");
            case "cg_task":
                for (JsonElement e : passTasks(d)) {
                    JsonObject t = e.getAsJsonObject();
                    if (!s(t, "id").equals(order) || "answer".equals(s(t, "type"))) continue;
                    int status = t.get("status").getAsInt();
                    if (status != 1) return fail(0, status == -1 ? "奖励已领取" : "还差" + (t.get("need_level").getAsInt() - d.right) + "道题即可领取奖励");
                    d.passClaimed.add(t.get("id").getAsInt());
                    return ok(taskReward(d, credit(d, s(t, "reward_type"), t.get("reward").getAsDouble(), "任务奖励已到账"), order));
                }
                return fail(0, "任务不存在");
            case "daily_task":
                for (JsonElement e : dailyTasks(d)) {
                    JsonObject t = e.getAsJsonObject();
                    if (!s(t, "id").equals(order)) continue;
                    int status = t.get("status").getAsInt();
                    if (status != 1) return fail(0, status == -1 ? "奖励已领取" : "任务未完成");
                    d.dailyClaimed.add(t.get("id").getAsInt());
                    return ok(taskReward(d, credit(d, "gold", t.get("reward").getAsDouble(), "每日任务奖励已到账"), order));
                }
                return fail(0, "任务不存在");
            case "task_double":
                JsonObject last = d.lastTaskReward;
                if (last == null) return fail(0, "没有可翻倍的任务奖励");
                d.lastTaskReward = null;
                return ok(credit(d, s(last, "reward_type"), last.get("reward").getAsDouble() * adRule(type).get("multiple").getAsInt(), "任务奖励翻倍已到账"));
            default:
                JsonObject rule = adRule(type);
                boolean once = rule.has("once_per_question") && rule.get("once_per_question").getAsBoolean();
                if (once && !d.adClaims.add(type + ":" + qid)) return fail(0, "该奖励已领取");
                double amount;
                if (rule.has("same_as_answer")) {
                    Long coins = d.answerCoins.get(qid);
                    if (coins == null) {
                        d.adClaims.remove(type + ":" + qid);
                        return fail(0, "本题没有可翻倍的奖励");
                    }
                    amount = coins;
                } else {
                    amount = rule.get("amount").getAsDouble();
                }
                return ok(credit(d, s(rule, "reward_type"), amount, "cash".equals(s(rule, "reward_type")) ? "视频红包已到账" : "视频奖励已到账"));
        }
    }

    private JsonObject adRule(String type) {
        JsonObject rules = cfg.getAsJsonObject("ad_rewards");
        return rules.has(type) ? rules.getAsJsonObject(type) : rules.getAsJsonObject("default");
    }

    /** Credits coins (gold) or cash (yuan) and replies in the reward shape the app shows. */
    private JsonObject credit(Device d, String rewardType, double amount, String desc) {
        boolean cash = "cash".equals(rewardType);
        String text = cash ? "+" + money(amount) + "元" : "+" + (long) amount + "金币";
        if (cash) d.fen += fen(amount);
        else addCoins(d, (long) amount);
        Object shown = cash ? (Object) Double.valueOf(money(amount)) : (long) amount;
        return obj("reward", shown, "ad_reward", shown, "reward_type", cash ? "cash" : "gold", "desc", desc,
                "dialog_info", obj("dialogType", 1, "reward_type", cash ? "cash" : "gold", "strTitleInfo", text,
                        "strMessageInfo", text, "force_video", 0, "pBtnsInfo", obj("descs", "继续答题")),
                "coin", d.coins, "balance", yuan(d.fen));
    }

    /** A claimed task reward can be multiplied by a reward video, which the app reports as task_double. */
    private static JsonObject taskReward(Device d, JsonObject reward, String order) {
        d.lastTaskReward = reward;
        reward.add("ad_reward_info", obj("ad_type", "task_double", "task_order_num", order, "task_level", "", "question_id", ""));
        return reward;
    }

    private void addCoins(Device d, long coins) {
        d.coins += coins;
        d.coinsToday += coins;
    }

    // ---- lottery and daily luck

    private JsonObject lottery() {
        return cfg.getAsJsonObject("lottery");
    }

    private int drawsLeft(Device d) {
        JsonObject lottery = lottery();
        return lottery.get("free_draws").getAsInt() + d.right / lottery.get("answers_per_draw").getAsInt() - d.drawsUsed;
    }

    private JsonObject luckyDraw(Device d, JsonObject p) {
        JsonArray levels = lottery().getAsJsonArray("levels");
        int level = -1;
        try {
            level = Integer.parseInt(str(p, "level"));
        } catch (NumberFormatException ignored) {
        }
        JsonObject lv = lotteryLevel(level);
        if (lv == null) return fail(0, "抽奖档位不存在");
        int per = lottery().get("answers_per_draw").getAsInt();
        if (drawsLeft(d) <= 0) return fail(0, "抽奖次数已用完，再答对" + (per - d.right % per) + "题可抽奖");
        JsonArray slots = lv.getAsJsonArray("slots");
        int sum = 0;
        for (JsonElement e : slots) sum += e.getAsJsonObject().get("weight").getAsInt();
        int pick = random.nextInt(sum), index = 0;
        for (; index < slots.size() - 1; index++) {
            pick -= slots.get(index).getAsJsonObject().get("weight").getAsInt();
            if (pick < 0) break;
        }
        JsonObject slot = slots.get(index).getAsJsonObject();
        d.drawsUsed++;
        String type = s(slot, "type");
        String reward = "";
        if (!"thx".equals(type)) {
            double amount = slot.get("amount").getAsDouble();
            credit(d, type, amount, "");
            reward = "cash".equals(type) ? money(amount) : String.valueOf((long) amount);
        }
        int next = level % levels.size() + 1, cash = 0, weights = 0;
        d.lotteryLevel = next;
        JsonObject nextLv = lotteryLevel(next);
        for (JsonElement nextSlot : nextLv == null ? new JsonArray() : nextLv.getAsJsonArray("slots")) {
            weights += nextSlot.getAsJsonObject().get("weight").getAsInt();
            if ("cash".equals(s(nextSlot.getAsJsonObject(), "type"))) cash += nextSlot.getAsJsonObject().get("weight").getAsInt();
        }
        return ok(obj("rotary_index", index, "next_level", next, "tx_type", "cash".equals(type) ? "tx_small" : "",
                "reward", reward, "reward_type", "thx".equals(type) ? "" : type, "status", "thx".equals(type) ? 0 : 1,
                "next_point", "thx".equals(type) ? Math.round(100f * cash / weights) : drawsLeft(d) > 0 ? 0 : per - d.right % per,
                "lottery_infos", cells(slots)));
    }

    /** The lottery level of that number in the data file, or null when it has none. */
    private JsonObject lotteryLevel(int level) {
        JsonObject found = null;
        for (JsonElement e : lottery().getAsJsonArray("levels")) if (e.getAsJsonObject().get("level").getAsInt() == level) found = e.getAsJsonObject();
        return found;
    }

    /** The 9 cells of the wheel: ring position i of the reply's rotary_index sits at cell RING[i]; cell 4 is the button. */
    private static final int[] RING = {0, 1, 2, 5, 8, 7, 6, 3};

    private static JsonArray cells(JsonArray slots) {
        JsonElement[] cells = new JsonElement[9];
        cells[4] = obj("type", "start", "msg1", "抽奖", "msg2", "开始");
        for (int i = 0; i < RING.length && i < slots.size(); i++) {
            JsonObject slot = slots.get(i).getAsJsonObject();
            String type = s(slot, "type");
            cells[RING[i]] = "thx".equals(type) ? obj("type", "thx", "msg1", "", "msg2", "谢谢参与")
                    : "cash".equals(type) ? obj("type", type, "msg1", money(slot.get("amount").getAsDouble()) + "元", "msg2", "现金红包")
                    : obj("type", type, "msg1", slot.get("amount").getAsLong() + "金币", "msg2", "金币");
        }
        JsonArray out = new JsonArray();
        for (JsonElement c : cells) out.add(c == null ? obj("type", "thx", "msg1", "", "msg2", "谢谢参与") : c);
        return out;
    }

    private JsonArray luckLevels() {
        return cfg.getAsJsonObject("luck_days").getAsJsonArray("levels");
    }

    private JsonObject luckInfo(Device d) {
        long expire = cfg.getAsJsonObject("luck_days").get("expire_seconds").getAsLong() * 1000;
        JsonArray list = new JsonArray();
        for (JsonElement e : luckLevels()) {
            JsonObject luck = e.getAsJsonObject();
            int reach = luck.get("reach_level").getAsInt();
            Long at = d.luckClaimedAt.get(String.valueOf(reach));
            long left = at == null ? 0 : at + expire - System.currentTimeMillis();
            int status = at == null ? (d.rightToday >= reach ? 1 : 0) : withdrawnSince(d, at) ? 4 : left > 0 ? 2 : 3;
            list.add(obj("day_level", String.valueOf(Math.min(d.rightToday, reach)), "reach_level", String.valueOf(reach),
                    "middle_desc", "答对" + reach + "题领" + money(luck.get("reward").getAsDouble()) + "元",
                    "toast_desc", "再答对" + Math.max(0, reach - d.rightToday) + "题即可领取", "tx_type", "tx_small",
                    "btn_status", status, "expire_time", status == 2 ? left / 1000 : 0));
        }
        return obj("top_desc", "今日已答对<font color='#F8542F'>" + d.rightToday + "</font>题，答题越多红包越多", "day_list", list);
    }

    private boolean withdrawnSince(Device d, long at) {
        for (JsonObject w : d.withdraws) if (w.get("at").getAsLong() >= at) return true;
        return false;
    }

    private JsonObject dayIcon(Device d) {
        int claimable = 0, next = -1;
        for (JsonElement e : luckLevels()) {
            int reach = e.getAsJsonObject().get("reach_level").getAsInt();
            if (d.luckClaimedAt.containsKey(String.valueOf(reach))) continue;
            if (d.rightToday >= reach) claimable++;
            else if (next < 0) next = reach;
        }
        return obj("icon_status", claimable > 0 ? 1 : 0, "bottom_desc",
                claimable > 0 ? "领红包" : next > 0 ? d.rightToday + "/" + next : "已领完");
    }

    private JsonObject luckClaim(Device d, JsonObject p) {
        String level = str(p, "level");
        for (JsonElement e : luckLevels()) {
            JsonObject luck = e.getAsJsonObject();
            int reach = luck.get("reach_level").getAsInt();
            if (!String.valueOf(reach).equals(level)) continue;
            if (d.luckClaimedAt.containsKey(level)) return fail(0, "今日已领取过该红包");
            if (d.rightToday < reach) return fail(0, "再答对" + (reach - d.rightToday) + "题即可领取");
            double amount = luck.get("reward").getAsDouble();
            d.fen += fen(amount);
            d.luckClaimedAt.put(level, System.currentTimeMillis());
            return ok(obj("reward", money(amount), "reward_desc", "恭喜获得" + money(amount) + "元红包", "tx_type", "tx_small",
                    "balance", yuan(d.fen)));
        }
        return fail(0, "红包档位不存在");
    }

    // ---- cash: denominations, exchange, withdraw

    private double minDenomination() {
        double min = Double.MAX_VALUE;
        for (JsonElement e : cfg.getAsJsonArray("denominations")) min = Math.min(min, e.getAsJsonObject().get("denomination").getAsDouble());
        return min;
    }

    /** Balance plus the coins' worth, in yuan. */
    private double total(Device d) {
        return (d.fen + d.coins * 100.0 / rate()) / 100.0;
    }

    private double nextDenomination(Device d) {
        for (JsonElement e : cfg.getAsJsonArray("denominations")) {
            JsonObject denom = e.getAsJsonObject();
            double v = denom.get("denomination").getAsDouble();
            if (!d.onceWithdrawn.contains(money(v)) && v > total(d)) return v;
        }
        return minDenomination();
    }

    private JsonObject denominations(Device d) {
        JsonArray list = new JsonArray();
        for (JsonElement e : cfg.getAsJsonArray("denominations")) {
            JsonObject denom = e.getAsJsonObject();
            double v = denom.get("denomination").getAsDouble();
            int need = denom.get("need_right").getAsInt();
            boolean done = d.onceWithdrawn.contains(money(v));
            double advance = Math.min(100, 100.0 * d.fen / fen(v));
            list.add(obj("denomination", v, "title", money(v) + "元", "desc", s(denom, "desc"),
                    "status", done ? "-2" : d.fen >= fen(v) ? "1" : "0",
                    "reject_desc", d.right < need ? "再答对" + (need - d.right) + "题可提现" + money(v) + "元" : "",
                    "type", s(denom, "type"), "tx_type", s(denom, "tx_type"),
                    "withdraw_tips", denom.has("withdraw_tips") ? s(denom, "withdraw_tips") : "",
                    "mutable_fields", denom.has("mutable_fields") ? denom.get("mutable_fields") : new JsonArray(),
                    "need_fields", denom.has("need_fields") ? denom.get("need_fields") : new JsonArray(),
                    "level_desc", need == 0 ? "" : "答对<font color='#F8542F'>" + need + "</font>题可提现（已答对" + Math.min(d.right, need) + "题）",
                    "current_advance", need == 0 ? 100 : 100.0 * Math.min(d.right, need) / need,
                    "advance_desc", (need == 0 ? 100 : 100 * Math.min(d.right, need) / need) + "%",
                    "title_desc", "提现" + money(v) + "元进度", "extract_advance", advance,
                    "extract_advance_limit", arr(50, 100)));
        }
        int per = lottery().get("answers_per_draw").getAsInt(), left = drawsLeft(d);
        JsonArray rows = arr(obj("withdraw_type", 3, "progress", per, "secend_progress", left > 0 ? per : d.right % per,
                "desc", "答对" + per + "题可抽奖一次，最高可得" + money(lottery().get("top_prize").getAsDouble()) + "元",
                "cash_num", money(lottery().get("top_prize").getAsDouble())));
        // Rows of rewards that become withdrawable after a wait counted from the device's first request.
        for (JsonElement e : cfg.getAsJsonArray("reward_rows")) {
            JsonObject r = e.getAsJsonObject();
            long wait = r.get("wait_seconds").getAsLong(), remain = secondsLeft(d, r);
            if (remain > 0) rows.add(obj("withdraw_type", r.get("withdraw_type"), "progress", wait, "secend_progress", wait - remain,
                    "desc", "", "cash_num", money(r.get("amount").getAsDouble())));
        }
        // Every row's button opens the wheel at the device's level.
        JsonObject lv = lotteryLevel(d.lotteryLevel);
        for (JsonElement row : rows) {
            row.getAsJsonObject().addProperty("level", d.lotteryLevel);
            if (lv != null) row.getAsJsonObject().add("lottery_infos", cells(lv.getAsJsonArray("slots")));
        }
        return obj("extract_cashs", list, "reward_info", rows, "notice", s(cfg, "notice"), "check_code_desc", s(cfg, "check_code_desc"),
                "is_answer", d.right > 0, "balance", yuan(d.fen), "coin", d.coins);
    }

    /** Seconds until a reward row of the data file can be withdrawn, counted from the device's first request. */
    private static long secondsLeft(Device d, JsonObject row) {
        return Math.max(0, row.get("wait_seconds").getAsLong() - (System.currentTimeMillis() - d.since) / 1000);
    }

    /** Right answers that the next denomination still needs (its need_right less the device's), 0 past the last one. */
    private int answersToWithdraw(Device d) {
        for (JsonElement e : cfg.getAsJsonArray("denominations")) {
            int need = e.getAsJsonObject().get("need_right").getAsInt();
            if (need > d.right) return need - d.right;
        }
        return 0;
    }

    private JsonObject exchange(Device d, JsonObject p) {
        long amount;
        try {
            amount = Long.parseLong(str(p, "amount"));
        } catch (NumberFormatException e) {
            return fail(0, "兑换数量有误");
        }
        if (amount <= 0) return fail(0, "兑换数量有误");
        if (amount > d.coins) return fail(0, "金币不足");
        long gained = amount * 100 / rate();
        if (gained <= 0) return fail(0, "金币不足，至少需要" + (rate() / 100) + "金币");
        d.coins -= gained * rate() / 100;
        d.fen += gained;
        return ok(obj("coin", d.coins, "balance", yuan(d.fen), "cash", money(gained / 100.0)));
    }

    private JsonObject withdraw(Device d, JsonObject p) {
        if (d.guest) return fail(-1, "请先登录后再提现");
        double amount;
        try {
            amount = Double.parseDouble(str(p, "amount"));
        } catch (NumberFormatException e) {
            return fail(0, "提现金额有误");
        }
        JsonObject denom = null;
        for (JsonElement e : cfg.getAsJsonArray("denominations")) {
            if (fen(e.getAsJsonObject().get("denomination").getAsDouble()) == fen(amount)) denom = e.getAsJsonObject();
        }
        if (denom == null) return fail(0, "不支持该提现金额");
        int need = denom.get("need_right").getAsInt();
        boolean once = denom.has("once") && denom.get("once").getAsBoolean();
        if (once && d.onceWithdrawn.contains(money(amount))) return fail(0, "该额度仅可提现一次");
        if (d.right < need) return fail(0, "再答对" + (need - d.right) + "题可提现" + money(amount) + "元");
        if (d.fen < fen(amount)) return fail(0, "余额不足");
        d.fen -= fen(amount);
        if (once) d.onceWithdrawn.add(money(amount));
        boolean paid = amount <= cfg.get("withdraw_auto_max").getAsDouble();
        long now = System.currentTimeMillis();
        JsonObject record = obj("amount", money(amount), "status", paid ? 1 : 0, "status_desc", paid ? "已到账" : "审核中",
                "time", new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date(now)), "at", now);
        d.withdraws.add(0, record);
        return ok(obj("amount", money(amount), "cash_num", money(amount), "status", paid ? 1 : 0,
                "status_desc", paid ? "已到账" : "审核中", "title", paid ? "提现成功" : "提现申请已提交",
                "content", paid ? money(amount) + "元已转入微信零钱" : money(amount) + "元将在1-3个工作日内审核到账",
                "next_level", money(nextDenomination(d)), "balance", yuan(d.fen)));
    }

    private JsonArray records(Device d) {
        JsonArray out = new JsonArray();
        for (JsonObject w : d.withdraws) {
            JsonObject r = w.deepCopy();
            r.remove("at");
            out.add(r);
        }
        return out;
    }

    // ---- helpers

    private int rule(String name) {
        return cfg.getAsJsonObject("rules").get(name).getAsInt();
    }

    private long rate() {
        return cfg.get("exchange_rate").getAsLong();
    }

    private String url(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    private static int count(JsonArray list, int status) {
        int n = 0;
        for (JsonElement e : list) if (e.getAsJsonObject().get("status").getAsInt() == status) n++;
        return n;
    }

    static long fen(double yuan) {
        return Math.round(yuan * 100);
    }

    static double yuan(long fen) {
        return fen / 100.0;
    }

    static String money(double yuan) {
        return BigDecimal.valueOf(fen(yuan)).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static String str(JsonObject p, String key) {
        JsonElement e = p.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static JsonObject ok(JsonObject data) {
        return obj("code", 1, "message", "success", "data", data);
    }

    static JsonObject fail(int code, String message) {
        return obj("code", code, "message", message, "msg", message);
    }

    static JsonElement json(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return new JsonPrimitive(String.valueOf(v));
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i + 1 < kv.length; i += 2) o.add((String) kv[i], json(kv[i + 1]));
        return o;
    }

    static JsonArray arr(Object... items) {
        JsonArray a = new JsonArray();
        for (Object item : items) a.add(json(item));
        return a;
    }
}
