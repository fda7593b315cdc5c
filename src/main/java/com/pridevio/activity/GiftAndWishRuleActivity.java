/*
 * Shows a gallery of gift images with each gift's name, how-to-get text and rule text below it.
 * initViews loads three string arrays from resources and fills the text views from index 0, then
 * the gallery's selection listener switches all three texts to the selected position. All three
 * arrays are indexed by the same gallery position, so each needs at least as many entries as the
 * adapter has items.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.pridevio.adapter.GiftImageAdapter;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.view.ThemeGallery;

/**奖品和愿望的规则说明
 */
public class GiftAndWishRuleActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TextView backButton;
	private TextView titleView;
	private ThemeGallery themeGallery;
	private GiftImageAdapter imageAdapter;
	private TextView giftNameView;
	private TextView howToGetView;
	private TextView ruleView;
	private String[] giftNames = null;
	private String[] howToGetTexts = null;
	private String[] getMethodTexts = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_wish_rule_activity);
		
		initViews();
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.gift_wish_rule);
		titleView.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);

		giftNames = getResources().getStringArray(R.array.gift_name);
		howToGetTexts = getResources().getStringArray(R.array.how_to_get);
		getMethodTexts = getResources().getStringArray(R.array.get_gift_method);
		ruleView = (TextView) findViewById(R.id.gift_rule);
		giftNameView = (TextView) findViewById(R.id.gift_name);
		howToGetView = (TextView) findViewById(R.id.how_to_get);
		themeGallery = (ThemeGallery) findViewById(R.id.theme_gallery);
		imageAdapter = new GiftImageAdapter(this);
		themeGallery.setAdapter(imageAdapter);
		themeGallery.setSpacing(64);
		themeGallery.setOnItemClickListener(this);
		// Index 0 is shown explicitly here because the texts are set before the selection listener
		// is attached.
		themeGallery.setSelection(0);
		giftNameView.setText(giftNames[0]);
		howToGetView.setText(howToGetTexts[0]);
		ruleView.setText(getMethodTexts[0]);
		themeGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Each selection replaces all three texts from the same index, so the arrays must
				// stay in the same order as the gallery's items.
				giftNameView.setText(giftNames[position]);
				howToGetView.setText(howToGetTexts[position]);
				ruleView.setText(getMethodTexts[position]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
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

	/**
	 * Taps do nothing; the texts change only through selection.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

	@Override
	public void onResult(int resultCode, ApiRequest request) {
		
	}

}
