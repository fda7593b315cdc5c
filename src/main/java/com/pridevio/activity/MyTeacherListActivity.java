/*
 * Lists the current user's teachers in a shared contacts fragment. onCreate calls initViews, which
 * finds the fragment, and then checkNetwork, which requests the teacher list. onResult stores the
 * list in teacherList and posts the result code to the handler. The handler converts each UserInfo
 * into a contact item and passes the built list to the fragment. If initViews did not find the
 * fragment, the list is never shown.
 */
package com.pridevio.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.uikit.contact.CommonContactsFragment;
import com.uikit.contact.core.item.ContactItem;
import com.uikit.contact.core.item.TextItem;
import com.uikit.contact.core.model.ContactDataList;
import com.uikit.contact.core.model.ContactGroupStrategy;
import com.uikit.contact.core.util.ContactHelper;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AddFriendRequest;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.FriendListRequest;
import com.pridevio.view.CustomAlertDialog;

import java.util.List;

public class MyTeacherListActivity extends BaseActivity {
	private TextView titleText;
	private TextView backButton;
	private CommonContactsFragment contactsFragment;
	private UserInfo currentUser;
	private List<UserInfo> teacherList;
	
	/**
	 * Returns null for a null list, and the handler then shows nothing. Each teacher becomes a
	 * contact of type 1 that keeps its original UserInfo, and an empty TextItem is appended as the
	 * last row.
	 */
	private ContactDataList buildContactList(List<UserInfo> teacherList) {
		if (teacherList == null) {
			return null;
		}
		ContactDataList contacts = new ContactDataList(new EmptyHeaderItem());
		for (int i = 0; i < teacherList.size(); i++) {
			UserInfo userInfo = teacherList.get(i);
			TeacherUserInfo friendUserInfo = new TeacherUserInfo(userInfo);
			ContactItem contactItem = new ContactItem(ContactHelper.makeContact(friendUserInfo),
					1);
			contactItem.userInfo = userInfo;
			contacts.add(contactItem);
		}
		TextItem footerItem = new TextItem("");
		contacts.add(footerItem);
		return contacts;
	}

	/**
	 * Registers a single group under "?" with order -1 and an empty title, and sets the default
	 * order to 0.
	 */
	private static final class EmptyHeaderItem extends ContactGroupStrategy {
		public EmptyHeaderItem() {
			add("?", -1, "");
			setDefaultOrder(0);
		}
	}

	/**
	 * Adapts the app's UserInfo to the contact library's user-info interface, so ContactHelper can
	 * build a contact from it.
	 */
	class TeacherUserInfo implements UserInfoProvider.UserInfo {
		UserInfo userInfo;

		public TeacherUserInfo(UserInfo userInfo) {
			this.userInfo = userInfo;
		}

		@Override
		public String getAccount() {
			return userInfo.account;
		}

		@Override
		public String getName() {
			// Falls back to the user name when the real name is null or empty.
			return TextUtils.isEmpty(userInfo.pupilRealName) ? userInfo.pupilUsername : userInfo.pupilRealName;
		}

		@Override
		public String getAvatar() {
			return userInfo.pupilHeaderPic;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_teacher_list);
		initViews();
		checkNetwork();
	}

	@Override
	public void initViews() {
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("我的老师");
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		Fragment fragment = this.getSupportFragmentManager().findFragmentById(R.id.common_contract_fragment);
		if (fragment instanceof CommonContactsFragment) {
			contactsFragment = (CommonContactsFragment) fragment;
		}
	}

	@Override
	public void checkNetwork() {
		// The user is reloaded on each call. With no user, no request is made and the list stays
		// empty.
		currentUser = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		if (currentUser != null) {
			dispatchRequest(new FriendListRequest(currentUser.pupilId, "student", FriendListRequest.TYPE_TEACHERS), this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int resultCode, ApiRequest request) {
		switch (resultCode) {
		case 233:
			// Code 233 delivers the list. Codes 234, 344 and 345 are also forwarded, but only 345
			// gets a reaction in the handler.
			teacherList = ((FriendListRequest) request).getFriends();
			handler.sendEmptyMessage(233);
			break;
		case 234:
			handler.sendEmptyMessage(234);
			break;
		case 344:
			handler.sendEmptyMessage(344);
			break;
		case 345:
			handler.sendEmptyMessage(345);
			break;
		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 233:
				ContactDataList contacts = buildContactList(teacherList);
				if (contacts != null) {
					if (contactsFragment != null) {
						// The list is built before it is handed to the fragment.
						contacts.build();
						contactsFragment.showContacts(contacts);
					}
				}
				break;
			case 345:
				Toast.makeText(MyTeacherListActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	private void showUnbindDialog(final int toPupilId) {
		new CustomAlertDialog.AlertBuilder(this).setTitle("提示")
				.setMessage(" 确定要解除与此好友的绑定吗?")
				.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming sends an AddFriendRequest from the current user to toPupilId
						// with the role "student". Cancelling does nothing.
						AddFriendRequest request = new AddFriendRequest(currentUser.pupilId, toPupilId, "student");
						dispatchRequest(request, MyTeacherListActivity.this);
					}
				})
				.setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {}
				}).build().show();
	}
}
