/*
 * Shows a two-tab pager of public class lists for the logged-in pupil, with a title line and a tab
 * strip sized to the screen. onViewCreated stores the host activity. initViews then reads the
 * user, sets tab padding from the measured title text, builds the pager adapter and binds the
 * strip to it. The inner adapter reads the outer fragment's activity, tabStrip and userInfo, so it
 * can only be built after initViews has set them. Both pages are list fragments that differ only
 * in their isPupilin argument.
 */
package com.pridevio.fragment;

import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.CommonUtils;
import com.pridevio.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 公开课列表
 */
public class ActiveListFragment extends BaseFragment {

    private View rootView;
    public ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private TextView titleView;
    private FragmentActivity activity;
    private UserInfo userInfo;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_active_list, null, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The activity is stored before initViews because the user lookup, the screen width and
        // the adapter constructor all use it.
        activity = getActivity();
        initViews(view);
        onReady();
    }

    private void initViews(View view) {
        userInfo = ClientApplication.getInstance().getDataManager().getUserInfo(activity);
        // With no user nothing below runs: the pager gets no adapter, the strip is not bound and
        // the title text stays as the layout defines it.
        if(userInfo == null)
            return;

        tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.active_list_pager_tabs);
        viewPager = (ViewPager) view.findViewById(R.id.active_list_view_pager);

        Paint paint = new Paint();
        paint.setTextSize(tabStrip.getTextSize());
        Rect rect = new Rect();
        // Only the longer of the two titles is measured, and its width stands in for both tabs.
        paint.getTextBounds("我的公开课", 0, "我的公开课".length(), rect);

        // 按两个标题的宽度平分剩余空间作为标签左右内边距
        int advWidth = 2 * rect.width();
        // Example: on a 1080-pixel-wide screen with a measured title 200 pixels wide, advWidth is
        // 400 and padding is (1080 - 400) / 4 = 170 on each side of each tab.
        int padding = (CommonUtils.getScreenWidth(activity) - advWidth) / (2 * 2);
        com.pridevio.log.Logger.debug("--initView--rect=" + rect.width() + ",padding=" + padding);
        tabStrip.setTabPaddingLeftRight(padding);

        viewPager.setAdapter(new ActiveListViewPager(getChildFragmentManager()));
        // The strip reads its tabs and titles from the pager, so the adapter has to be set first.
        tabStrip.setViewPager(viewPager);


        titleView = (TextView) view.findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.text_active_list);

        view.findViewById(R.id.include_title_bar).setVisibility(View.GONE);
    }


    private void onReady() {

    }

    /**
     * Pages are built once in the constructor and kept in a list. FragmentPagerAdapter asks
     * getItem only when it holds no fragment for a position, so the list order alone ties each
     * title to its page.
     */
    public class ActiveListViewPager extends FragmentPagerAdapter {

        private String[] titles = {"公开课", "我的公开课"};
        private List<Fragment> fragments;

        public ActiveListViewPager(FragmentManager fm) {
            super(fm);

            final Paint paint = new Paint();
            final Rect rect = new Rect();
            // With two titles this branch always runs: each tab gets a fixed width of screen width
            // / 2, for example 540 pixels on a 1080-pixel screen, centred in the strip.
            if (titles.length < 3) {
                paint.setTextSize(16);
                int perWidth = CommonUtils.getScreenWidth(activity) / titles.length;
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(perWidth, ViewGroup.LayoutParams.MATCH_PARENT);
                params.gravity = Gravity.CENTER;
                tabStrip.setTabLayoutParams(params);
            }

            fragments = new ArrayList<Fragment>();
            PublicClassListFragment fragment;

            // First page, titled 公开课, lists classes with isPupilin false.
            fragment = new PublicClassListFragment();
            Bundle bundle = new Bundle();
            bundle.putBoolean("isPupilin", false);
            bundle.putInt("pupilId", userInfo.pupilId);
            fragment.setArguments(bundle);
            fragments.add(fragment);

            // Second page, titled 我的公开课, gets isPupilin true; both pages carry the same pupilId.
            fragment = new PublicClassListFragment();
            Bundle bundle1 = new Bundle();
            bundle1.putBoolean("isPupilin", true);
            bundle1.putInt("pupilId", userInfo.pupilId);
            fragment.setArguments(bundle1);
            fragments.add(fragment);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

}
