/*
 * Adds a stored context, a setup hook, a progress bar lookup and page analytics on top of
 * BaseFragment. onAttach fills context and activity and then calls setup. onActivityCreated finds
 * the progress bar once the view exists. onResume and onPause report page start and end under the
 * subclass's simple class name.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.umeng.analytics.MobclickAgent;
import com.pridevio.cuotiben.R;

/**
 * 带进度条和页面统计的Fragment基类
 */
public class BasicFragment extends BaseFragment {

    protected Context context;
    protected Activity activity;

    private ProgressBar progressBar;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
        this.activity = activity;
        // setup runs last, so subclasses can already use context and activity in it.
        setup();
    }

    protected void setup() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findProgressBar();
    }

    private void findProgressBar() {
        View view = getView();
        if (view != null) {
            // Stays null when the fragment has no view or its layout has no R.id.progress, so
            // callers of getProgressBar must check.
            progressBar = (ProgressBar) view.findViewById(R.id.progress);
        }
    }

    protected ProgressBar getProgressBar() {
        return progressBar;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    /**
     * Starts MainActivity with CLEAR_TOP, which drops activities stacked above an existing
     * instance, and passes the action cuotiben.action.EXIT for that activity to act on.
     */
    protected void exitToMain() {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setAction("cuotiben.action.EXIT");
        startActivity(intent);
    }
}
