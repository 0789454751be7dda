package com.app.Fragment;

import com.app.librairy.UserFunctions;
import com.app.myapptv.R;

/**
 * Shares the TV app: a QR code of its download link, with the link as text.
 */
public class QrcodeFragmentTv extends QrcodeFragment {

    @Override
    int layoutId() {
        return R.layout.fragment_qrcode_tv;
    }

    /** The server gives the TV app's whole link. */
    @Override
    void requestLink(UserFunctions userFunctions, String userId) {
        userFunctions.QrcodeAPKTv(userId, response -> showQrcode(response, ""));
    }
}
