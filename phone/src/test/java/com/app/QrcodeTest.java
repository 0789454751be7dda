/*
 * Opens each QR code screen from the drawer and decodes the shown bitmap with ZXing. It checks
 * that each code encodes exactly the link printed beside it, and that the link matches what the
 * server returns for the phone app and the TV app. Native graphics mode makes the bitmap hold real
 * pixels to decode.
 */
package com.app;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.librairy.Config;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Sharing each app as a QR code of its download link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrcodeTest extends AppTestSupport {

    private static String shown(MainActivity main, int item) throws Exception {
        menu(main, item);
        TextView link = main.findViewById(R.id.qrcodeInfoText);
        // The link text fills in once the server answers, so it is polled before the image is
        // read.
        waitUntil(() -> link.getText().length() > 0);
        Bitmap qr = ((BitmapDrawable) ((ImageView) main.findViewById(R.id.qrcodeImage)).getDrawable()).getBitmap();
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // The pixels are binarized and decoded; MultiFormatReader throws if it finds no code,
        // which fails the test.
        String decoded = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
        assertEquals(link.getText().toString(), decoded);
        return decoded;
    }

    @Test
    public void phoneAndTvAppsAreSharedAsQrCodesOfTheirLinks() throws Exception {
        MainActivity main = open("alice");
        String apkName = post("tag", "QrcodeAPKmobile", "uid", "u-alice").getJSONArray("information").getString(0);
        assertEquals(Config.FILE_LIEN_APK + apkName, shown(main, R.id.nav_qrcode));
        // The phone link is the apk server's mobile_apk folder followed by the file name the
        // server returns; the TV link is used exactly as the server gives it.
        assertEquals(System.getProperty("apk.server.url") + "mobile_apk/" + apkName, Config.FILE_LIEN_APK + apkName);
        String tvLink = post("tag", "QrcodeAPKTv", "uid", "u-alice").getJSONArray("information").getString(0);
        assertEquals(tvLink, shown(main, R.id.nav_qrcodeTV));
    }
}
