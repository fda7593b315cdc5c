/*
 * Builds the home screen: a title bar, an auto-scrolling banner carousel and two buttons that open
 * the news list with different title and type extras. onCreate creates the URL list and presenter,
 * then finds views, attaches the adapter to that list, and sends a BannerRequest that is given
 * messageHandler. Replies reach HallMessageHandler, which toggles the progress bar, shows error
 * text as a toast, or copies banner image URLs into the shared list and refreshes the pager.
 * Banner taps go back through onPageClick to the presenter together with the current banners list.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.pridevio.activity.news.NewsListActivity;
import com.pridevio.cuotiben.R;
import com.pridevio.model.response.BannerResponse;
import com.pridevio.presenter.HallPresenter;
import com.pridevio.request.BannerRequest;
import com.pridevio.utils.common.ActivityUtils;
import com.pridevio.utils.common.ToastUtils;
import com.pridevio.view.CommonTitleLayout;
import com.pridevio.view.banner.BannerIndicatorView;
import com.pridevio.view.banner.BannerPagerAdapter;
import com.pridevio.view.banner.BannerViewPager;

import java.util.ArrayList;
import java.util.List;

public class HallActivity extends BasicActivity implements BannerPagerAdapter.OnPageClickListener
{
    CommonTitleLayout titleLayout;
    BannerViewPager bannerPager;
    BannerIndicatorView bannerIndicator;
    private HallPresenter hallPresenter;
    private BannerPagerAdapter bannerAdapter;
    /**
     * Null until the first banner reply arrives; updateBanners uses that null to tell the first
     * load from later refreshes, and onPageClick passes it on as is.
     */
    private List<BannerResponse.Banner> banners;
    /**
     * Created once in initData and shared with bannerAdapter; it holds one image URL per entry of
     * banners, in the same order.
     */
    private ArrayList<String> bannerImageUrls;

    /**
     * Built with this activity during field initialization, so it exists before loadBanners passes
     * it to the request.
     */
    private HallMessageHandler messageHandler = new HallMessageHandler(this);

    @Override
    protected void onCreate(Bundle bundle)
    {
        super.onCreate(bundle);
        setContentView(R.layout.activity_hall);
        // Must run before initViews: setupBanner hands bannerImageUrls to the adapter, so the list
        // has to exist by then.
        initData();
        initViews();
    }

    @Override
    public void initData()
    {
        bannerImageUrls = new ArrayList<String>();
        hallPresenter = new HallPresenter(this);
    }

    private void initViews()
    {
        titleLayout = (CommonTitleLayout)findViewById(R.id.rl_title);
        bannerPager = (BannerViewPager)findViewById(R.id.banner_pager);
        bannerIndicator = (BannerIndicatorView)findViewById(R.id.banner_indicator);
        findViewById(R.id.interest_news).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openInterestNews();
            }
        });
        findViewById(R.id.study_tips_news).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                openStudyTipsNews();
            }
        });
        setupTitle();
        setupBanner();
        initAnalytics();
        // Runs last, after the adapter, pager and indicator exist, because handling a reply
        // touches bannerAdapter, bannerPager and bannerIndicator.
        loadBanners();
    }

    private static class HallMessageHandler extends WeakActivityHandler<HallActivity>
    {
        public HallMessageHandler(HallActivity client)
        {
            super(client);
        }

        @Override
        protected void handleActivityMessage(HallActivity client, Message msg)
        {
            // Message codes: 50 shows the progress bar, 51 hides it, 100 carries a BannerResponse
            // in obj, 101 carries a String error shown as a toast; any other code is ignored.
            switch (msg.what)
            {
                case 50 :
                    client.getProgressBar().setVisibility(View.VISIBLE);
                    break;
                case 51 :
                    client.getProgressBar().setVisibility(View.GONE);
                    break;
                case 100 :
                    BannerResponse response = (BannerResponse)msg.obj;
                    updateBanners(client, response.getBanners());
                    break;
                case 101 :
                    String errorMessage = (String)msg.obj;
                    ToastUtils.show(errorMessage);
                    break;
                default:
                    break;
            }
        }

        /**
         * Pager setup and making the banner views visible happen only when banners is still null.
         * Later updates only replace banners, refill bannerImageUrls (the pictures' URLs) and redraw
         * the pager. bannerImageUrls is cleared and refilled in place, never reassigned, so the
         * adapter keeps the list it got in setupBanner.
         */
        private void updateBanners(HallActivity client, List<BannerResponse.Banner> results)
        {
            if (client.banners != null)
            {
                client.banners = results;
                if (client.banners != null)
                {
                    client.bannerImageUrls.clear();
                    for (BannerResponse.Banner result : client.banners)
                    {
                        client.bannerImageUrls.add(result.image);
                    }
                    client.bannerAdapter.notifyDataSetChanged();
                }
            }
            else
            {
                client.banners = results;
                if (client.banners != null)
                {
                    client.bannerImageUrls.clear();
                    for (BannerResponse.Banner result : client.banners)
                    {
                        client.bannerImageUrls.add(result.image);
                    }
                    // Requiring at least one URL keeps the modulo in setCurrentItem from dividing
                    // by zero; with 3 URLs it picks item 1073741823 (remainder 0), with 4 it picks
                    // 1073741820 (remainder 3), a multiple of the URL count either way.
                    if (client.banners.size() > 0)
                    {
                        client.bannerAdapter.notifyDataSetChanged();
                        client.bannerPager.startAutoScroll();
                        // start in the middle of the endless page range, aligned to the first banner
                        client.bannerPager.setCurrentItem(1073741823 - 1073741823
                            % client.bannerImageUrls.size());
                        client.bannerAdapter.notifyDataSetChanged();
                        // The indicator is bound only once the pager has an adapter with data and
                        // a current item set.
                        client.bannerIndicator.setViewPager(client.bannerPager);
                        client.bannerPager.setVisibility(View.VISIBLE);
                        client.bannerIndicator.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void setupTitle()
    {
        titleLayout.setTitle("错题会");
        titleLayout.hideBackButton();
    }

    private void initAnalytics()
    {
        MobclickAgent.updateOnlineConfig(this);
        // Turns off the analytics library's automatic activity duration tracking.
        MobclickAgent.openActivityDurationTrack(false);
    }

    private void setupBanner()
    {
        bannerAdapter = new BannerPagerAdapter(this, bannerImageUrls);
        bannerPager.setAdapter(bannerAdapter);
        bannerAdapter.setOnPageClickListener(this);
    }

    private void loadBanners()
    {
        new BannerRequest(this, messageHandler).send();
    }

    /**
     * Both news buttons open NewsListActivity with a "title" string and an int "type"; this one
     * sends type 1, openStudyTipsNews sends type 2.
     */
    public void openInterestNews()
    {
        Bundle bundle = new Bundle();
        bundle.putString("title", "兴趣部落");
        bundle.putInt("type", 1);
        ActivityUtils.startActivity(this, NewsListActivity.class, bundle);
    }

    public void openStudyTipsNews()
    {
        Bundle bundle = new Bundle();
        bundle.putString("title", "学神攻略");
        bundle.putInt("type", 2);
        ActivityUtils.startActivity(this, NewsListActivity.class, bundle);
    }

    @Override
    public void onPageClick(int index)
    {
        // index is forwarded unchanged together with banners, which is still null if no banner
        // reply has arrived.
        hallPresenter.onBannerClick(banners, index);
    }
}
