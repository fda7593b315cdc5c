/*
 * Shows the stored gift counts at once, then asks the server for fresh ones and redraws when the
 * reply arrives. showGiftInfo reads the cached GiftInfo from SubjectManager each time it runs, so
 * its second call shows whatever is cached when the response comes back. The request is sent only
 * when a cached GiftInfo exists, because its pupilUsername is the request's argument.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pridevio.common.GiftInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.GiftRequest;

/**奖品间
 */
public class GiftRoomActivity extends BaseActivity {

	private TextView backButton;
	private TextView titleView;
	private TextView milkCountView;
	private TextView juiceCountView;
	private TextView biscuitCountView;
	private TextView chocolateCountView;
	private TextView mysticalCountView;
	/**
	 * The stored counts, read in initViews and again when the server's counts arrive (115).
	 */
	private GiftInfo giftInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_room_activity);
		
		initViews();
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.gift_room);
		titleView.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		milkCountView = (TextView) findViewById(R.id.milk_count);
		juiceCountView = (TextView) findViewById(R.id.juice_count);
		biscuitCountView = (TextView) findViewById(R.id.biscuit_gift_count);
		chocolateCountView = (TextView) findViewById(R.id.chocolate_count);
		mysticalCountView = (TextView) findViewById(R.id.mystical_gift_count);
		// Has to run after the count views are found, since it writes into them and sets giftInfo,
		// which the request below depends on.
		showGiftInfo();
		// 向服务器取最新的奖品数
		if (giftInfo != null) {
			dispatchRequest(new GiftRequest(giftInfo.pupilUsername, 0), this);
		}
	}

	private void showGiftInfo() {
		giftInfo = SubjectManager.getInstance().getGiftInfo();
		if (giftInfo != null) {
			milkCountView.setText(giftInfo.milk + "");
			juiceCountView.setText(giftInfo.juice + "");
			biscuitCountView.setText(giftInfo.biscuit + "");
			chocolateCountView.setText(giftInfo.chocolate + "");
			mysticalCountView.setText(giftInfo.mysticalBox + "");
		}
	}

	@Override
	public void checkNetwork() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:// 返回
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int resultCode, ApiRequest request) {
		// Any other result code, failures included, leaves the first display in place.
		if (resultCode == 115) {
			showGiftInfo();
		}
	}

}
