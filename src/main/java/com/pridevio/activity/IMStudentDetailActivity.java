/*
 * A pupil contact's page, opened with the contact's IM account: who it is, a chat with them, a
 * friend request to them, or (opened for a result from the friend request list) accepting their
 * request.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.common.UserInfo2ImInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AddFriendRequest;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.ContactInfoRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;
import com.uikit.session.activity.P2PMessageActivity;

/**
 * The contact is looked up with ContactInfoRequest on its account. Started for a result, the page
 * offers to accept the contact's friend request and returns RESULT_OK with "status" (PASS) and
 * "account" once accepted.
 */
public class IMStudentDetailActivity extends BaseActivity {

	public static final String EXTRA_ACCOUNT = "account";
	public static final String EXTRA_STATUS = "status";
	/** Set by the start methods that wait for a result. */
	static final String EXTRA_FOR_RESULT = "forResult";

	protected String account;
	protected UserInfo currentUser;
	/** Id of the contact (pupil or teacher id), -1 until found. */
	protected int contactId = -1;

	protected ImageView headerImage;
	protected TextView nameText;
	protected TextView infoText;
	private TextView agreeButton;
	private TextView addButton;
	private DisplayImageOptions avatarOptions;

	public static void start(Context context, String account) {
		start(context, IMStudentDetailActivity.class, account);
	}

	public static void start(Activity activity, String account, int requestCode) {
		start(activity, IMStudentDetailActivity.class, account, requestCode);
	}

	/** Opens the page for the account (a pupil's page or a teacher's). */
	static void start(Context context, Class<? extends IMStudentDetailActivity> page, String account) {
		Intent intent = new Intent(context, page);
		intent.putExtra(EXTRA_ACCOUNT, account);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Opens the page for the account, waiting for its result. */
	static void start(Activity activity, Class<? extends IMStudentDetailActivity> page, String account,
			int requestCode) {
		Intent intent = new Intent(activity, page);
		intent.putExtra(EXTRA_ACCOUNT, account);
		intent.putExtra(EXTRA_FOR_RESULT, true);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_im_contact_detail);
		account = getIntent().getStringExtra(EXTRA_ACCOUNT);
		initViews();
		checkNetwork();
	}

	@Override
	public void initViews() {
		CommonUtils.initTitleBar(this, this, "详细资料", 0);
		headerImage = (ImageView) findViewById(R.id.iv_header_icon);
		nameText = (TextView) findViewById(R.id.tv_name);
		((TextView) findViewById(R.id.tv_account)).setText(account);
		infoText = (TextView) findViewById(R.id.tv_info);
		findViewById(R.id.btn_send_message).setOnClickListener(this);
		addButton = (TextView) findViewById(R.id.btn_add_friend);
		addButton.setOnClickListener(this);
		agreeButton = (TextView) findViewById(R.id.btn_agree);
		agreeButton.setOnClickListener(this);
		// Accepting is offered only to the friend request list, which waits for the result.
		boolean forResult = getIntent().getBooleanExtra(EXTRA_FOR_RESULT, false);
		agreeButton.setVisibility(forResult ? View.VISIBLE : View.GONE);
		addButton.setVisibility(forResult ? View.GONE : View.VISIBLE);
		avatarOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
				.showImageOnFail(R.drawable.studentself_simple).build();
	}

	@Override
	public void checkNetwork() {
		currentUser = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		if (!TextUtils.isEmpty(account)) {
			dispatchRequest(new ContactInfoRequest(account), this);
		}
	}

	/** "student" here; the friend type sent with a request to this contact. */
	protected String contactType() {
		return "student";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_send_message:
			if (!TextUtils.isEmpty(account)) {
				P2PMessageActivity.start(this, account);
			}
			break;
		case R.id.btn_add_friend:
		case R.id.btn_agree:
			if (currentUser == null || contactId <= 0) {
				Toast.makeText(this, "未找到用户信息", Toast.LENGTH_SHORT).show();
				break;
			}
			AddFriendRequest request = new AddFriendRequest(currentUser.pupilId, contactId, contactType(), "add friend");
			if (v.getId() == R.id.btn_agree) {
				request.setType(3);
			}
			showProgress(true);
			dispatchRequest(request, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int code, ApiRequest request) {
		switch (code) {
		case 362:
			UserInfo contact = ((ContactInfoRequest) request).getUserInfo();
			contactId = contact.pupilId;
			showContact(contact);
			break;
		case 363:
			showNotFound();
			break;
		case 342:
			showProgress(false);
			showToast("请求已发出");
			break;
		case 352:
			showProgress(false);
			Intent data = new Intent();
			data.putExtra(EXTRA_STATUS, "PASS");
			data.putExtra(EXTRA_ACCOUNT, account);
			setResult(RESULT_OK, data);
			finish();
			break;
		case 343:
		case 353:
			showProgress(false);
			showToast("添加失败");
			break;
		default:
			break;
		}
	}

	/** Shows the contact found for this page's account. */
	protected void showContact(UserInfo contact) {
		nameText.setText(new UserInfo2ImInfo(contact).getName());
		infoText.setText(joinNonEmpty(contact.school, contact.grade));
		if (!TextUtils.isEmpty(contact.pupilHeaderPic)) {
			ImageLoader.getInstance().displayImage(
					ServerConfig.downloadUrlPrefix + ImageCache.getFileName(contact.pupilHeaderPic), headerImage, avatarOptions);
		}
	}

	protected void showNotFound() {
		showToast("未找到用户信息");
	}

	protected static String joinNonEmpty(String... parts) {
		StringBuilder text = new StringBuilder();
		for (String part : parts) {
			if (!TextUtils.isEmpty(part)) {
				text.append(text.length() > 0 ? "  " : "").append(part);
			}
		}
		return text.toString();
	}
}
