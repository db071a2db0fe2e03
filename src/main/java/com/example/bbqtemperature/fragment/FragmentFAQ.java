/*
 * Builds a plain list of FAQ titles from the host activity and passes each tap back to it. The
 * titles are added in getFaqItems order, so the tapped position is also the index of that item.
 */
package com.example.bbqtemperature.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.example.bbqtemperature.activity.FAQActivity;

import java.util.ArrayList;
import java.util.List;

import qlnet.com.grilleye.R;

/**
 * Lists the titles of FAQActivity's items; a tap asks the activity to show that item's answer.
 */
public class FragmentFAQ extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_faq, container, false);
        // The cast ties this fragment to FAQActivity; any other host throws ClassCastException
        // here.
        final FAQActivity activity = (FAQActivity) getActivity();
        List<String> titles = new ArrayList<>();
        for (FAQActivity.FaqItem item : activity.getFaqItems()) {
            titles.add(item.getTitle());
        }
        ListView listView = (ListView) view.findViewById(R.id.faq_list);
        // Uses the built-in one-line item layout, and the adapter keeps this titles list, so items
        // changed later show only when the view is created again.
        listView.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                activity.showFaqContent(position);
            }
        });
        return view;
    }
}
