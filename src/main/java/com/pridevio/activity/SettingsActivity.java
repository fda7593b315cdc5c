/*
 * Shows the settings screen with a back button, a version check row and a logout flow built on a
 * hidden confirmation panel, exitLoginSelector. The logout row toggles the panel with fade
 * animations; cancel, a tap on the panel itself, the back key and onPause hide it again.
 * Confirming opens the login screen and then logs out through the app object. No requests are
 * made, so onResult and checkNetwork are empty.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.version.VersionCheckTask;

public class SettingsActivity extends BaseActivity {

    private TextView titleText;
    private TextView backButton;

    private TextView exitTips;

    private RelativeLayout exitLoginContainer;
    private RelativeLayout exitLoginSelector;
    private Button cancelSelectButton;
    private Button exitLoginButton;

    private RelativeLayout updateVersionContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_cancel_select:
                // isShown is true only when the panel and all its ancestors are visible, so a
                // hidden panel is left alone.
                if (exitLoginSelector.isShown()) {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
                    exitLoginSelector.startAnimation(anim);
                    exitLoginSelector.setVisibility(View.GONE);
                }
                break;
            case R.id.update_version_container:
                // The check starts only when this row is tapped, not when the screen opens.
                new VersionCheckTask(this, false).execute();
                break;
            case R.id.exit_login:
                if (exitLoginSelector.isShown()) {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
                    exitLoginSelector.startAnimation(anim);
                    exitLoginSelector.setVisibility(View.GONE);
                } else {
                    // VISIBLE is set before the fade-in starts so the animation runs on a drawn
                    // view.
                    exitLoginSelector.setVisibility(View.VISIBLE);
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
                    exitLoginSelector.startAnimation(anim);
                }
                break;
            // A tap on the panel itself closes it, the same as the cancel button.
            case R.id.exit_login_selector:
                if (exitLoginSelector.isShown()) {
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
                    exitLoginSelector.startAnimation(anim);
                    exitLoginSelector.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_exit_login:
                // The login screen is started first; then logout runs and this activity is removed
                // through app.finishActivity instead of finish.
                startActivity(new Intent(this, LoginActivity.class));

                app.logout();
                app.finishActivity(this);
                break;
        }
    }

    @Override
    public void onResult(int requestId, ApiRequest request) {

    }

    @Override
    public void initViews() {
        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(R.string.settings);
        titleText.setVisibility(View.VISIBLE);

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        exitLoginContainer = (RelativeLayout) findViewById(R.id.exit_login);
        exitLoginContainer.setOnClickListener(this);

        exitLoginSelector = (RelativeLayout) findViewById(R.id.exit_login_selector);
        exitLoginSelector.setOnClickListener(this);

        cancelSelectButton = (Button)findViewById(R.id.btn_cancel_select);
        cancelSelectButton.setOnClickListener(this);

        exitTips = (TextView)findViewById(R.id.exit_tips);
        // exitTips gets a listener but has no case in onClick, so its taps are taken and do
        // nothing.
        exitTips.setOnClickListener(this);

        exitLoginButton = (Button)findViewById(R.id.btn_exit_login);
        exitLoginButton.setOnClickListener(this);

        updateVersionContainer = (RelativeLayout)findViewById(R.id.update_version_container);
        updateVersionContainer.setOnClickListener(this);
    }

    @Override
    public void checkNetwork() {

    }

    @Override
    public void onBackPressed() {
        // Back closes an open panel first; only a later press leaves the screen.
        if (exitLoginSelector.isShown()) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            exitLoginSelector.startAnimation(anim);
            exitLoginSelector.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen closes the panel, so it is not still open on return.
        if (exitLoginSelector.isShown()) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            exitLoginSelector.startAnimation(anim);
            exitLoginSelector.setVisibility(View.GONE);
        }
    }
}
