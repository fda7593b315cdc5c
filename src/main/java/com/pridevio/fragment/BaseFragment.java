/*
 * Base fragment that keeps its host as a BaseActivity, runs ApiRequests on the shared thread pool
 * with itself as listener, and shows short toasts; subclasses override the empty onResult to
 * receive request statuses.
 */
package com.pridevio.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.widget.Toast;

import com.pridevio.activity.BaseActivity;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.TaskListener;
import com.pridevio.request.ThreadPoolManager;

/**
 * Fragment基类：提交请求并显示提示
 */
@SuppressLint("NewApi")
public class BaseFragment extends Fragment implements TaskListener {

    private BaseActivity baseActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a BaseActivity; any other activity makes this cast throw.
        baseActivity = (BaseActivity) activity;
    }

    @Override
    public void onResult(int status, ApiRequest request) {

    }

    /**
     * The request runs on the shared thread pool and always reports back to this fragment's
     * onResult.
     */
    public void startRequest(ApiRequest request, TaskListener listener) {
        request.setListener(this);
        ThreadPoolManager.getInstance().execute(request);
    }

    public void showToast(String msg) {
        // Empty messages, and calls made before attach, are ignored; the toast uses the
        // application context.
        if (!TextUtils.isEmpty(msg) && baseActivity != null) {
            Toast.makeText(baseActivity.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

}
