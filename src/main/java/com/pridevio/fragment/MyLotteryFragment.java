/*
 * The main screen's "me" tab (mylottery): GiftFragment's profile and entries.
 */
package com.pridevio.fragment;

import android.view.View;

import com.pridevio.activity.ClientApplication;

/**
 * Every entry needs an account, so a guest's tap asks for a login instead.
 */
public class MyLotteryFragment extends GiftFragment {

	@Override
	public void onClick(View v) {
		if (ClientApplication.getInstance().getDataManager().getUserInfo(getActivity()) == null) {
			((MainActivity) getActivity()).showLoginPrompt();
		} else {
			super.onClick(v);
		}
	}
}
