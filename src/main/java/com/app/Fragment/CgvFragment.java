/*
 * Displays the fragment_cgv layout as a static screen with no code behind it.
 */
package com.app.Fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.app.myapptv.R;

public class CgvFragment extends Fragment {


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

            // attachToRoot is false because the fragment manager attaches the returned view.
            return inflater.inflate(R.layout.fragment_cgv, container, false);
        }

}
