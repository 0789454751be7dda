/*
 * Asks the server for a download link when the view is created, then shows it as a 600 by 600 QR
 * code with the link as text. layoutId and requestLink are package-private hooks that
 * QrcodeFragmentTv overrides. showQrcode stays shared and builds the link from a prefix plus the
 * server's first information value.
 */
package com.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.app.Myglobal.myGlobalVariables;
import com.app.librairy.Config;
import com.app.librairy.UserFunctions;
import com.app.myapptv.R;
import com.google.zxing.BarcodeFormat;
import com.journeyapps.barcodescanner.BarcodeEncoder;

import org.json.JSONObject;

/**
 * Shares the phone app: a QR code of its download link, with the link as text.
 */
public class QrcodeFragment extends Fragment {

    private ImageView qrcodeImage;
    private TextView qrcodeInfoText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId(), container, false);
        qrcodeImage = view.findViewById(R.id.qrcodeImage);
        qrcodeInfoText = view.findViewById(R.id.qrcodeInfoText);

        requestLink(new UserFunctions(), myGlobalVariables.getInstance().getUserId());
        return view;
    }

    int layoutId() {
        return R.layout.fragment_qrcode;
    }

    /** The server names the phone app's APK file, found under Config.FILE_LIEN_APK. */
    void requestLink(UserFunctions userFunctions, String userId) {
        userFunctions.QrcodeAPKmobile(userId, response -> showQrcode(response, Config.FILE_LIEN_APK));
    }

    /**
     * With prefix P and first value V, the encoded and shown text is exactly P followed by V; an
     * empty prefix leaves the server's value unchanged.
     */
    void showQrcode(JSONObject response, String prefix) {
        try {
            String lien = prefix + response.getJSONArray("information").getString(0);
            qrcodeImage.setImageBitmap(new BarcodeEncoder().encodeBitmap(lien, BarcodeFormat.QR_CODE, 600, 600));
            qrcodeInfoText.setText(lien);
        } catch (Exception e) {
            // A null response, a missing key or a QR encoding failure all end here, with the
            // server error toast and no image.
            e.printStackTrace();
            Toast.makeText(getActivity(), getString(R.string.Error_serveur), Toast.LENGTH_SHORT).show();
        }
    }
}
