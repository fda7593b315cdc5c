/*
 * Shows the start-up screen, starts the StartupLoader and opens MainActivity after a fixed 4 s,
 * whether or not loading has finished. onCreate builds the loader with the shared handler and
 * posts MSG_INIT; that message sets up analytics, starts the loader and schedules MSG_GO_TO_MAIN.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;
import com.pridevio.data.StartupLoader;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;

public class StartUpActivity extends BasicActivity {

    /**
     * 初始化事件
     */
    private final static int MSG_INIT = 0;

    /**
     * 进入主页面
     */
    private final static int MSG_GO_TO_MAIN = 100;

    private StartupLoader startupLoader;

    private StartUpHandler handler = new StartUpHandler(this);

    /**
     * A static nested class holds no hidden reference to the activity; the activity is passed into
     * each handleActivityMessage call. Codes other than the two below are ignored.
     */
    private static class StartUpHandler extends WeakActivityHandler<StartUpActivity>{

        public StartUpHandler(StartUpActivity activity) {
            super(activity);
        }

        @Override
        protected void handleActivityMessage(StartUpActivity activity, Message msg) {
            switch (msg.what) {
                case MSG_INIT:
                    MobclickAgent.updateOnlineConfig(activity);

                    //统计时长
                    MobclickAgent.openActivityDurationTrack(false);

                    //启动加载器
                    activity.startupLoader.start();

                    //发送延迟消息，进入主界面
                    activity.handler.sendEmptyMessageDelayed(MSG_GO_TO_MAIN, 4000);
                    break;
                case MSG_GO_TO_MAIN:
                    activity.goToMain();
                    break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_up);
        initData();
        sendInitMessage();
    }

    @Override
    public void initData() {
        // Must run before sendInitMessage, because MSG_INIT calls start on this loader.
        startupLoader = new StartupLoader(this, handler);
    }

    private void sendInitMessage() {
        handler.sendEmptyMessage(MSG_INIT);
    }

    @Override
    protected void onDestroy() {
        // Drops a queued MSG_GO_TO_MAIN, so leaving early does not open MainActivity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void goToMain() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

}
