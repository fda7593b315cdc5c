/*
 * Hosts a ViewPager with a tab strip, one SubjectChineseFragment page per subject that
 * SubjectManager returns. MyPagerAdapter builds all the pages up front, each with its SubjectInfo
 * argument, and keeps them in a list. The host uses the public methods to set refresh flags,
 * refresh, stop or check the ready state of a page. Some methods find the page through the tab
 * strip's position and others through currentPosition, which the tab-change listener records.
 * Every lookup checks the list's bounds first.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.cuotiben.R;
import com.pridevio.view.PagerSlidingTabStrip;

import java.util.ArrayList;
import java.util.List;

/**
 * 错题板块主页center滑动栏fragment
 */

public class TopicTabFragment extends BaseFragment {

    private View rootView;

    private ViewPager viewPager;
    private PagerSlidingTabStrip tabStrip;

    private Activity activity;
    /**
     * Stores the last value given to the setter or the apply methods; getNeedRefresh returns it.
     */
    private boolean needRefresh = false;
    /**
     * Stays -1 until the first tab-change callback. Until then refreshCurrentPage and
     * stopCurrentFragment do nothing, and isCurrentFragmentReady returns false.
     */
    private int currentPosition = -1;

    private MyPagerAdapter pagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout parameters of the layout's root element
        // are not applied.
        rootView = inflater.inflate(R.layout.topic_tab_layout, null);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
    }

    /**
     * Reads the tab strip's position, not currentPosition; the two can differ before the first
     * tab-change callback.
     */
    public int getCurrentTabIndex() {
        return tabStrip.getCurrentPosition();
    }

    private void initViews() {
        activity = getActivity();
        viewPager = (ViewPager) rootView.findViewById(R.id.topic_tab_pager);
        tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabstrip);
        // Pages are managed by this fragment's child fragment manager.
        pagerAdapter = new MyPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // The first page comes from SubjectManager's selected index. It is set after setViewPager,
        // so the strip follows this selection.
        viewPager.setCurrentItem(SubjectManager.getInstance().getSelectedSubjectIndex());
        tabStrip.setOnTabChangeListener(new PagerSlidingTabStrip.OnTabChangeListener() {
            @Override
            public void onTabChanged(int position, int secondPosition) {
                // When a valid secondPosition differs from the new position, printing is stopped
                // on the host and the refresh flag of that page is cleared. The host activity must
                // be a MainActivity, or the cast fails.
                if(secondPosition!=-1 && secondPosition!=position) {
                    ((MainActivity) activity).stopPrinting();
                    applyNeedRefreshAt(false, secondPosition);
                }
                currentPosition = position;
            }
        });
    }

    public boolean getNeedRefresh() {
        return needRefresh;
    }


    public void setNeedRefresh(boolean needRefresh2) {
        needRefresh = needRefresh2;
    }

    /**
     * size >= index + 1 keeps the index in bounds. The page's flag is cleared first, then it
     * either force-refreshes or runs a normal refresh.
     */
    public void refreshCurrentFragment(boolean needRefresh) {
        List<SubjectChineseFragment> fragments = pagerAdapter.getFragments();
        if (null != fragments && fragments.size() >= getCurrentTabIndex() + 1) {
            SubjectChineseFragment subjectFragment = fragments.get(getCurrentTabIndex());
            subjectFragment.setNeedRefresh(false);
            if (needRefresh) {
                subjectFragment.forceRefresh();// 强制刷新数据
            } else
                subjectFragment.refreshData();
        }
    }

    /**
     * Sets this fragment's flag and copies the same value onto the page at the tab strip's
     * position.
     */
    public void applyNeedRefresh(boolean need) {
        this.needRefresh = need;
        List<SubjectChineseFragment> fragments = pagerAdapter.getFragments();
        if (null != fragments && fragments.size() >= getCurrentTabIndex() + 1) {
            SubjectChineseFragment subjectFragment = fragments.get(getCurrentTabIndex());
            subjectFragment.setNeedRefresh(needRefresh);
        }
    }

    /**
     * Works like applyNeedRefresh but for the given position, which must also be zero or more.
     */
    public void applyNeedRefreshAt(boolean need, int position) {
        this.needRefresh = need;
        List<SubjectChineseFragment> fragments = pagerAdapter.getFragments();
        if (null != fragments && position >= 0 && fragments.size() >= position + 1) {
            SubjectChineseFragment subjectFragment = fragments.get(position);
            subjectFragment.setNeedRefresh(needRefresh);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When this fragment becomes visible again, the recorded page is told it is shown.
        if (!hidden) {
            refreshCurrentPage();
        }
    }

    public void refreshCurrentPage() {
        if(currentPosition >= 0) {
            List<SubjectChineseFragment> fragments = pagerAdapter.getFragments();
            if (null != fragments && fragments.size() >= currentPosition + 1) {
                SubjectChineseFragment subjectFragment = fragments.get(currentPosition);
                subjectFragment.onPageShown();
            }
        }
    }

    public boolean isCurrentFragmentReady() {
        if(currentPosition >= 0) {
            List<SubjectChineseFragment> fragments = pagerAdapter.getFragments();
            if (null != fragments && fragments.size() >= currentPosition + 1) {
                SubjectChineseFragment subjectFragment = fragments.get(currentPosition);
                return subjectFragment.isReady();
            }else {
                return false;
            }
        }else {
            return false;
        }
    }

    public void stopCurrentFragment() {
        if(currentPosition >= 0) {
            List<SubjectChineseFragment> fragments = pagerAdapter.getFragments();
            if (null != fragments && fragments.size() >= currentPosition + 1) {
                SubjectChineseFragment subjectFragment = fragments.get(currentPosition);
                subjectFragment.stop();
            }
        }
    }

    public boolean checkCurrentFragmentState(){
        if(currentPosition >= 0) {
            List<SubjectChineseFragment> fragments = pagerAdapter.getFragments();
            if (null != fragments && fragments.size() >= currentPosition + 1 && fragments.get(currentPosition).state == null) {
            }
        }
        return false;
    }

    public class MyPagerAdapter extends FragmentPagerAdapter {
        /**
         * An empty array when there are no subjects, so getCount returns 0 and no pages are built.
         */
        private String[] titles = null;  // 科目

        List<SubjectChineseFragment> fragments = new ArrayList<SubjectChineseFragment>();

        /**
         * Builds every page at construction. Page i gets index i and the i-th SubjectInfo, in the
         * order SubjectManager returns them.
         */
        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
            List<SubjectInfo> subjectInfos = SubjectManager.getInstance().getSubjects();
            List<SubjectInfo> others = new ArrayList<SubjectInfo>();
            if (null != subjectInfos && subjectInfos.size() > 0) {
                titles = new String[subjectInfos.size()];
                for (int i=0;i<subjectInfos.size();i++) {
                    SubjectInfo subjectInfo = subjectInfos.get(i);
                    titles[i] = subjectInfo.subjectName;
                    others.add(subjectInfo);
                }
            } else {
                titles = new String[0];
            }
            for (int i=0;i<titles.length;i++) {
                SubjectChineseFragment fragment = SubjectChineseFragment.newInstance(i);
                Bundle bundle = new Bundle();
                bundle.putSerializable("subjectInfo", others.get(i));
                fragment.setArguments(bundle);
                fragments.add(fragment);
            }
        }

        public List<SubjectChineseFragment> getFragments() {
            return fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public Fragment getItem(int pos) {
            // Returns the prebuilt instance. FragmentPagerAdapter asks for it only when its
            // manager has no fragment tagged for this position.
            return fragments.get(pos);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Keep the list in step with the instance the manager actually attaches.
            SubjectChineseFragment fragment = (SubjectChineseFragment) super.instantiateItem(container, position);
            // After a state restore the manager returns the restored fragment instead of the one
            // from getItem. Replacing the list entry lets the refresh, stop and ready methods
            // reach the page that is really attached.
            fragments.set(position, fragment);
            return fragment;
        }
    }
}
