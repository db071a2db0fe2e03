package com.example.bbqtemperature.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.app.NotificationManagerCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.chart.AppUtils;
import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

import qlnet.com.grilleye.R;

/**
 * Runs the first-launch guide as three fixed pages in a ViewPager with a dot indicator. Skip and
 * done both open the next screen, but only skip stores "show_guide" as false. The next screen is
 * BbqMainActivity when notifications are enabled, otherwise CheckNotificationActivity. Preferences
 * come from the "SHAR_DATA_BBQ_120" file, opened here directly.
 */
public class GuideActivity extends Activity {
    @BindView(R.id.vpGuide)
    ViewPager vpGuide;
    @BindView(R.id.indicator)
    LinearLayout indicator;
    protected SharedPreferences prefs;
    protected SharedPreferences.Editor prefsEditor;
    private List<View> pages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        ButterKnife.bind(this);
        prefs = getSharedPreferences("SHAR_DATA_BBQ_120", Context.MODE_PRIVATE);
        prefsEditor = prefs.edit();
        pages = new ArrayList<>();
        pages.add(LayoutInflater.from(this).inflate(R.layout.fragment_guide_1, null));
        pages.add(LayoutInflater.from(this).inflate(R.layout.fragment_guide_2, null));
        pages.add(LayoutInflater.from(this).inflate(R.layout.fragment_guide_3, null));
        // The indicator is expected to hold at least three child views, one per page; the first
        // starts enabled.
        indicator.getChildAt(0).setEnabled(true);
        indicator.getChildAt(1).setEnabled(false);
        indicator.getChildAt(2).setEnabled(false);
        // The adapter serves the pre-inflated views in pages.
        vpGuide.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Each page is inflated once and reused; destroyItem removes the same view when
                // the pager drops it.
                container.addView(pages.get(position));
                return pages.get(position);
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            // Returns each page's own index, so pages never count as moved or removed.
            @Override
            public int getItemPosition(Object object) {
                return pages.indexOf(object);
            }
        });
        vpGuide.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // highlight the indicator dot of the current page
                for (int i = 0; i < indicator.getChildCount(); i++) {
                    View view = indicator.getChildAt(i);
                    if (i == position) {
                        view.setEnabled(true);
                    } else {
                        view.setEnabled(false);
                    }
                }
            }
        });
    }

    public void skip(View view) {
        // commit writes synchronously before the next screen starts; done does not change this
        // flag.
        prefsEditor.putBoolean("show_guide", false).commit();
        openNextScreen();
    }

    public void done(View view) {
        openNextScreen();
    }

    /**
     * Finishes after starting the next screen so back does not return to the guide.
     */
    private void openNextScreen() {
        // ask about notifications first when they are turned off
        AppUtils.startActivity(this, NotificationManagerCompat.from(this).areNotificationsEnabled() ? BbqMainActivity.class : CheckNotificationActivity.class);
        finish();
    }
}
