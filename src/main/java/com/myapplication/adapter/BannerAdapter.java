/*
 * Pages of the home page's banner (MainPageFragment section 1): each banner's picture and title.
 */
package com.myapplication.adapter;

import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.TextBean;
import com.pridevio.cuotiben.R;
import com.pridevio.presenter.HallPresenter;

import java.util.ArrayList;
import java.util.List;

/**
 * A TextBean holds the title as label, the picture URL as subtitle and the link as link. A tap
 * opens the link the way the hall's banners do (HallPresenter.openLink). paused is set while the
 * home page is not shown; the banner row does not turn its pages then.
 */
public class BannerAdapter extends PagerAdapter {

	public boolean paused;

	private List<TextBean> banners = new ArrayList<TextBean>();

	public BannerAdapter(List<TextBean> banners) {
		setBanners(banners);
	}

	public void setBanners(List<TextBean> banners) {
		this.banners = banners != null ? banners : new ArrayList<TextBean>();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return banners.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		final TextBean banner = banners.get(position);
		View page = LayoutInflater.from(container.getContext()).inflate(R.layout.item_home_banner_page, container, false);
		ImageView image = (ImageView) page.findViewById(R.id.banner_image);
		((TextView) page.findViewById(R.id.banner_title)).setText(banner.getLabel());
		if (!TextUtils.isEmpty(banner.getSubtitle())) {
			ImageLoader.getInstance().displayImage(banner.getSubtitle(), image);
		}
		page.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HallPresenter.openLink(v.getContext(), banner.getLink());
			}
		});
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
