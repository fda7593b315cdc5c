/*
 * Hosts a StudyPlanFragment under a fixed title, with a back button that closes the screen.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.StudyPlanFragment;
import com.pridevio.request.ApiRequest;

public class StudyPlanJJWActivity extends BaseActivity {

    private TextView titleText;
    private TextView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_study_plan_jjw);
        initViews();
        // checkNetwork does nothing here. No requests are made, so onResult stays empty.
        checkNetwork();
    }

    @Override
    public void onClick(View v) {
        // Only the back button has a case; other clicks are ignored.
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
        }
    }

    @Override
    public void onResult(int requestId, ApiRequest request) {

    }

    @Override
    public void initViews() {
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText("学习单");
        titleText.setVisibility(View.VISIBLE);

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        // Added only when the container is empty: after the activity is recreated the fragment
        // manager already holds one, and this new instance stays unused.
        StudyPlanFragment fragment = new StudyPlanFragment();
        if (getSupportFragmentManager().findFragmentById(R.id.study_plan_layout) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.study_plan_layout, fragment).commit();
        }
    }

    @Override
    public void checkNetwork() {

    }
}
