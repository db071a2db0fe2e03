/*
 * Hosts the FAQ screens in one container and holds the question list as FaqItem title and content
 * pairs, exposed through getFaqItems. The list fragment is added once when the activity is first
 * created. showFaqContent stacks a content fragment over it on the back stack, so back returns to
 * the list and a further back finishes. The back label calls onBackPressed, so it behaves like the
 * system back key.
 */
package com.example.bbqtemperature.activity;

import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.example.bbqtemperature.fragment.FragmentFAQ;
import com.example.bbqtemperature.fragment.FragmentFAQContent;

import java.util.ArrayList;
import java.util.List;

import qlnet.com.grilleye.R;

public class FAQActivity extends BaseActivity {
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.container)
    FrameLayout container;
    private List<FaqItem> faqItems;

    /**
     * The content fragment is added over the list rather than replacing it, and the back stack
     * entry lets back remove it.
     */
    public void showFaqContent(int position) {
        FragmentFAQContent fragment = FragmentFAQContent.newInstance(position);
        getFragmentManager().beginTransaction().add(R.id.container, fragment).addToBackStack(null).commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        ButterKnife.bind(this);
        tvTitle.setText(R.string.faq);
        // Rebuilt on every onCreate, including after recreation, so the list is never taken from
        // saved state.
        faqItems = new ArrayList<>();
        faqItems.add(new FaqItem("How do I know the measured temperature is accurate?", "Conduct an ice bath test with the thermometer.\n \nFill a cup with cold water and ice. Stir for about 15 seconds and then insert the thermometer probe into the center of the ice bath and sit gently for another 15 seconds.  Keep the probe surrounded by the ice water and constantly moving. \n \nAn accurate thermometer will read 32°F or 0°C depends on your temperature unit.\nFor a few degrees off, please check the ice water, make sure the tip of probe is in contact with the coldest part of the ice water.\n \nIf you experience a result that is significantly off 32°F or 0°C (20+ degree off) in an ice bath test, then the temperature sensor inside the probe may be permanently damaged, most common cause is water damage or overheating.\n"));
        faqItems.add(new FaqItem("To prevent product damage", "The electronic base unit will melt if placed on any hot surfaces.\n\nThe silicon handle of the probes will melt if placed into a fire or an enclosed grill with temperatures over 500°F.\n"));
        faqItems.add(new FaqItem("Probes are NOT waterproof", "Submerging probes into water while cleaning or cooking will permanently damage the probes.\n \nDo not use disherwasher to clean up the probes.\n \nTo clean up the probes, wipe them off with a damp cloth.\n"));
        faqItems.add(new FaqItem("If base unit fail to turn on", "In rare cases, the electronic base unit may fail to turn on when unused for a long time.\n\nTo fix Issue: (1)  Remove the battery from main unit and put aside for 5 minutes.  (2) Re-insert the batteries into the device the issue should be resolved.\n"));
        faqItems.add(new FaqItem("For more questions", "Please don’t hesitate to contact our friendly support team, we are happy to answer any concerns you may have.\n \nPhone support: 555 010 0100, Monday to Friday, 8AM to 5PM, PST.\nEmail support: service@support.example , any time.\n"));
        // Added without the back stack, so back from the list finishes the activity. A recreated
        // activity gets its fragments back from the saved state.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(R.id.container, new FragmentFAQ()).commit();
        }
    }

    @OnClick(R.id.more_back)
    public void onViewClicked() {
        onBackPressed();
    }

    public List<FaqItem> getFaqItems() {
        return faqItems;
    }

    /**
     * A non-static inner class, so each item holds a reference to its activity and can only be
     * created through one.
     */
    public class FaqItem {
        private String title;
        private String content;

        public FaqItem(String title, String content) {
            this.title = title;
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public String getTitle() {
            return title;
        }
    }
}
