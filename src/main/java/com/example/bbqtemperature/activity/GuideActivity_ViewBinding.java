/*
 * Binds a GuideActivity's ViewPager and LinearLayout fields from a source view, and clears them
 * again on unbind.
 */
package com.example.bbqtemperature.activity;

import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import qlnet.com.grilleye.R;

public class GuideActivity_ViewBinding implements Unbinder {

  private GuideActivity target;

  public GuideActivity_ViewBinding(GuideActivity target, View source) {
    this.target = target;

    target.vpGuide = Utils.findRequiredViewAsType(source, R.id.vpGuide, "field 'vpGuide'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    GuideActivity target = this.target;
    // The first unbind sets target to null, so a second call throws. The fields are nulled after
    // that so the activity no longer holds the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vpGuide = null;
    target.indicator = null;
  }
}
