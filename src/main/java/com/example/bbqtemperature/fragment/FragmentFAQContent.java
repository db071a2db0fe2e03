/*
 * Shows one FAQ entry. newInstance stores the entry's index in the arguments, and onCreateView
 * looks it up in the host activity's list each time the view is built.
 */
package com.example.bbqtemperature.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.bbqtemperature.activity.FAQActivity;

import qlnet.com.grilleye.R;

/**
 * Shows the title and answer of one of FAQActivity's items, chosen by its position in the list.
 */
public class FragmentFAQContent extends Fragment {

    public static FragmentFAQContent newInstance(int position) {
        FragmentFAQContent fragment = new FragmentFAQContent();
        Bundle args = new Bundle();
        // Kept in the arguments rather than a field so the index survives the system recreating
        // the fragment.
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq_content, container, false);
        // The position must be a valid index into getFaqItems, or get throws
        // IndexOutOfBoundsException; the host must be FAQActivity.
        FAQActivity.FaqItem item = ((FAQActivity) getActivity()).getFaqItems().get(getArguments().getInt("position"));
        ((TextView) view.findViewById(R.id.faq_content_title)).setText(item.getTitle());
        ((TextView) view.findViewById(R.id.faq_content_text)).setText(item.getContent());
        return view;
    }
}
