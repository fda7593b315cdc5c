/*
 * Shows a pupil's public classes as a paged list with pull-down refresh and pull-up loading of
 * further pages. Each page is fetched with a PublicClassListRequest through startRequest. onResult
 * forwards the outcome as a 216 or 217 message to the handler, which appends the page to classList
 * (the list the adapter displays) and stops the swipe indicators. currentPage always holds the
 * number of the next page to ask for, and noMoreData stops further paging. reload, started by
 * pull-down or an "add_public_class" broadcast, resets both. The receiver is registered in
 * initData and unregistered in onDestroy.
 */
package com.pridevio.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pridevio.activity.PublicClassDetailActivity;
import com.pridevio.adapter.PublicClassAdapter;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.PublicClassListRequest;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.DialogUtils;
import com.pridevio.view.ListDividerDecoration;
import com.pridevio.view.SwipeRefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @file PublicClassListFragment.java
 * @package com.pridevio.fragment
 * @description 查找公开课列表页面
 */
public class PublicClassListFragment extends BaseFragment implements AdapterView.OnItemClickListener,
        SwipeRefreshLayout.OnRefreshListener, SwipeRefreshLayout.OnLoadMoreListener {
    public static final String ARG_PUPIL_ID = "pupilId";
    public static final String ARG_IS_PUPILIN = "isPupilin";
    /**
     * A page with fewer items than this is taken as the last page, so a page of 7 sets noMoreData
     * while a full page of 10 leaves loading enabled.
     */
    private static final int PAGE_SIZE = 10;
    private FragmentActivity activity;
    private View rootView;
    private PublicClassAdapter adapter;
    private List<PublicClassInfo> classList = new ArrayList<>();
    private ListView listView;
    private Dialog loadingDialog;
    private List<PublicClassInfo> pageClasses;
    /**
     * Every request passes currentPage++, so after the first page is requested this holds 2.
     */
    private int currentPage = 1;
    private int pupilId;
    private boolean isPupilin;
    private View emptyView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Set by a short or empty page or by a failed request, and cleared only in reload; while it is
     * true onLoadMore sends nothing.
     */
    private boolean noMoreData;

    /**
     * Results from onResult are handed over through this Handler. List and refresh-layout
     * updates then run on the looper of the thread that built the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // public class list loaded
                case 216:
                    // msg.obj carries the list that onResult took from the finished
                    // PublicClassListRequest.
                    pageClasses = (List<PublicClassInfo>) msg.obj;
                    hideLoading();
                    if (null != pageClasses && pageClasses.size() > 0) {
                        classList.addAll(pageClasses);

                        if (pageClasses.size() < PAGE_SIZE) {
                            noMoreData = true;
                        }
                    } else {
                        noMoreData = true;
                    }
                    // The adapter was built on classList itself, so appending to that list and
                    // notifying is all it takes to show the page.
                    adapter.notifyDataSetChanged();
                    // Both indicators are stopped because the same message answers a first load, a
                    // refresh and a load-more.
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setLoading(false);
                    break;
                // loading the public class list failed
                case 217:
                    hideLoading();
                    swipeRefreshLayout.setRefreshing(false);
                    swipeRefreshLayout.setLoading(false);
                    // After a failure, load-more stays blocked until reload clears this flag.
                    noMoreData = true;
                    showToast("获取公开课信息失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * The "add_public_class" action restarts the list from page 1, while a connectivity change is
     * only logged.
     */
    public BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("add_public_class".equals(action)) {
                Logger.log("--PublicClassListFragment--mBroadcastReceiver-1111--intent=" + intent);
                reload();
            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                Logger.log("--PublicClassListFragment--mBroadcastReceiver-2222--intent=" + intent);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_public_class_list, null, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initViews and initData use this cached activity, so they can only run once the fragment
        // is attached.
        activity = getActivity();
        initViews();
        initData();
    }

    private void initViews() {
        emptyView = rootView.findViewById(R.id.empty_view_layout);
        listView = (ListView) rootView.findViewById(R.id.find_class_listview);
        ListDividerDecoration divider = new ListDividerDecoration(activity, 1);
        divider.setDivider(getResources().getDrawable(R.drawable.bg_divider_line_public_class));

        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright, android.R.color.holo_green_light, android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setOnLoadMoreListener(this);
        swipeRefreshLayout.setMode(SwipeRefreshLayout.Mode.BOTH);
        swipeRefreshLayout.setAutoLoadEnabled(false);
        adapter = new PublicClassAdapter(classList, activity);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        
        // The empty view is attached only after a one-second delay, so an empty list shows no
        // placeholder during that time.
        handler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                listView.setEmptyView(emptyView);
            }
        }, 1000);
    }

    private void initData() {
    	// 首次加载
    	IntentFilter intentFilter = new IntentFilter("add_public_class");
    	intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
    	// This registration on the hosting activity is paired with unregisterReceiver in
    	// onDestroy.
    	activity.registerReceiver(receiver, intentFilter);
    	
        Bundle bundle = getArguments();
        Logger.log("--FindClassFragment--initData-bundle=" + bundle);
        // Without arguments pupilId stays 0, and then onRefresh and reload only stop the
        // indicators.
        if (null != bundle) {
            pupilId = bundle.getInt(ARG_PUPIL_ID, 0);
            isPupilin = bundle.getBoolean(ARG_IS_PUPILIN, false);
            Logger.log("--FindClassFragment--initData-pupilId=" + pupilId + ",isPupilin=" + isPupilin);
        }

        if (NetworkUtils.isNetworkAvailable(activity)) {
            showLoading();
            // 加载第1页
            PublicClassListRequest request = new PublicClassListRequest(pupilId, isPupilin, currentPage++);
            request.setContext(getActivity());
            startRequest(request, this);
        } else {
            showToast(activity.getString(R.string.no_network));
        }
    }

    private void showLoading() {
        // The dialog is created on first use and reused after that.
        if (null == loadingDialog) {
            loadingDialog = DialogUtils.createLoadingDialog(activity);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Doing nothing when the dialog was never created or is already hidden lets the handler
        // call this after every result, including load-more results that never showed it.
        if (null == loadingDialog || !loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.dismiss();
    }

    @Override
    public void onResult(int requestId, ApiRequest response) {
        super.onResult(requestId, response);
        switch (requestId) {
            case 216:
                // Each page travels in its own message. It is appended to classList when that 216
                // message is handled.
                handler.sendMessage(handler.obtainMessage(216, ((PublicClassListRequest) response).getClassList()));
                break;
            case 217:
                handler.sendEmptyMessage(217);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The class is read from the row view's tag under tag_second, not from position, and a row
        // without that tag opens nothing.
        PublicClassInfo info = (PublicClassInfo) view.getTag(R.id.tag_second);
        Logger.log("--PublicClassListFragment-onItemClick-info=" + info);
        if (null != info) {
            Intent intent = new Intent(activity, PublicClassDetailActivity.class);
            
            // This becomes the current page of the ActiveListFragment's viewPager held by
            // MainActivity under the examination menu, and stays 0 for any other host or fragment.
            int viewpagerTag = 0;
        	if(activity instanceof MainActivity){
        		Fragment fragment = ((MainActivity)activity).getFragmentForMenu(R.id.examination);
        		if(fragment instanceof ActiveListFragment){
        			ActiveListFragment activeFragment = (ActiveListFragment)fragment;
        			if(null != activeFragment && null != activeFragment.viewPager){
        				viewpagerTag = activeFragment.viewPager.getCurrentItem();
        			}
        		}
        	}

        	// Page 0 passes is_hide_bottom false and any other page passes true.
        	if(viewpagerTag == 0){
	        	intent.putExtra("is_hide_bottom", false);
        	}else{
        		intent.putExtra("is_hide_bottom", true);
        	}
            intent.putExtra("public_class_info", info);
            activity.startActivity(intent);
        }
    }

	@Override
	public void onLoadMore() {
		// 滑动到底部时
	    Logger.log("--PublicClassListFragment--onLoad-curPage=" + currentPage);
		if (!noMoreData) {
	        // This asks for the next page. Its result reaches classList only through the 216
	        // message.
	        PublicClassListRequest request = new PublicClassListRequest(pupilId, isPupilin, currentPage++);
	        startRequest(request, this);
		} else {
			swipeRefreshLayout.setLoading(false);
			swipeRefreshLayout.setRefreshing(false);
		}
	}
	
	@Override
	public void onRefresh() {
        // 滑动到顶部时
        Logger.log("--FindClassFragment--onRefresh-");
        // Refresh needs a positive pupilId. Otherwise the spinner is stopped and the list is left
        // as it is.
        if (pupilId > 0) {
			// The list is emptied here even if reload then finds no network, in which case it
			// stays empty.
			classList.clear();
			adapter.notifyDataSetChanged();
			reload();
		} else {
			swipeRefreshLayout.setRefreshing(false);
		}
	}
	
	private void reload() {
		// With no network, reload only stops both indicators and sends no request.
		if(NetworkUtils.isNetworkAvailable(activity)){
			if (pupilId > 0) {
				// Resetting the page counter and the end flag restarts paging from page 1, so
				// later load-more calls go on from page 2.
				currentPage = 1;
				noMoreData = false;
				classList.clear();
				adapter.notifyDataSetChanged();
		        // 重新加载第1页
				startRequest(new PublicClassListRequest(pupilId, isPupilin, currentPage++), this);
			}
		} else {
	        swipeRefreshLayout.setRefreshing(false);
	        swipeRefreshLayout.setLoading(false);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(null != receiver){
			// This removes the receiver registered on the activity in initData.
			activity.unregisterReceiver(receiver);
		}
	}
}
