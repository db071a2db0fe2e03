/*
 * Inflates the shared pairing-step layout with the text shown while the thermometer is being
 * searched for.
 */
package com.example.bbqtemperature.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import qlnet.com.grilleye.R;

/**
 * Pairing step 1: the service searches for the thermometer.
 */
public class FragmentPair2 extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Same layout as the other pairing steps; only the string resource differs.
        View view = inflater.inflate(R.layout.fragment_pair_step, container, false);
        ((TextView) view.findViewById(R.id.pair_step_text)).setText(R.string.pair_step_search_text);
        return view;
    }
}
