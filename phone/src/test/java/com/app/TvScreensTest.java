/*
 * Covers TV registration by scanning and the list of the account's TVs. Scanning is simulated
 * without a camera: a decode-success message is sent straight to the scanner's result handler.
 * Each TV action is then checked both on its row and in the server's record read through tvs.
 */
package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.Fragment.HomeFragment;
import com.app.Fragment.ShareFragment;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Registering a TV by its QR code, and the user's TVs. */
@RunWith(RobolectricTestRunner.class)
public class TvScreensTest extends AppTestSupport {

    /** A code read by the scanner's decoder, handed to the scanner as its decoder thread does. */
    private static void scan(MainActivity main, String text) {
        // resultHandler is a private field of the scanner, so it is reached by reflection. The
        // message carries a BarcodeResult built without bitmap data, and idle delivers it on the
        // main looper.
        BarcodeView scanner = ((DecoratedBarcodeView) main.findViewById(R.id.barcode_scanner)).getBarcodeView();
        Handler results = ReflectionHelpers.getField(scanner, "resultHandler");
        Message.obtain(results, com.google.zxing.client.android.R.id.zxing_decode_succeeded,
                new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null)).sendToTarget();
        idle();
    }

    private static JSONArray tvs(String uid) throws Exception {
        // Each TV's fields sit in one flat information array; as the assertions below use it,
        // index 1 is the id, 2 the name and 4 the status.
        return post("tag", "MyloadTelevison", "uid", uid).getJSONArray("information");
    }

    @Test
    public void registersTheScannedTvAndRefusesOtherCodes() throws Exception {
        MainActivity main = open("dave");
        menu(main, R.id.nav_share);
        assertTrue(screen(main) instanceof ShareFragment);
        assertTrue(main.findViewById(R.id.barcode_scanner).isShown());

        // A code that is not in the TV form is refused by toast.
        scan(main, "https://example.org/pas-une-tv");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("QR code non reconnu"));
        // The scanner reads on after a refused code.
        scan(main, "tv-dave-1|1.0");
        waitForToast("TV enregistrée");
        later(2_000);
        assertTrue(screen(main) instanceof HomeFragment);
        assertEquals("tv-dave-1", tvs("u-dave").getString(1));
    }

    @Test
    public void myTvsAreRenamedDisconnectedReactivatedAndRemoved() throws Exception {
        // The TV is registered through post before sign-in, so the list shows it as row 0, named
        // by its id.
        post("tag", "TvRegistration", "uid", "u-jules", "tvId", "tv-jules", "version", "1.0", "email", "jules@example.org");
        MainActivity main = open("jules");
        menu(main, R.id.nav_mytv);
        RecyclerView list = main.findViewById(R.id.recyclerTelevision);
        waitUntil(() -> list.getAdapter() != null);
        View tv = row(list, 0);
        assertEquals("tv-jules", ((TextView) tv.findViewById(R.id.tv_name)).getText().toString());

        tv.findViewById(R.id.btnRename).performClick();
        AlertDialog rename = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editTextTvName)).setText("Salon");
        rename.findViewById(R.id.button_tv).performClick();
        waitForToast("Nom enregistré");
        assertEquals("Salon", tvs("u-jules").getString(2));

        // Each action's row keeps the TV's new name and status, however often it is rebound.
        tv.findViewById(R.id.btnTvDelete).performClick();
        // Delete on an active TV only stops it: its status becomes stop, rename is hidden and the
        // remove button appears.
        waitForToast("TV supprimée");
        assertEquals("stop", tvs("u-jules").getString(4));
        tv = row(list, 0);
        assertEquals("Salon", ((TextView) tv.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(View.GONE, tv.findViewById(R.id.btnRename).getVisibility());
        assertEquals(View.VISIBLE, tv.findViewById(R.id.btnTnSupprimer).getVisibility());

        tv.findViewById(R.id.btnTvReactiv).performClick();
        waitForToast("Television reactivé");
        assertEquals("active", tvs("u-jules").getString(4));
        tv = row(list, 0);
        assertEquals(View.VISIBLE, tv.findViewById(R.id.btnRename).getVisibility());
        // Reactivating sets the status back to active, shows rename again and hides reactivate.
        assertEquals(View.GONE, tv.findViewById(R.id.btnTvReactiv).getVisibility());

        tv.findViewById(R.id.btnTvDelete).performClick();
        waitForToast("TV supprimée");
        // Removal is done from the stopped state, and it empties both the list and the server's
        // records for the account.
        row(list, 0).findViewById(R.id.btnTnSupprimer).performClick();
        waitUntil(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, tvs("u-jules").length());
    }
}
