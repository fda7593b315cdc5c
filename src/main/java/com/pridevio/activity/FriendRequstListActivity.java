/*
 * Shows the signed-in student's friend requests and lets the user accept, inspect or delete them.
 * checkNetwork loads the list through dispatchRequest. onResult gets each response code, sorts and
 * filters a loaded list, then posts the same code to the Handler, which updates the adapter, the
 * empty view and the progress indicator on the UI thread. Add and delete actions record their
 * target in pendingRequest or deletingMessageId before dispatching, and the matching handler case
 * reads that field and clears it. Detail screens opened by an item click report a new status
 * through onActivityResult, which edits the matching item in place.
 */
package com.pridevio.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.uikit.reminder.ReminderManager;
import com.pridevio.adapter.FriendRequstAdapter;
import com.pridevio.common.FriendRequstInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.AddFriendRequest;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.DeleteFriendRequest;
import com.pridevio.request.FriendRequestListRequest;
import com.pridevio.view.CustomAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 好友申请列表 显示所有好友请求信息
 */
public class FriendRequstListActivity extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private TextView backButton;
	private TextView titleView;
	private ListView listView;
	private FriendRequstAdapter adapter;
	private View emptyView;
	private UserInfo currentUser;
	private List<FriendRequstInfo> requestList;
	/**
	 * User ids whose PENDING request sortAndFilter has already kept; ids are only ever added, so
	 * they stay recorded across repeated loads for the life of the activity.
	 */
	private Set<Integer> handledUserIds = new HashSet<Integer>();
	
	/**
	 * Request code passed to both detail screens and checked in onActivityResult.
	 */
	private static final int REQUEST_AGREE_REJECT=1;
	
	/**
	 * messageId of the record being deleted; set by the dialog's OK button, read by
	 * DELETE_REQUEST_OK and reset to -1 after either delete response, so a value above 0 means a
	 * delete is waiting for its reply.
	 */
	private int deletingMessageId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friend_verfify_list);
		initViews();
		checkNetwork();

		// Clears the friend-request unread count each time the list is created.
		resetFriendRequestUnreadCount();
	}
	
	// 清除好友请求类系统消息的未读数
	private void resetFriendRequestUnreadCount() {
		List<SystemMessageType> types = new ArrayList<>();
		types.add(SystemMessageType.AddFriend);
		// Clears the SDK's unread count for AddFriend system messages, then sets the app's
		// reminder badge to 0 so the two counts match.
		NIMClient.getService(SystemMessageService.class).resetSystemMessageUnreadCountByType(types);
		ReminderManager.getInstance().updateSystemMessageUnreadCount(0);
	}

	@Override
	public void initViews() {
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("好友请求");
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.friend_verrify_list_view);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		adapter = new FriendRequstAdapter(this);
		adapter.setOnAddClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The clicked button is expected to carry its FriendRequstInfo under tag_first; a
				// missing tag, a missing imUserInfo or no signed-in user makes the click do
				// nothing.
				FriendRequstInfo requestItem = (FriendRequstInfo) v.getTag(R.id.tag_first);
				if (requestItem != null && requestItem.imUserInfo != null) {
					if (currentUser != null) {
						showProgress(true);
						// Remembered so ADD_FRIEND_OK can mark this exact item as PASS; a second
						// click before the reply replaces it.
						pendingRequest = requestItem;
						AddFriendRequest request = new AddFriendRequest(currentUser.pupilId, requestItem.imUserInfo.userId, requestItem.imUserInfo.userType, "add friend");
						request.setType(3);
						dispatchRequest(request, FriendRequstListActivity.this);
					}
				}
			}
		});
		listView.setAdapter(adapter);
		emptyView = findViewById(R.id.empty_view_layout);
	}

	@Override
	public void checkNetwork() {
		currentUser = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		// Only student accounts (userType 1) load requests; for any other user nothing is fetched,
		// and the list stays empty with no empty view attached.
		if (null != currentUser && currentUser.userType == 1) {// 学生
			showProgress(true);
			//发送获取好友请求列表请求FriendRequestListRequest
			FriendRequestListRequest request = new FriendRequestListRequest(currentUser.pupilId, "student");//get friend request list
			dispatchRequest(request, this);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			break;
		}
	}

	/**
	 * Response codes passed to onResult, reused unchanged as Handler message ids.
	 */
	static final int REQUEST_LIST_OK = 231;
	static final int REQUEST_LIST_ERROR = 232;
	static final int DELETE_REQUEST_OK = 241;
	static final int DELETE_REQUEST_ERROR = 242;
	static final int ADD_FRIEND_OK = 352;
	static final int ADD_FRIEND_ERROR = 353;

	@Override
	public void onResult(int resultCode, ApiRequest request) {
		switch (resultCode) {
		case REQUEST_LIST_OK:
			// The list is stored and filtered here, before posting, so the handler only reads the
			// finished requestList.
			requestList = ((FriendRequestListRequest) request).getFriendRequests();
			
			//排序
			requestList = sortAndFilter(requestList);
			
			handler.sendEmptyMessage(REQUEST_LIST_OK);
			break;

		case REQUEST_LIST_ERROR:
			handler.sendEmptyMessage(REQUEST_LIST_ERROR);
			break;
		case DELETE_REQUEST_OK:
			handler.sendEmptyMessage(DELETE_REQUEST_OK);
			break;
		case DELETE_REQUEST_ERROR:
			handler.sendEmptyMessage(DELETE_REQUEST_ERROR);
			break;
		case ADD_FRIEND_OK:
			handler.sendEmptyMessage(ADD_FRIEND_OK);
			break;
		case ADD_FRIEND_ERROR:
			handler.sendEmptyMessage(ADD_FRIEND_ERROR);
			break;
		}
	}
	
	
	/**进行排序
	 */
	private ArrayList<FriendRequstInfo> sortAndFilter(List<FriendRequstInfo> result){
		// Stays null when there is nothing to sort.
		ArrayList<FriendRequstInfo> sortResult=null;
		
		if (result != null && !result.isEmpty()) {//已经处理的也要显示
			
			sortResult=new ArrayList<FriendRequstInfo>();
			//按照创建时间排序
			Collections.sort(result, new Comparator() {
	            @Override
	            public int compare(Object o1, Object o2) {
	                FriendRequstInfo p1 = (FriendRequstInfo) o1;
	                FriendRequstInfo p2 = (FriendRequstInfo) o2;
	                return p2.createTime > p1.createTime ? 1 : (p2.createTime < p1.createTime ? -1 : 0);
	            }

	        });
			
			// 一用户只留最新的一条
			for(FriendRequstInfo friendR:result){
				// Non-PENDING items are always kept. A PENDING item is kept only if its user has
				// not been seen yet, and since the list is newest first, that is the user's latest
				// pending request; for example, pending requests from user 4 at times 9 and 5 keep
				// only the one at 9.
				if (!friendR.status.equals("PENDING") || !markHandled(friendR)) {//已经处理的也要显示
					sortResult.add(friendR);
				} else {
					continue;
				}
			}
		}
		
		return sortResult;
	}

	/**
	 * 记录出现过的用户，该用户已出现过时返回true
	 */
	private boolean markHandled(FriendRequstInfo vo){
		// Returns whether vo.userId was already recorded, and records it the first time it is
		// seen.
		if (handledUserIds.contains(vo.userId)) {
			return true;
		}
		handledUserIds.add(vo.userId);
		return false;
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REQUEST_LIST_OK:
				showProgress(false);
				// A null or empty list leaves the adapter's earlier data in place; the empty view
				// is attached either way.
				if (null != requestList && requestList.size() > 0) {
					adapter.setData(requestList);
				}
				listView.setEmptyView(emptyView);
				break;
			case REQUEST_LIST_ERROR:
				listView.setEmptyView(emptyView);
				showProgress(false);
				Toast.makeText(FriendRequstListActivity.this, "获取好友请求失败", Toast.LENGTH_SHORT).show();
				break;
			case DELETE_REQUEST_OK:
				// This unbraced if guards the whole block below; the reset and the toast after it
				// run on every successful delete.
				if (null != requestList && requestList.size() > 0) 
					if(deletingMessageId>0){
					//查找该消息的索引
					int size=requestList.size();
					for(int i=0;i<size;i++){
						FriendRequstInfo freiRequestTem=requestList.get(i);
						if(freiRequestTem.messageId==deletingMessageId){
							Logger.log("FriendRequstListActivity----messageId="+deletingMessageId);
							// Only the first item with the deleted messageId is removed, then the
							// adapter is given the shortened list.
							requestList.remove(freiRequestTem);
							break;
						}
					}
					Logger.log("FriendRequstListActivity----delMessageId="+deletingMessageId);
					adapter.setData(requestList);
				}
				deletingMessageId=-1;
				Toast.makeText(FriendRequstListActivity.this, "删除记录成功", Toast.LENGTH_SHORT).show();
				
				break;
			case DELETE_REQUEST_ERROR:
				deletingMessageId=-1;
				Toast.makeText(FriendRequstListActivity.this, "删除记录失败", Toast.LENGTH_SHORT).show();
				break;
			case ADD_FRIEND_OK:
				showProgress(false);
				// The item is matched by reference, not by id, so its status changes only if the
				// tapped object is the same instance held in requestList.
				if (pendingRequest != null && requestList != null) {
					for (FriendRequstInfo requestItem : requestList) {
						if (pendingRequest == requestItem) {
							pendingRequest.status = "PASS";
							adapter.notifyDataSetChanged();
							break;
						}
					}
				}
				pendingRequest = null;
				Toast.makeText(FriendRequstListActivity.this, "已添加", Toast.LENGTH_SHORT).show();
				break;
			case ADD_FRIEND_ERROR:
				showProgress(false);
				Toast.makeText(FriendRequstListActivity.this, "添加失败", Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
	
	private FriendRequstInfo pendingRequest;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An account containing "student" opens the student detail screen and any other account
		// opens the teacher one; both report back under REQUEST_AGREE_REJECT.
		FriendRequstInfo requestItem = (FriendRequstInfo) view.getTag(R.id.tag_first);
		if (requestItem != null && requestItem.imUserInfo != null) {
			String userAccount=requestItem.imUserInfo.account;
			if(userAccount.contains("student")){//学生二维码
				IMStudentDetailActivity.start(this, userAccount, REQUEST_AGREE_REJECT);
			}else{
				IMTeacherDetailActivity.start(this, userAccount, REQUEST_AGREE_REJECT);
			}
			
		} else {
			Toast.makeText(this, "userInfo == null", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		FriendRequstInfo requestItem = (FriendRequstInfo) view.getTag(R.id.tag_first);
		// Only records with a positive messageId can be deleted; returning false leaves the long
		// press unconsumed.
		if (requestItem != null && requestItem.messageId>0) {
			showDeleteDialog(requestItem);
			return true;
		} else {
			return false;
		}
	}
	
	private void showDeleteDialog(final FriendRequstInfo requestItem){
		new CustomAlertDialog.AlertBuilder(this)
				.setTitle("提示").setMessage(" 确定要删除该记录吗?")
				.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Recorded before dispatch so the success handler knows which record to
						// drop.
						deletingMessageId=requestItem.messageId;
						//发送删除请求
						DeleteFriendRequest request=new DeleteFriendRequest(requestItem.messageId);
						dispatchRequest(request, FriendRequstListActivity.this);
					}
				}).setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).build().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// 尝试刷新
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_AGREE_REJECT:
				String status =data.getStringExtra("status");
				String account =data.getStringExtra("account");
				Logger.log("---IS_AGREE_REJECT_FRIEND-----account = "+account+"----------status = "+status);
				// The first item whose account matches gets the returned PASS or REJECT status;
				// any other status changes no item but still refreshes the list.
				if("PASS".equals(status)){
					for(int i=0;i<requestList.size();i++){
						FriendRequstInfo info = requestList.get(i);
						if(info.imUserInfo != null && info.imUserInfo.account.equals(account)){
							info.status = "PASS";
							break;
						}
					}
				}else if("REJECT".equals(status)){
					for(int i=0;i<requestList.size();i++){
						FriendRequstInfo info = requestList.get(i);
						if(info.imUserInfo != null && info.imUserInfo.account.equals(account)){
							info.status = "REJECT";
							break;
						}
					}
				}
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
