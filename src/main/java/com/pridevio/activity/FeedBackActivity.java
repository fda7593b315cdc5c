/*
 * 意见反馈: a feedback type, the text and a way to reach the user, sent to the server.
 */
package com.pridevio.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pridevio.common.UserFeedBackInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.SendFeedbackTask;
import com.pridevio.view.CheckListSelectView;

/**
 * The type is picked in a CheckListSelectView; 提交 needs a type and some text and sends
 * SendFeedbackTask. 153 thanks the user and closes the screen, 154 says it failed.
 */
public class FeedBackActivity extends BaseActivity {

	/**
	 * Gives the chosen feedback type, which is null until one is picked.
	 */
	private CheckListSelectView typeView;
	private EditText contentInput;
	private EditText contactInput;
	/**
	 * Set when a request goes out and cleared in onResult on 153 or 154, so repeated taps on
	 * submit send only one request at a time.
	 */
	private boolean sending;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		initViews();
	}

	@Override
	public void initViews() {
		((TextView) findViewById(R.id.txt_title)).setText(R.string.feedback_title);
		typeView = new CheckListSelectView(this);
		((LinearLayout) findViewById(R.id.feedback_type_container)).addView(typeView);
		contentInput = (EditText) findViewById(R.id.feedback_content);
		contactInput = (EditText) findViewById(R.id.feedback_contact);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.feedback_submit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.feedback_submit:
			submit();
			break;
		default:
			break;
		}
	}

	private void submit() {
		// The type is checked before the trimmed content. The contact field is optional and is
		// sent trimmed, even when empty.
		String type = typeView.getSelectedType();
		String content = contentInput.getText().toString().trim();
		if (type == null) {
			showToast("请选择反馈类型");
		} else if (TextUtils.isEmpty(content)) {
			showToast("请输入反馈内容");
		} else if (!sending) {
			UserInfo user = app.getDataManager().getUserInfo(this);
			UserFeedBackInfo info = new UserFeedBackInfo();
			// Without a stored user the feedback is sent with id 0.
			info.setId(user != null ? user.pupilId : 0);
			info.setFeedbackType(type);
			info.setFeedbackContent(content);
			info.setUserContactWay(contactInput.getText().toString().trim());
			sending = true;
			showProgress(true);
			dispatchRequest(new SendFeedbackTask(info), this);
		}
	}

	@Override
	public void onResult(int status, ApiRequest request) {
		// Other statuses are ignored and leave both sending and the progress indicator as they
		// are.
		if (status != 153 && status != 154) {
			return;
		}
		sending = false;
		showProgress(false);
		if (status == 153) {
			showToast("感谢您的反馈");
			finish();
		} else {
			// The screen stays open with the text kept, so the user can submit again.
			showToast("反馈失败，请稍后重试");
		}
	}

	@Override
	public void checkNetwork() {
	}
}
