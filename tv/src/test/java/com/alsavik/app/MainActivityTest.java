/*
 * Robolectric tests of what MainActivity does when it starts. A normal start sets the shared power
 * state to "on", sets one content view and starts MessageService. If the overlay permission is
 * missing, the activity asks for it first. If an update is pending, the start either downloads the
 * previous APK once or clears the stored update record. Each test reads the outcome from the
 * activity's content child count, the services the application started and the requests held by
 * the DownloadManager shadow.
 */
package com.alsavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.ViewGroup;

import com.app.Myglobal.myGlobalVariables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends TvTestSupport {

    /**
     * Counts the children of android.R.id.content: 1 means the main screen was set, and 0 means
     * the start set no content.
     */
    private static int content(MainActivity main) {
        return ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount();
    }

    @Test
    public void startsPoweredOnOnItsMainScreenWithTheMessageService() {
        // Power is set to "off" first, so the "on" asserted next can only come from the activity's
        // start.
        myGlobalVariables.getInstance().setPower("off");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        assertEquals("on", myGlobalVariables.getInstance().getPower());
        assertEquals(1, content(main));
        assertEquals(MessageService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void asksForTheOverlayPermissionThenStartsTheServiceOnceGranted() {
        // Overrides, for this test only, the grant made before each test.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent ask = shadowOf(main).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, ask.getAction());
        // No service has started yet: the start waits on the permission screen.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        ShadowSettings.setCanDrawOverlays(true);
        // The result given back is RESULT_CANCELED, yet the service starts, so the activity checks
        // canDrawOverlays again instead of trusting the result code.
        shadowOf(main).receiveResult(ask, Activity.RESULT_CANCELED, null);
        assertEquals(MessageService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aFailedUpdateRollsBackOnceOnTheNextStartAndAnInstalledOneIsForgotten() {
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("update", Context.MODE_PRIVATE);
        // previousVersion 0.9 with a serverLatestVersion of 2.0, which differs from the running
        // build, is the record of an update that never installed; the expected download turns
        // "0.9" into "0_9" in the APK name.
        prefs.edit().putString("previousVersion", "0.9").putString("serverLatestVersion", "2.0").commit();
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The rollback start sets no content and starts no service.
        assertEquals(0, content(main));
        DownloadManager downloads = (DownloadManager) main.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(downloads);
        assertEquals(System.getProperty("tv.server.url") + "/note_tv/tv_apk/alsavik_tv_0_9.apk",
                shadowOf(shadow.getRequest(0)).getUri().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        // The start after the rollback is a normal one.
        main = Robolectric.setupActivity(MainActivity.class);
        // The test leaves the prefs untouched, so what makes this start a normal one must be state
        // that the rollback start left behind.
        assertEquals(1, content(main));
        assertEquals(MessageService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());

        // When serverLatestVersion equals the running build's version, the start clears both keys
        // and queues no download, so the request count stays at the single rollback request.
        prefs.edit().putString("previousVersion", "0.9").putString("serverLatestVersion", BuildConfig.VERSION_NAME).commit();
        main = Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, content(main));
        assertNull(prefs.getString("previousVersion", null));
        assertNull(prefs.getString("serverLatestVersion", null));
        assertEquals(1, shadow.getRequestCount());
    }
}
