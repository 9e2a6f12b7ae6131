package com.liquid.box;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.animation.AnimationHandler;
import android.os.Looper;
import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.core.ClickGuard;
import app.core.DeviceInfo;
import app.core.RateLimiter;
import stubserver.StubServer;

/** Test support: the server stand-in, and running the main looper until a reply has been handled. */
public final class TestEnv {

    private TestEnv() {
    }

    /** Starts the server stand-in once and points the app at it through api.base. */
    public static void startServer() {
        System.setProperty("api.base", StubServer.start());
    }

    /** The server stand-in's data file, to be changed and handed to startServer(data). */
    public static JsonObject serverData() throws Exception {
        return JsonParser.parseString(Files.readString(Paths.get("stubs/server-data.json"))).getAsJsonObject();
    }

    /** Starts another server stand-in on that data and points the app at it; returns its address. */
    public static String startServer(JsonObject data) throws Exception {
        File file = File.createTempFile("server-data", ".json");
        file.deleteOnExit();
        Files.writeString(file.toPath(), data.toString());
        String base = StubServer.start(file);
        System.setProperty("api.base", base);
        return base;
    }

    /** A POST to the server stand-in as this device, with business_data as JSON; returns the reply. */
    public static JsonObject post(String path, JsonObject business) throws Exception {
        business.addProperty("bd_did", DeviceInfo.getDeviceId());
        HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("api.base") + "/" + path).openConnection();
        conn.setDoOutput(true);
        try (OutputStream out = conn.getOutputStream()) {
            out.write(("business_data=" + URLEncoder.encode(business.toString(), "UTF-8")).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /**
     * The pages run endless animations (barrage, Lottie repeats, hand guides): under an unpaused
     * choreographer the looper never idles, so their tests pause it; frames then run as idleFor and
     * idleUntil advance the clock.
     */
    public static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /**
     * Ends the animations that a test leaves running, endless ones among them: Robolectric unpauses the
     * choreographer between tests, and the next test's start would run their frames without end.
     */
    public static void endAnimations() {
        animationCallbacks().clear();
    }

    /** The frame callbacks of the running animators, with null where one has ended. */
    public static List<?> animationCallbacks() {
        return ReflectionHelpers.getField(AnimationHandler.getInstance(), "mAnimationCallbacks");
    }

    /**
     * Waits until a tap passes the answer taps' guards (ClickGuard, RateLimiter): their last times outlive
     * a test, while the clock starts again with each one.
     */
    public static void afterTapGuards() {
        while (ClickGuard.isFastClick() || RateLimiter.isDuplicate()) idleFor(500);
        idleFor(600);
    }

    /** Taps the answer that carries a pulsing hand guide: the guide hides and its pulse stops. */
    public static void tapHidesPulsingGuide(View answer, View guide) {
        afterTapGuards();
        answer.performClick();
        assertEquals(View.GONE, guide.getVisibility());
        float scale = guide.getScaleX();
        idleFor(300);
        assertEquals(scale, guide.getScaleX(), 0f);
    }

    /** Runs the main looper frame by frame for the given time (one long step would run one frame only). */
    public static void idleFor(long millis) {
        for (long t = 0; t < millis; t += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs the main looper, its clock keeping pace with real time, until the condition holds; fails after the given time. */
    public static void idleUntil(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in " + millis + " ms");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
