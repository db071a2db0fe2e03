/*
 * Connects SelectAlarmSoundActivity to its layout: the constructor fills rv and tvTitle from
 * source by id and makes the more_back view call onViewClicked. unbind later releases those fields
 * and the click listener.
 */
package com.example.bbqtemperature.activity;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qlnet.com.grilleye.R;

public class SelectAlarmSoundActivity_ViewBinding implements Unbinder {
    private SelectAlarmSoundActivity target;

    private View moreBackView;

    public SelectAlarmSoundActivity_ViewBinding(SelectAlarmSoundActivity target, View source) {
        this.target = target;

        View view;
        // The description strings name the field or method that needs the view, for the error
        // raised when the id is absent.
        target.rv = Utils.findRequiredViewAsType(source, R.id.rv, "field 'rv'", RecyclerView.class);
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        view = Utils.findRequiredView(source, R.id.more_back, "method 'onViewClicked'");
        moreBackView = view;
        // DebouncingOnClickListener delivers clicks through doClick, which forwards them to
        // onViewClicked.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        SelectAlarmSoundActivity target = this.target;
        // A second unbind throws because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rv = null;
        target.tvTitle = null;

        // Removing the listener drops the reference the view held to this binding and, through it,
        // to the activity.
        moreBackView.setOnClickListener(null);
        moreBackView = null;
    }
}
