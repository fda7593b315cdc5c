/*
 * Shows a static help page whose layout is chosen by the position extra sent from
 * HelpListActivity, then sets the shared title and back button. No data is loaded: checkNetwork
 * and onResult are empty overrides.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;

public class HelpListDetailActivity extends BaseActivity implements AdapterView.OnItemClickListener
{
    /**
     * Intent extra key written by HelpListActivity.onItemClick and read in onCreate.
     */
    public static final String EXTRA_POSITION = "position";

    private TextView titleView;
    private TextView backButton;
    private ScrollView contentScroll;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null)
        {
            // A missing extra reads as 0 and shows activity_help_list_detail, as does a null
            // intent; 1 shows activity_help_list_detail_concentrate.
            switch (intent.getIntExtra(EXTRA_POSITION, 0))
            {
                case 0 :
                    setContentView(R.layout.activity_help_list_detail);
                    break;
                case 1 :
                    setContentView(R.layout.activity_help_list_detail_concentrate);
                    break;
            }
        }
        else
        {
            setContentView(R.layout.activity_help_list_detail);
        }
        // Runs after setContentView because findViewById searches the chosen layout, so both
        // layouts need txt_title and btn_back.
        initViews();
        checkNetwork();
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btn_back :
                finish();
                // Finishing by the back button and by the system back key both slide the page out
                // to the right.
                overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
                break;
        }
    }

    @Override
    public void initViews()
    {
        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("帮助说明");
        backButton = (TextView)findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);
    }

    @Override
    public void checkNetwork()
    {
    }

    @Override
    public void onResult(int event, ApiRequest param)
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l)
    {
        Intent intent = new Intent(this, null);
        startActivity(intent);
    }
}
