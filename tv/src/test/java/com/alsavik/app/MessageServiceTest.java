/*
 * End-to-end Robolectric tests of MessageService running against the stub server. Each test posts
 * requests to the stub (groups, messages, registration, deletion, admin commands), starts the TV
 * through TvTestSupport, then moves the clock forward and inspects the overlay windows the service
 * adds. Native graphics mode gives the QR bitmap real pixels to decode and gives the views real
 * sizes. Each test covers one behaviour: the QR shown by an unowned TV, power reports, message
 * display with repeats and acks, a failed display that does not block later messages, and the
 * maintenance screens. ok turns failing checks into false, so waitUntil can poll the stub until
 * its state settles.
 */
package com.alsavik.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.Myglobal.myGlobalVariables;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSettings;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MessageServiceTest extends TvTestSupport {

    /**
     * Reads a TextView's text by id; if the overlay has no view with that id, the call throws
     * NullPointerException, which is why the maintenance test filters on overlayContent first.
     */
    private static String text(View overlay, int id) {
        return ((TextView) overlay.findViewById(id)).getText().toString();
    }

    /**
     * Assumes the overlay's first child is a ViewGroup whose second child is the QR ImageView
     * holding a BitmapDrawable; it copies the width×height ARGB pixels and lets ZXing decode them,
     * which throws if no code is found.
     */
    private static String qrCode(View overlay) throws Exception {
        ImageView image = (ImageView) ((ViewGroup) ((ViewGroup) overlay).getChildAt(0)).getChildAt(1);
        Bitmap qr = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
    }

    /**
     * The fourth entry of the owner's TV record is an image path; the greedy regex strips
     * everything up to the last slash, so a path ending in "/on.png" becomes "on.png".
     */
    private static String power(String owner) throws Exception {
        JSONArray tv = post("tag", "MyloadTelevison", "uid", owner).getJSONArray("information");
        return tv.getString(3).replaceAll(".*/", "");
    }

    @Test
    public void aTvNobodyOwnsShowsItsIdAsAQrCodeAgainAfterAReset() throws Exception {
        startTv();
        waitUntil(() -> overlays().size() == 1);
        // The QR encodes the TV id and "1.0", separated by a pipe.
        assertEquals(tvId() + "|1.0", qrCode(overlays().get(0)));

        // Registering the TV and then resetting it leaves it unowned again, so a second QR overlay
        // appears; it is at index 1 because the first one is still open.
        post("tag", "TvRegistration", "uid", "u-tv-reset", "tvId", tvId(), "version", "1.0", "email", "reset@example.org");
        post("tag", "RenitialistaionTv", "uid", "u-tv-reset", "email", "reset@example.org");
        waitUntil(() -> overlays().size() == 2);
        assertEquals(tvId() + "|1.0", qrCode(overlays().get(1)));
    }

    @Test
    public void reportsPowerHeartbeatsScreenChangesAndShutdown() throws Exception {
        // Stores the id and registers it before startTv, so the service starts as an owned TV.
        ownedBy("u-tv-power");
        startTv();
        waitUntil(() -> ok(() -> power("u-tv-power").equals("on.png")));

        // idle runs the main looper, so the screen-off receiver has updated the shared power state
        // before the assertion.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals("off", myGlobalVariables.getInstance().getPower());
        waitUntil(() -> ok(() -> power("u-tv-power").equals("off.png")));
        // The heartbeat, every 10 s, also hands the id on to the overlays' acks.
        later(10_000);
        // After 10 s of clock, the stub reads "on" again even though no screen-on broadcast was
        // sent.
        waitUntil(() -> ok(() -> power("u-tv-power").equals("on.png")));
        assertEquals(tvId(), myGlobalVariables.getInstance().getTvId());

        // TV_SHUTDOWN arrives as a second start command (startId 2) and reports "off"; the
        // screen-on that follows reports "on" again.
        service.withIntent(new Intent("TV_SHUTDOWN")).startCommand(0, 2);
        waitUntil(() -> ok(() -> power("u-tv-power").equals("off.png")));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        waitUntil(() -> ok(() -> power("u-tv-power").equals("on.png")));
        service.destroy();
        // Nulled after destroy, so the @After hook does not destroy the service a second time.
        service = null;
        waitUntil(() -> ok(() -> power("u-tv-power").equals("off.png")));
    }

    @Test
    public void groupMessagesAreShownTenSecondsLaterRepeatedByImportanceAndAcked() throws Exception {
        String owner = "u-tv-msg";
        post("tag", "SendNewgroupe", "uid", owner, "groupe", "Famille TV");
        String group = post("tag", "MyGroupe", "uid", owner).getJSONArray("information").getString(0);
        String image = System.getProperty("api.server.url") + "img_messages/lune.png";
        // One "important" message with no image and one "info" message with the stub's image, in
        // that order.
        for (String[] message : new String[][]{{"À table", "important", ""}, {"Bonne nuit", "info", image}}) {
            post("tag", "SendMessage", "uid", owner, "nom", "Maman", "groupId", group, "status", "maitre",
                    "message", message[0], "selectedStatut", message[1], "groupName", "Famille TV", "imageUrl", message[2]);
        }
        ownedBy(owner);
        JSONArray sent = post("tag", "ListeMessages", "uid", owner).getJSONArray("information");
        // Field 5 of the listed message reads "1" before the TV has seen it; the end of the test
        // expects "0".
        assertEquals("1", sent.getString(5));

        startTv();
        // The real sleep lets the socket deliver the messages; 9.9 s of clock is just short of the
        // 10 s delay, so nothing is shown yet.
        Thread.sleep(1_000);
        later(9_900);
        assertTrue(overlays().isEmpty());
        // Thirty seconds of clock in 100 ms steps catches every overlay: the important message
        // appears three times and the info message once.
        List<View> shown = overlaysSeen(30_000);
        View first = shown.get(0);
        assertEquals("Maman", text(first, R.id.overlayName));
        assertEquals("Status: important", text(first, R.id.overlayStatus));
        assertEquals("⭐", text(first, R.id.overlayIcon));
        DateTimeFormatter format = DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm:ss");
        // The date is stored in UTC as dd/MM/yyyy HH:mm:ss and shown in Paris time, so 10:00:00
        // UTC in summer appears as 12:00:00.
        assertEquals(LocalDateTime.parse(sent.getString(3), format).atZone(ZoneId.of("UTC"))
                .withZoneSameInstant(ZoneId.of("Europe/Paris")).format(format), text(first, R.id.overlayDate));
        List<String> contents = shown.stream().map(overlay -> text(overlay, R.id.overlayContent)).collect(Collectors.toList());
        assertEquals(Arrays.asList("À table", "À table", "À table", "Bonne nuit"), contents);
        // On the TV's screen, a message with an image keeps room for its text beside it.
        View last = shown.get(3);
        assertEquals(View.VISIBLE, last.findViewById(R.id.overlayImage).getVisibility());
        assertTrue(last.findViewById(R.id.overlayContent).getWidth() > 0);
        assertTrue(last.findViewById(R.id.overlayDate).getWidth() > 0);
        // Sent on the next connection, in seconds like every other event.
        long lastSeen = RuntimeEnvironment.getApplication().getSharedPreferences("TV_PREFS", 0).getLong("lastSeen", 0);
        // The value must be in epoch seconds: a value in milliseconds would exceed the current
        // time in seconds and fail.
        assertTrue(lastSeen > 0 && lastSeen <= System.currentTimeMillis() / 1000);
        // Waits until field 12 of the message turns "0", then checks that field 5 has turned "0"
        // as well.
        waitUntil(() -> ok(() -> post("tag", "ListeMessages", "uid", owner).getJSONArray("information").getString(12).equals("0")));
        assertEquals("0", post("tag", "ListeMessages", "uid", owner).getJSONArray("information").getString(5));
    }

    @Test
    public void aMessageThatCouldNotBeShownDoesNotHoldBackTheNextOnes() throws Exception {
        String owner = "u-tv-perm";
        post("tag", "SendNewgroupe", "uid", owner, "groupe", "Salon TV");
        String group = post("tag", "MyGroupe", "uid", owner).getJSONArray("information").getString(0);
        ownedBy(owner);
        startTv();
        // The permission is withdrawn after the service is running, so only the display of the
        // first message can fail.
        ShadowSettings.setCanDrawOverlays(false);
        post("tag", "SendMessage", "uid", owner, "nom", "Papa", "groupId", group, "status", "maitre",
                "message", "Sans autorisation", "selectedStatut", "info", "groupName", "Salon TV");
        Thread.sleep(1_000);
        // overlaysSeen also moves the clock 15 s forward, past the display delay.
        assertTrue(overlaysSeen(15_000).isEmpty());

        ShadowSettings.setCanDrawOverlays(true);
        post("tag", "SendMessage", "uid", owner, "nom", "Papa", "groupId", group, "status", "maitre",
                "message", "Avec autorisation", "selectedStatut", "info", "groupName", "Salon TV");
        Thread.sleep(1_000);
        List<View> shown = overlaysSeen(15_000);
        // Exactly one overlay appears: the message that failed is not shown again later.
        assertEquals(1, shown.size());
        assertEquals("Avec autorisation", text(shown.get(0), R.id.overlayContent));
    }

    @Test
    public void maintenanceCoversTheScreenUntilItEndsThenMessagesAreAskedAgain() throws Exception {
        String owner = "u-tv-maint";
        post("tag", "SendNewgroupe", "uid", owner, "groupe", "Atelier TV");
        String group = post("tag", "MyGroupe", "uid", owner).getJSONArray("information").getString(0);
        startTv();
        waitUntil(() -> overlays().size() == 1);
        // Owned after it asked for its messages: the first is sent at once, the second, written
        // while the TV was stopped, only on a new request, which does not send the first again.
        post("tag", "TvRegistration", "uid", owner, "tvId", tvId(), "version", "1.0", "email", "maint@example.org");
        post("tag", "SendMessage", "uid", owner, "nom", "Chef", "groupId", group, "status", "maitre",
                "message", "Reprise à 14h", "selectedStatut", "info", "groupName", "Atelier TV");
        // Deleting the TV, writing a message and then reactivating it means the second message was
        // written while the TV was not registered to the owner.
        post("tag", "deleteTv", "uid", owner, "tvId", tvId());
        post("tag", "SendMessage", "uid", owner, "nom", "Chef", "groupId", group, "status", "maitre",
                "message", "Atelier fermé", "selectedStatut", "info", "groupName", "Atelier TV");
        post("tag", "TvReactivation", "uid", owner, "tvId", tvId());

        // Returns only once the stub reports that it sent the command to this TV.
        command("maintenance");
        // Maintenance shows its title in the activity and also adds a second overlay window.
        waitUntil(() -> activity.get().findViewById(R.id.maintenanceTitle) != null && overlays().size() == 2);
        assertEquals("Maintenance en cours", text(overlays().get(1), R.id.maintenanceTitle));
        // Four seconds of clock later, the maintenance overlay is gone and only the first overlay
        // remains.
        later(4_000);
        assertEquals(1, overlays().size());

        command("maintenance_off");
        waitUntil(() -> activity.get().findViewById(R.id.maintenanceTitle) == null && overlays().size() == 2);
        assertEquals("Maintenance terminée", text(overlays().get(1), R.id.maintenanceTitle));
        Thread.sleep(1_000);
        // Keeps only message overlays; the QR and maintenance overlays have no overlayContent
        // view.
        List<String> shown = overlaysSeen(16_000).stream().filter(overlay -> overlay.findViewById(R.id.overlayContent) != null)
                .map(overlay -> text(overlay, R.id.overlayContent)).collect(Collectors.toList());
        // Each message appears once, in order: the new request delivers the second message and
        // does not resend the first.
        assertEquals(Arrays.asList("Reprise à 14h", "Atelier fermé"), shown);
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    /**
     * Any exception thrown by the check, such as a network or JSON error while polling the stub,
     * counts as "not yet" rather than failing the test.
     */
    private static boolean ok(Check check) {
        try {
            return check.holds();
        } catch (Exception e) {
            return false;
        }
    }
}
