/*
 * Shows the about screen, with a back label that closes it and the app's version name after a "V"
 * prefix.
 */
package com.example.bbqtemperature.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.chart.AppUtils;

import qlnet.com.grilleye.R;

public class AboutActivity extends BaseActivity {

	private TextView back;
	private TextView vname;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		back=(TextView) findViewById(R.id.about_back);
		vname=(TextView) findViewById(R.id.about_vname);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		vname.setText("V"+ AppUtils.getVersionName(this));
	}
	
	
}
