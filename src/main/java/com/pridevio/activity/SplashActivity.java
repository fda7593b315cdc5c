/*
 * Waits splashDelayMs (1.5 s) and then picks the next screen from stored state: the guide on first
 * launch, else MainActivity, BindChildActivity or PasswordActivity by the stored user. Before that
 * it checks storage and closes at once if none is available. Login results reaching onResult
 * become handler messages that open MainActivity or show an error or timeout toast, and onDestroy
 * drops any pending routing.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.pridevio.data.DataManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;

public class SplashActivity extends BaseActivity {

    private DataManager userDataStore;

    private Dialog loadingDialog;

    private final int splashDelayMs = 1500;

    /**
     * Runs on the main thread; onResult codes 101 and 162 both arrive here as 101.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                //登录成功
                case 101:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case 102:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(SplashActivity.this, getString(R.string.login_error_toast),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 163:
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    Toast.makeText(SplashActivity.this, getString(R.string.login_time_out),
                            Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash_activity);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Removes the pending routing runnable, so closing the splash within 1.5 s does not start
        // another screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResult(int requestId, ApiRequest request) {
        switch (requestId) {
            case 101:
            case 162:
                handler.sendEmptyMessage(101);
                break;
            case 102:
                handler.sendEmptyMessage(102);
                break;
            case 163:
                handler.sendEmptyMessage(163);
                break;
        }
    }

    @Override
    public void initViews() {
        userDataStore = ClientApplication.getInstance().getDataManager();

        // Returning before postDelayed means no routing happens when storage is missing.
        if (!CommonUtils.isStorageAvailable()) {
            Toast.makeText(this, R.string.no_storage, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                Intent intent = null;
                if (cache.isFirstLaunch()) {
                    intent = new Intent(SplashActivity.this, GuideActivity.class);
                } else {
                    UserInfo userInfo = userDataStore.getUserInfo(SplashActivity.this);
                    // With no stored user the app still opens MainActivity.
                    if (userInfo ==null) {
                        intent = new Intent (SplashActivity.this , MainActivity.class);
                    } else if (userInfo.userType == 2) {
                        if (TextUtils.isEmpty(userInfo.pupilUsername)) {
                            intent = new Intent(SplashActivity.this, BindChildActivity.class);
                        } else {
                            intent = new Intent(SplashActivity.this, MainActivity.class);
                        }
                    } else {
                        // Any other user type needs a pupil password before MainActivity.
                        if (TextUtils.isEmpty(userInfo.pupilPassword)) {
                            //密码为空时，跳到密码界面
                            intent = new Intent(SplashActivity.this, PasswordActivity.class);
                            intent.putExtra("notifyType", 1);
                        } else {
                            intent = new Intent(SplashActivity.this, MainActivity.class);
                        }
                    }
                }
                // Every branch above sets intent, so it is non-null here. The splash both finishes
                // and is passed to app.finishActivity.
                startActivity(intent);
                finish();

                app.finishActivity(SplashActivity.this);
            }
        }, splashDelayMs);
    }

    @Override
    public void checkNetwork() {

    }

}
