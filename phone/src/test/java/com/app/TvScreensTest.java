package com.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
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

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Registering a TV by its QR code, and the user's TVs. */
@RunWith(RobolectricTestRunner.class)
public class TvScreensTest extends AppTestSupport {

    private static BarcodeResult scanned(String text) {
        return new BarcodeResult(new Result(text, null, null, BarcodeFormat.QR_CODE), null);
    }

    private static JSONArray tvs(String uid) throws Exception {
        return post("tag", "MyloadTelevison", "uid", uid).getJSONArray("information");
    }

    @Test
    public void registersTheScannedTvAndRefusesOtherCodes() throws Exception {
        MainActivity main = open("dave");
        menu(main, R.id.nav_share);
        ShareFragment share = (ShareFragment) screen(main);
        assertTrue(main.findViewById(R.id.barcode_scanner).isShown());

        share.barcodeResult(scanned("https://example.org/pas-une-tv"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("QR code non reconnu"));
        share.barcodeResult(scanned("tv-dave-1|1.0"));
        waitForToast("TV enregistrée");
        later(2_000);
        assertTrue(screen(main) instanceof HomeFragment);
        assertEquals("tv-dave-1", tvs("u-dave").getString(1));
    }

    @Test
    public void myTvsAreRenamedDisconnectedReactivatedAndRemoved() throws Exception {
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

        tv.findViewById(R.id.btnTvDelete).performClick();
        waitForToast("TV supprimée");
        assertEquals("stop", tvs("u-jules").getString(4));

        menu(main, R.id.nav_mytv);
        RecyclerView stopped = main.findViewById(R.id.recyclerTelevision);
        waitUntil(() -> stopped.getAdapter() != null);
        tv = row(stopped, 0);
        assertEquals(View.GONE, tv.findViewById(R.id.btnRename).getVisibility());
        tv.findViewById(R.id.btnTvReactiv).performClick();
        waitForToast("Television reactivé");
        assertEquals("active", tvs("u-jules").getString(4));

        row(stopped, 0).findViewById(R.id.btnTnSupprimer).performClick();
        waitForToast("TV supprimée");
        assertEquals(0, stopped.getAdapter().getItemCount());
        assertEquals(0, tvs("u-jules").length());
    }
}
