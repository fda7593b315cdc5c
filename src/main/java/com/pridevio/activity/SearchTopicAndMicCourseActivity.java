/*
 * Search entry screen: the user types a keyword and presses confirm, and search() opens
 * SearchContentByKnowledgeActivity with the keyword in the "keyword" extra. No request is sent
 * from here. The back button and the back key both call toggleKeyboard(false) before leaving.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.request.ApiRequest;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;

/**
 * 搜索页面
 */
public class SearchTopicAndMicCourseActivity extends BaseActivity {
	private TextView backButton;
	private TextView titleView;
	private TextView confirmButton; // 确定
	private EditText keywordInput; // 输入的关键字
	private String keyword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_topic_mic_course);
		Logger.debug("SearchTopicAndMicCourseActivity--getCurrentFocus="
				+ getCurrentFocus());
		initViews();
		checkNetwork();
	}

	@Override
	public void initViews() {
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("搜索");
		confirmButton = (TextView) findViewById(R.id.btn_common);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
		confirmButton.setText("确定");
		keywordInput = (EditText) findViewById(R.id.et_input_remark);
	}

	/**
	 * Nothing is requested when this screen opens. The search runs in the activity started from
	 * search, so onResult has nothing to handle.
	 */
	@Override
	public void checkNetwork() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back: // 返回
			toggleKeyboard(false);
			finish();
			break;

		case R.id.btn_common: // 确定搜索
			search();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		toggleKeyboard(false);
		super.onBackPressed();
	}

	private void search() {
		String keyword = keywordInput.getText().toString();
		// The keyword is not trimmed, so a string of spaces passes this check and is sent as the
		// keyword.
		if (TextUtils.isEmpty(keyword)) {
			Toast.makeText(SearchTopicAndMicCourseActivity.this, "请输入查询的关键字",
					Toast.LENGTH_SHORT).show();
		} else if (!NetworkUtils.isNetworkAvailable(this)) {
			Toast.makeText(this, this.getResources().getString(R.string.dlConnectError),
					Toast.LENGTH_SHORT).show();
		} else {
			Intent intent = new Intent(this,SearchContentByKnowledgeActivity.class);
			// This screen is not finished here, so going back from the results returns to it with
			// the keyword still typed.
			intent.putExtra("keyword", keyword);
			startActivity(intent);
		}
	}

	@Override
	public void onResult(int action, ApiRequest request) {

	}

}
