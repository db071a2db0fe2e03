/*
 * Binds FAQActivity's views for butterknife. It looks up tv_title and container, and wires
 * more_back to onViewClicked through a debouncing click listener that ignores rapid repeat clicks.
 * unbind clears every reference and the click listener. A second call to unbind throws
 * IllegalStateException.
 */
package com.example.bbqtemperature.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import qlnet.com.grilleye.R;

public class FAQActivity_ViewBinding implements Unbinder {
    private FAQActivity target;
    private View backView;

    public FAQActivity_ViewBinding(final FAQActivity target, View source) {
        this.target = target;
        target.tvTitle = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'tvTitle'", TextView.class);
        target.container = Utils.findRequiredViewAsType(source, R.id.container, "field 'container'", FrameLayout.class);
        backView = Utils.findRequiredView(source, R.id.more_back, "method 'onViewClicked'");
        backView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onViewClicked();
            }
        });
    }

    @Override
    public void unbind() {
        FAQActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;
        target.tvTitle = null;
        target.container = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
