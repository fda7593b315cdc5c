/*
 * Shows the counts of milk, biscuits, chocolate and mystical boxes from the gift info cached in
 * SubjectManager, without any network request. If no gift info is stored, initViews returns after
 * setting up the title bar and the count views keep their layout text.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.common.GiftInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;

public class GiftBoxActivity extends BaseActivity {

	private TextView backButton;
	private TextView titleView;
	private TextView milkCountView;
	private TextView biscuitCountView;
	private TextView chocolateCountView;
	private TextView candyCountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_box);
		initViews();
	}

	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText(R.string.gift_box_title);
		GiftInfo giftInfo = SubjectManager.getInstance().getGiftInfo();
		// Returning here leaves the four count fields null; nothing else in this class reads them.
		if (giftInfo == null) {
			return;
		}
		milkCountView = (TextView) findViewById(R.id.milk_count);
		milkCountView.setText(giftInfo.milk+"");
		biscuitCountView = (TextView) findViewById(R.id.biscuit_count);
		biscuitCountView.setText(giftInfo.biscuit+"");
		chocolateCountView = (TextView) findViewById(R.id.chocolate_count);
		chocolateCountView.setText(giftInfo.chocolate+"");
		// The candy box view shows the mysticalBox count.
		candyCountView = (TextView) findViewById(R.id.candy_box_count);
		candyCountView.setText(giftInfo.mysticalBox+"");
	}

	@Override
	public void checkNetwork() {
		
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onResult(int resultCode, ApiRequest request) {
		
	}
}
