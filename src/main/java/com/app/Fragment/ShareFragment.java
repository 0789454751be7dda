/*
 * Runs a single-shot barcode scan while the fragment is visible and turns a valid "tvId|version"
 * code into a TvRegistration call with the signed-in user's id and email. onResume and onPause
 * start and stop the camera preview. barcodeResult either rearms the scan after a bad code, or
 * registers the TV, shows the server's answer and returns home.
 */
package com.app.Fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.app.Myglobal.myGlobalVariables;
import com.app.librairy.UserFunctions;
import com.app.myapptv.MainActivity;
import com.app.myapptv.R;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import org.json.JSONArray;

/**
 * Registers a TV: scans the QR code the TV shows, which holds "tvId|version", and attaches that TV
 * to the user. The scanner runs while the screen is shown.
 */
public class ShareFragment extends Fragment implements BarcodeCallback {

    private DecoratedBarcodeView barcodeView;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        barcodeView = view.findViewById(R.id.barcode_scanner);
        // The scan is armed even while the permission request is pending; the camera preview
        // starts only in onResume.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, 300);
        }
        barcodeView.decodeSingle(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        barcodeView.resume();
    }

    @Override
    public void onPause() {
        super.onPause();
        barcodeView.pause();
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // The bar is escaped because split takes a regex. Trailing empty fields are dropped, so
        // "tv42|3" gives two parts, while "tv42|" gives one and is rejected, as is "a|b|c" with
        // three.
        String[] code = result.getText().split("\\|");
        if (code.length != 2 || code[0].isEmpty() || code[1].isEmpty()) {
            Toast.makeText(getContext(), "QR code non reconnu : " + result.getText(), Toast.LENGTH_SHORT).show();
            // Posted: the scanner stops decoding when this callback returns.
            barcodeView.post(() -> barcodeView.decodeSingle(this));
            return;
        }

        String userId = myGlobalVariables.getInstance().getUserId();
        String email = myGlobalVariables.getInstance().getEmail();
        // code[0] is the TV's id and code[1] its version, in the tvId|version format.
        new UserFunctions().TvRegistration(code[0], code[1], userId, email, response -> {
            if (!isAdded()) return; // écran quitté avant la réponse
            try {
                // A null response or a missing information key falls into the catch and shows the
                // generic server error.
                JSONArray info = response.getJSONArray("information");
                Toast.makeText(getActivity(), info.getString(0), Toast.LENGTH_SHORT).show();
                ((MainActivity) requireActivity()).goHomeDelayed();
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(getActivity(), getString(R.string.Error_serveur), Toast.LENGTH_SHORT).show();
            }
        });
    }
}
