/*
 * Shows the installed app's version name and version code on the about screen, falling back to
 * "Version : N/A" when the package information cannot be read.
 */
package com.app.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.app.myapptv.R;

public class AboutFragment extends Fragment {

    @SuppressLint({"SetTextI18n", "InflateParams"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);

        TextView versionTextView = rootView.findViewById(R.id.version);
        // requireContext throws if the fragment is detached, and getPackageInfo throws
        // NameNotFoundException; either way the catch replaces the text with the fallback.
        try {
            Context context = requireContext();
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // versionName is null when the manifest sets none, and the concatenation below then
            // prints "null".
            String versionName = packageInfo.versionName;
            // getLongVersionCode exists only from API 28 (P). Older devices show 0, e.g. "•
            // Version APP Alsavik : 1.2 (0)". The int cast keeps only the low 32 bits.
            int versionCode = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                versionCode = (int) packageInfo.getLongVersionCode();
            }

            // ✅ Formatage joli et clair
            String formattedVersion = "• Version APP Alsavik : " + versionName + " (" + versionCode + ")";
            versionTextView.setText(formattedVersion);

        } catch (Exception e) {
            versionTextView.setText("Version : N/A");
        }

        return rootView;
    }
}
