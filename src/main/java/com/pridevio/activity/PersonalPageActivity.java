/*
 * The profile page ("个人信息"): header picture, nickname, QR code, region and grade of the
 * logged-in user, each row opening its editor.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.DataManager;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.UserInfoTask;
import com.pridevio.utils.ImageCache;

/**
 * Nickname through ContentEditActivity (MODE_UPDATE_NICKNAME), the QR code through
 * QRCodeActivity, the region through RegionEditActivity (sent with UserInfoTask and stored), the
 * grade through SelectGradeActivity (UPDATE_TYPE_GRADE). On leaving it returns RESULT_OK with
 * "isUserInfoUpdate" true when anything was changed.
 */
public class PersonalPageActivity extends BaseActivity {

	/**
	 * Request codes for the three editors whose results onActivityResult handles. The QR code
	 * screen is started without asking for a result.
	 */
	private static final int REQUEST_NICKNAME = 1;
	private static final int REQUEST_REGION = 2;
	private static final int REQUEST_GRADE = 3;

	private ImageView headerView;
	private TextView nicknameView;
	private TextView regionView;
	private TextView gradeView;

	/**
	 * Set in checkNetwork before any other use. Both showUserInfo and onActivityResult read it, so
	 * checkNetwork has to run first, as onCreate arranges.
	 */
	private DataManager dataManager;
	private UserInfo userInfo;
	/**
	 * Becomes true once an editor returns RESULT_OK and is never cleared again. finish reports it
	 * to the caller.
	 */
	private boolean userInfoUpdated;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_page_activity);
		initViews();
		checkNetwork();
	}

	@Override
	public void initViews() {
		TextView titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.persion_info_title);
		findViewById(R.id.btn_back).setOnClickListener(this);
		headerView = (ImageView) findViewById(R.id.personal_header);
		nicknameView = (TextView) findViewById(R.id.personal_nickname);
		regionView = (TextView) findViewById(R.id.personal_region);
		gradeView = (TextView) findViewById(R.id.personal_grade);
		findViewById(R.id.nickname_container).setOnClickListener(this);
		findViewById(R.id.qrcode_container).setOnClickListener(this);
		findViewById(R.id.region_container).setOnClickListener(this);
		findViewById(R.id.grade_container).setOnClickListener(this);
	}

	@Override
	public void checkNetwork() {
		dataManager = ClientApplication.getInstance().getDataManager();
		showUserInfo();
	}

	/**
	 * Rereads the user from the data manager on every call, so a change an editor has already
	 * stored shows up. With no stored user, userInfo becomes null, the rows keep their previous
	 * text and the editor rows ignore taps.
	 */
	private void showUserInfo() {
		userInfo = dataManager.getUserInfo(this);
		if (userInfo == null) {
			return;
		}
		nicknameView.setText(userInfo.pupilUsername);
		regionView.setText(userInfo.region);
		gradeView.setText(userInfo.grade);
		// The header picture is loaded only when a key is stored. Its URL is the download prefix
		// followed by the cache file name derived from that key.
		if (!TextUtils.isEmpty(userInfo.pupilHeaderPic)) {
			ImageLoader.getInstance().displayImage(
					ServerConfig.downloadUrlPrefix + ImageCache.getFileName(userInfo.pupilHeaderPic), headerView);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.nickname_container: {
			// The nickname editor is given the current nickname as its starting text, so without a
			// user the tap does nothing.
			if (userInfo == null) {
				break;
			}
			Intent intent = new Intent(this, ContentEditActivity.class);
			intent.putExtra(ContentEditActivity.UPDATE_USER_INFO_EXTRA, ContentEditActivity.MODE_UPDATE_NICKNAME);
			intent.putExtra("title", getString(R.string.nick_name));
			intent.putExtra("tips", getString(R.string.nickname_tips));
			intent.putExtra("editContent", userInfo.pupilUsername);
			startActivityForResult(intent, REQUEST_NICKNAME);
			break;
		}
		case R.id.qrcode_container:
			startActivity(new Intent(this, QRCodeActivity.class));
			break;
		case R.id.region_container: {
			if (userInfo == null) {
				break;
			}
			Intent intent = new Intent(this, RegionEditActivity.class);
			intent.putExtra("title", getString(R.string.pupil_region));
			startActivityForResult(intent, REQUEST_REGION);
			break;
		}
		case R.id.grade_container: {
			if (userInfo == null) {
				break;
			}
			Intent intent = new Intent(this, SelectGradeActivity.class);
			intent.putExtra(SelectGradeActivity.EXTRA_UPDATE_TYPE, SelectGradeActivity.UPDATE_TYPE_GRADE);
			startActivityForResult(intent, REQUEST_GRADE);
			break;
		}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of an editor, leaves the rows and the updated flag
		// as they were.
		if (resultCode != RESULT_OK) {
			return;
		}
		// Only the region editor returns its value as data. The value is put into the user, stored
		// locally and sent to the server with UserInfoTask. An empty region returns early, before
		// the flag is set.
		if (requestCode == REQUEST_REGION && data != null && userInfo != null) {
			String region = data.getStringExtra("user_region");
			if (TextUtils.isEmpty(region)) {
				return;
			}
			userInfo.region = region;
			dataManager.saveUserInfo(this, userInfo, false);
			dispatchRequest(new UserInfoTask(this, userInfo), this);
		}
		// The nickname and grade editors have stored the user already.
		userInfoUpdated = true;
		// Reloads the rows from storage so that changes stored by the editors appear.
		showUserInfo();
	}

	@Override
	public void finish() {
		// Every way out, including the back button, ends with RESULT_OK. The caller tells whether
		// anything changed by the flag, e.g. false when every editor was cancelled.
		Intent data = new Intent();
		data.putExtra("isUserInfoUpdate", userInfoUpdated);
		setResult(RESULT_OK, data);
		super.finish();
	}

	@Override
	public void onResult(int event, ApiRequest request) {
	}
}
