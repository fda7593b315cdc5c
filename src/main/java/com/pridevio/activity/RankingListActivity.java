/*
 * Shows two ranking lists in one container, switched by a radio group. The checked button picks
 * which of two RankingDataFragment instances is visible. Each fragment is created lazily on first
 * selection with a ranking_type argument (1 or 2). After that it is only hidden and shown, so each
 * keeps its state. Back navigation, from the title-bar button or the system key, first lets the
 * class fragment undo its own view before the activity finishes.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.pridevio.cuotiben.R;
import com.pridevio.fragment.RankingDataFragment;
import com.pridevio.request.ApiRequest;

public class RankingListActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	private TextView backButton;
	private TextView titleView;
	private RadioGroup rankingGroup;
	/**
	 * Stays null until the class ranking button is first checked; both back handlers test it
	 * before casting.
	 */
	private Fragment classFragment;
	private Fragment wholeCountryFragment;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ranking_list);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			// When the class list is visible and switchToClassAdapter returns true, the press is
			// consumed: item clicks are re-enabled and the activity stays open. In every other
			// case it finishes.
			if (classFragment != null && classFragment.isVisible()) {
				if (((RankingDataFragment) classFragment).switchToClassAdapter()) {
					((RankingDataFragment) classFragment).enableItemClick();
					break;
				}
			}
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int action, ApiRequest request) {
	}

	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("排行榜");
		
		rankingGroup = (RadioGroup) findViewById(R.id.rg_ranking);
		rankingGroup.setOnCheckedChangeListener(this);
		// Shows whatever button the layout checks at start. If none is checked the id is -1, which
		// matches no case, so no fragment appears until the user picks one.
		int checkId = rankingGroup.getCheckedRadioButtonId();
		showRankingFragment(checkId);
	}

	@Override
	public void checkNetwork() {
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		showRankingFragment(checkedId);
	}
	
	private void showRankingFragment(int checkId) {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction tr = fm.beginTransaction();
		// Hiding both first means only the fragment chosen below ends up visible.
		hideFragments(tr);
		switch (checkId) {
		case R.id.rb_whole_country_ranking:
			// The first selection adds a new fragment with ranking_type 1; later selections just
			// show the existing instance.
			if (wholeCountryFragment == null) {
				wholeCountryFragment = new RankingDataFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("ranking_type", 1);
				wholeCountryFragment.setArguments(bundle);
				tr.add(R.id.ll_ranking, wholeCountryFragment);
			} else {
				tr.show(wholeCountryFragment);
			}
			tr.commit();
			break;
		case R.id.rb_class_ranking:
			if (classFragment == null) {
				classFragment = new RankingDataFragment();
				Bundle bundle = new Bundle();
				bundle.putInt("ranking_type", 2);
				classFragment.setArguments(bundle);
				tr.add(R.id.ll_ranking, classFragment);
			} else {
				tr.show(classFragment);
			}
			tr.commit();
			break;
		default:
			break;
		}
	}
	
	private void hideFragments(FragmentTransaction tr) {
		if (wholeCountryFragment != null) {
			tr.hide(wholeCountryFragment);
		}
		if (classFragment != null) {
			tr.hide(classFragment);
		}
	}

	/**
	 * Applies the same rule as the back button in onClick, but for the system back key.
	 */
	@Override
	public void onBackPressed() {
		if (classFragment != null && classFragment.isVisible()) {
			if (((RankingDataFragment) classFragment).switchToClassAdapter()) {
				((RankingDataFragment) classFragment).enableItemClick();
			} else {
				finish();
			}
		} else {
			finish();
		}
	}
}
