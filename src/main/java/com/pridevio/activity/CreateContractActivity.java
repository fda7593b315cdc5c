/*
 * Opens the create-contract layout; onCreate calls initViews to show the title and wire up the
 * back button, then calls checkNetwork, which does nothing here.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;

/**
 * Shows only the title bar. The back button closes the screen; onResult is empty, so request
 * results have no effect.
 */
public class CreateContractActivity extends BaseActivity {

    private TextView titleView;
    private TextView backButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_contract_activity);

        initViews();
        checkNetwork();
    }

    @Override
    public void onClick(View v) {
        // Only the back button is given this listener, and any other id is ignored.
        if (v.getId() == R.id.btn_back) {
            finish();
        }
    }

    @Override
    public void onResult(int type, ApiRequest result) {

    }

    @Override
    public void initViews() {
        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setText(R.string.create_contract_title);
        titleView.setVisibility(View.VISIBLE);
        backButton = (TextView)findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    @Override
    public void checkNetwork() {

    }
}
