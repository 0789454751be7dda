package com.alsavik.app;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;

import java.io.IOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import launch.Stubs;

import support.StubTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

/**
 * The TV app against the stub server: MainActivity, then the MessageService it starts, as the
 * system runs them, with the overlay permission granted as the user grants it on the TV.
 */
public abstract class TvTestSupport extends StubTestSupport {

    protected ActivityController<MainActivity> activity;
    protected ServiceController<MessageService> service;

    /** Windows left by earlier tests of this sandbox. */
    private List<View> earlier;

    @Before
    public void startStubs() throws IOException {
        earlier = windows();
        Stubs.start();
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void stopTv() {
        if (service != null) {
            service.destroy();
        }
    }

    protected void startTv() throws InterruptedException {
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(MessageService.class, started).create().startCommand(0, 1);
        waitUntil(() -> MessageService.getSocket().connected() && tvId() != null);
    }

    /** Gives this TV an id and registers it to the owner, as the owner's phone does after a scan. */
    protected static void ownedBy(String owner) throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("TV_PREFS", Context.MODE_PRIVATE).edit()
                .putString("tvId", "tv-" + owner).commit();
        post("tag", "TvRegistration", "uid", owner, "tvId", "tv-" + owner, "version", "1.0", "email", owner + "@example.org");
    }

    protected static String tvId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("TV_PREFS", Context.MODE_PRIVATE).getString("tvId", null);
    }

    private static List<View> windows() {
        List<View> windows = new ArrayList<>();
        for (String name : WindowManagerGlobal.getInstance().getViewRootNames()) {
            windows.add(WindowManagerGlobal.getInstance().getRootView(name));
        }
        return windows;
    }

    /** The windows added over the screen since the test began. */
    protected List<View> overlays() {
        List<View> overlays = windows();
        overlays.removeIf(window -> earlier.contains(window) || (activity != null && window == activity.get().getWindow().getDecorView()));
        return overlays;
    }

    /** Advances the clock by steps of 100 ms for millis, and returns each overlay seen on the way. */
    protected List<View> overlaysSeen(long millis) {
        List<View> seen = new ArrayList<>();
        for (long t = 0; t < millis; t += 100) {
            later(100);
            for (View overlay : overlays()) {
                if (seen.stream().noneMatch(v -> v == overlay)) {
                    seen.add(overlay);
                }
            }
        }
        return seen;
    }

    /** The operator's command to this TV, once the stub knows it is connected. */
    protected static void command(String route) throws Exception {
        URL url = new URL(Stubs.start() + "/admin/" + route + (route.contains("?") ? "&" : "?") + "tvId=" + tvId());
        long end = System.currentTimeMillis() + 10_000;
        while (new JSONObject(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8)).getInt("sent") == 0) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the stub does not know this TV");
            }
            Thread.sleep(50);
        }
    }
}
