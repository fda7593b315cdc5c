/*
 * The main screen's handling of the intent it was started with and of the back key.
 */
package com.pridevio.logic;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TabHost;
import android.widget.Toast;

import com.pridevio.activity.ClientApplication;
import com.pridevio.fragment.ToolsFragment;

/**
 * Action cuotiben.action.EXIT (BasicFragment.exitToMain) closes the app. Back first closes an open
 * tool page, then goes back to the first tab (a what-0 message with the tab's tag to the screen's
 * handler), and on the first tab it exits when pressed twice within two seconds.
 */
public class IntentRouter {

	public static final String ACTION_EXIT = "cuotiben.action.EXIT";

	private static final long EXIT_INTERVAL = 2000;

	/** Tags of the main screen's first tab and of its tools tab. */
	private static final String FIRST_TAB = "hall";
	private static final String TOOLS_TAB = "tools";

	private final Activity activity;
	private final Handler handler;
	private long lastBackTime;

	public IntentRouter(Activity activity, Handler handler) {
		this.activity = activity;
		this.handler = handler;
	}

	public void handleIntent(Intent intent) {
		if (intent != null && ACTION_EXIT.equals(intent.getAction())) {
			exit();
		}
	}

	public void onBackKey() {
		TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
		if (tabHost != null && activity instanceof FragmentActivity) {
			Fragment tools = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(TOOLS_TAB);
			if (tools instanceof ToolsFragment && tools.isVisible() && ((ToolsFragment) tools).closeTool()) {
				return;
			}
			if (tabHost.getCurrentTab() != 0) {
				handler.obtainMessage(0, FIRST_TAB).sendToTarget();
				return;
			}
		}
		long now = System.currentTimeMillis();
		if (now - lastBackTime <= EXIT_INTERVAL) {
			exit();
		} else {
			lastBackTime = now;
			Toast.makeText(activity, "再按一次退出错题会", Toast.LENGTH_SHORT).show();
		}
	}

	/** Closes every screen of the app, this one last. */
	private void exit() {
		ClientApplication.getInstance().clearStack(activity);
		activity.finish();
	}
}
