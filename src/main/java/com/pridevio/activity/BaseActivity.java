/*
 * Common base for the app's activities. onCreate takes the SubjectManager singleton, registers the
 * activity with ClientApplication and clears the destroyed flag; onDestroy unregisters it and sets
 * the flag. onResume and onPause report to MobclickAgent. dispatchRequest runs an ApiRequest on
 * the shared thread pool with this activity as listener, so subclasses receive results through
 * onResult. Smaller helpers cover toasts, soft keyboard, fragment replacement, a progress dialog
 * and a liveness check.
 */
package com.pridevio.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.uikit.common.fragment.TFragment;
import com.umeng.analytics.MobclickAgent;
import com.pridevio.data.DataManager;
import com.pridevio.common.SubjectManager;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.TaskListener;
import com.pridevio.request.ThreadPoolManager;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.DialogUtils;

public abstract class BaseActivity extends FragmentActivity implements
		View.OnClickListener, DataManager.ResponseCallback, TaskListener {
	/**
	 * The shared SubjectManager singleton, taken in onCreate.
	 */
	protected SubjectManager cache;

	private Dialog progressDialog;
	private DataManager dataManager;

	protected ClientApplication app;

	/**
	 * False from onCreate, true once onDestroy has run; isActivityDead reads it only below API 17.
	 */
	public boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		cache = SubjectManager.getInstance();
		this.app = (ClientApplication) this.getApplication();
		dataManager = app.bindDataManager(this);
		if (app != null) {
			// Registered here and removed in onDestroy, so the application's activity list holds
			// only live activities.
			app.addActivity(this);
		}
		destroyed = false;
	}

	// view 通过这个网络请求函数来请求网络
	public void dispatchRequest(ApiRequest request, TaskListener listener) {
		// The listener is always this activity, not the one passed in. Results arrive in
		// onResult, which BindChildActivity hands to the main thread.
		request.setListener(this);
		// Returns at once; the request runs on the shared pool.
		ThreadPoolManager.getInstance().execute(request);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resume and pause are reported in pairs, matching the activity's visible period.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		if (app != null) {
			app.removeActivity(this);
		}

		super.onDestroy();
		destroyed = true;
	}

	// 传入String显示Toast提示
	public void showToast(String toastMessage) {
		if (!CommonUtils.isBlank(toastMessage))
			Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
	}

	public abstract void checkNetwork();

	/**
	 * Created on the thread that constructs the activity; it handles no messages and serves only
	 * to post the delayed keyboard runnable.
	 */
	Handler mainHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
		}

	};

	protected void requestFocusDelayed(final View view) {
		if (view != null)
			view.requestFocus();
		// The 200 ms delay lets the focus request settle before the keyboard is asked to show.
		mainHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Shows the keyboard only if focus stayed on the view, or if no view was given.
				if (view == null || view.isFocused())
					toggleKeyboard(true);
				return;
			}
		}, 200);
	}

	protected void toggleKeyboard(boolean show) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		if (show) {
			// With nothing focused there is no view to attach input to, so the input method is
			// toggled instead of shown for a view.
			if (getCurrentFocus() == null) {
				imm.toggleSoftInput(2, 0);
			} else {
				imm.showSoftInput(getCurrentFocus(), 0);
			}

		} else if (getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
		}

	}

	public TFragment replaceFragment(TFragment fragment) {
		return commitFragment(fragment, false);
	}

	protected TFragment commitFragment(TFragment fragment, boolean addToBack) {
		FragmentTransaction transaction = this.getSupportFragmentManager()
				.beginTransaction();

		// Replaces whatever is in the fragment's own container; without addToBack the back key
		// does not restore the previous fragment.
		transaction.replace(fragment.getContainerId(), fragment);
		if (addToBack) {
			transaction.addToBackStack(null);
		}

		try {
			// Unlike commit, this does not throw when called after the activity's state is saved;
			// the fragment is returned whether or not the commit threw.
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
		}

		return fragment;
	}

	public abstract void initViews();

	public void showProgress(boolean bShow) {
		// One dialog is created on first use and reused for every later show or hide.
		if (progressDialog == null) {
			progressDialog = DialogUtils.createLoadingDialog(this);
		}
		if (bShow)
			progressDialog.show();
		else
			progressDialog.dismiss();
	}

	public boolean isActivityDead() {
		// On API 17 and above only isDestroyed is used; below it, the destroyed flag or a
		// finishing activity counts as dead.
		if (Build.VERSION.SDK_INT >= 17)
			return isDestroyedApi17();
		return destroyed || super.isFinishing();
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private boolean isDestroyedApi17() {
		return super.isDestroyed();
	}

	protected boolean isSdkAtLeast(int i) {
		return Build.VERSION.SDK_INT >= i;
	}
}
