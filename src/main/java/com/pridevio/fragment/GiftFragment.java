/*
 * Shows the signed-in user's name, avatar and QR code, opens other screens from a menu, and runs a
 * manual upload ("sync") of the last day's topics. The sync path is: a tap calls syncRecentTopics,
 * which loads topics into syncCallback; filterTopics fills topicList; showSyncConfirmDialog asks
 * the user; showProgressDialog then calls uploadTopics and uploadTopicImages, which start requests
 * and count them in pendingTaskCount. onResult counts each finished request down, starts
 * file-upload threads, and at zero posts to syncHandler, which marks the dialog as done and closes
 * it. The syncing flag, the counter, topicList and the dialog view fields are shared by these
 * steps. initViews, run from onActivityCreated, must set activity, caches and userInfo before any
 * click or sync.
 */
package com.pridevio.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pridevio.activity.BindSchoolActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.ContractActivity;
import com.pridevio.activity.CthQQActivity;
import com.pridevio.activity.DraftActivity;
import com.pridevio.activity.FeedBackActivity;
import com.pridevio.activity.GiftAndWishRuleActivity;
import com.pridevio.activity.GiftRoomActivity;
import com.pridevio.activity.LoginActivity;
import com.pridevio.activity.SecretActivity;
import com.pridevio.activity.PersonalPageActivity;
import com.pridevio.activity.SettingsActivity;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.TopicListCallback;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.DataManager;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.CreateQrCodeRequest;
import com.pridevio.engine.request.ImageUploadRequest;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.net.NetworkUtils;
import com.pridevio.printbox.PrintBoxActivity;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;
import com.pridevio.utils.StatisticsUtil;
import com.pridevio.version.VersionCheckTask;
import com.pridevio.view.CustomAlertDialog;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/*******************************************************************
 * 小礼物fragment
 *******************************************************************/
public class GiftFragment extends BaseFragment implements OnClickListener {

	/**
	 * Zero has two uses: it is the message code for a finished sync in syncHandler, and it is the
	 * value pendingTaskCount must fall back to before the sync counts as done.
	 */
	public static final int DEFAULT_VALUE = 0x00;

	/** 整个Gift界面 */
	private View rootView;

	/** 上下文 */
	private Activity activity;

	/** 图片缓存 */
	private ImageCache bitmapCache;

	/** 题目图片缓存 */
	private ImageCache localBitmapCache;

	/** 数据管理类 */
	private DataManager dataManager;

	/** 用户二维码 */
	private ImageView qrCodeImage;

	/** 我的小礼物盒 */
	private TextView giftBoxText;

	/** 许愿墙 */
	private TextView wishWallText;

	/** 悄悄话 */
	private TextView secretText;

	/** 用户信息容器 */
	private RelativeLayout userInfoContainer;

	/** 规则 */
	private TextView regulationText;

	/** 设置 */
	private TextView settingsText;

	/** 联系我们 */
	private TextView contactUsText;

	/** 账户名 */
	private TextView usernameText;

	/** 待上传任务数量 */
	private int pendingTaskCount = 0;

	/** 打印盒 */
	private TextView printBoxText;

	/** 草稿箱 */
	private TextView draftBoxText;
	
	/**
	 * Opens BindSchoolActivity when tapped; it is wired up in initViews like the other menu
	 * entries.
	 */
	private TextView bindSchoolText;

	/** 最近一天的题库列表 */
	private List<CreateTopicInfo> topicList;

	/** 是否正在进行同步 */
	private boolean syncing = false;

	/** 退出登录包含的RelativeLayout */
	private RelativeLayout exitLoginLayout;
	
	/** 退出登录选择器的背景层 */
	private RelativeLayout showOrHideSelector;

	/** 退出登录选择器 */
	private LinearLayout exitLoginSelector;


	/** 退出登录按钮 */
	private Button exitLoginButton;

	/** 退出登录提示 */
	private TextView exitTipsText;

	/** 取消选择退出登录 */
	private Button cancelSelectButton;

	/** 用户头像 */
	private ImageView userHeaderPic;

	/**
	 * Loaded in initViews and reloaded in onActivityResult. A null value means a guest, and then
	 * the name, avatar, QR code and sync steps are all skipped. Every upload request made here
	 * also receives this object.
	 */
	private UserInfo userInfo;

	/** 检查版本的Container */
	private RelativeLayout updateVersionContainer;

	/** 刷新同步按钮 */
	private TextView synchroBoxText;

	/** 成长圈QQ */
	private RelativeLayout cthQqLayout;

	/**
	 * Set to the SubjectManager singleton in initViews; the code shown calls
	 * SubjectManager.getInstance() directly instead of reading this field.
	 */
	private SubjectManager accountManager;

	/** 同步小题库结果处理 */
	private Handler syncHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// This Handler is created with the fragment, so it runs on that thread's looper, and
			// these view changes happen there even when onResult fires on another thread. Message
			// 0 switches an open dialog to the success look; 185 passes a failure on to
			// SubjectManager.
			switch (msg.what) {
			case DEFAULT_VALUE:

				// The dialog may already be closed by the background button or
				// moveSyncToBackground; the view fields are then left unchanged.
				if (synchroDialog != null && synchroDialog.isShowing()) {
					rotateText.clearAnimation();
					rotateText.setVisibility(View.GONE);
					checkNetworkText.setVisibility(View.GONE);
					synchroBackground.setBackgroundResource(R.drawable.rl_syn_success);
					synchroText.setVisibility(View.VISIBLE);
					behindSynchroText.setVisibility(View.GONE);
				}

				break;

			case 185:
				SubjectManager.getInstance().handleFailure(activity);
				break;

			default:

				break;
			}

			// Every message, including 185 and unknown codes, schedules a dismiss 1000 ms later.
			// The null and isShowing check makes a second scheduled run do nothing once the dialog
			// is gone.
			syncHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (synchroDialog != null && synchroDialog.isShowing()) {
						synchroDialog.dismiss();
						synchroDialog = null;
					}
				}
			}, 1000);

		}

	};

	/** 正在同步小题库的对话框显示 */
	private Dialog synchroDialog = null;

	/** 同步对话框中的主控RelativeLayout */
	private RelativeLayout synchroBackground;

	/** 同步对话框中的"后台同步"文本 */
	private TextView behindSynchroText;

	/** 同步对话框中的"请检查您的网络连接"文本与"正在同步"同用 */
	private TextView checkNetworkText;

	/** 同步对话框中的"(旋转样式的字体)"文本 */
	private TextView rotateText;

	/** 同步对话框中点击了"后台同步"监听器 */
	private class DismissDialogClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			// Only the dialog closes here. Requests already sent keep running and keep counting
			// down in onResult, and syncing stays as it was.
			if (synchroDialog != null && synchroDialog.isShowing()) {
				synchroDialog.dismiss();
				synchroDialog = null;
			}
		}

	}

	/** 同步服务器小题库 */
	private TopicListCallback syncCallback = new TopicListCallback() {

		@Override
		public void onTopicsLoaded(List<CreateTopicInfo> result) {

			// A null or empty result, or one with nothing left after filtering, shows a fixed
			// message. Because that message is non-empty, pressing OK does not start a sync.
			if (result != null && result.size() > 0) {
				// filterTopics replaces topicList, so the isEmpty check below reads the filtered
				// list. Passing null lets the dialog choose its text from the network state.
				filterTopics(result);
				showSyncConfirmDialog(topicList.isEmpty() ? "暂无需要同步的数据" : null);
			} else {
				showSyncConfirmDialog("暂无需要同步的数据");
			}

		}

	};

	/**
	 * 过滤题库
	 * 
	 * @param lstInfos
	 *            原小题库集合
	 */
	private void filterTopics(List<CreateTopicInfo> lstInfos) {
		// A new list is built, so the caller's list is left unchanged. A topic is kept only if it
		// has a subject type and isDraft is not 1. Example: [math, draft 0], [empty type, draft
		// 0], [english, draft 1] keeps only the first.
		List<CreateTopicInfo> topicInfos = new ArrayList<CreateTopicInfo>();
		for (int i = 0; i < lstInfos.size(); i++) {
			CreateTopicInfo info = lstInfos.get(i);
			if (!TextUtils.isEmpty(info.mSubjectType) && info.isDraft != 1) {
				topicInfos.add(info);
			}
		}
		// The field is replaced as a whole; topics from an earlier sync are not carried over.
		topicList = topicInfos;
	}

	/** 同步服务器图片结果处理 */
	private Handler imageHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: // 刷新指定的ImageView
				// Each finished download sends its own url and view with message 1.
				Object[] pending = (Object[]) msg.obj;
				// This runs after loadRemoteImage has saved the bitmap under the same urlKey, so
				// loadImage now finds it in the cache and sets it on the view on this handler's
				// thread.
				synchronized (pending[1]) {
					bitmapCache.loadImage((String) pending[0], (ImageView) pending[1]);
				}
				break;

			default:
				break;
			}
		}

	};

	/** 显示对话框-同步 */
	protected void showProgressDialog() {

		// syncing stays true until onResult sees pendingTaskCount return to DEFAULT_VALUE, or is
		// cleared at once when there is no connection. It is not reset when the dialog closes.
		syncing = true;

		// The dialog layout and its child views are inflated again on each call and stored in
		// fields, so syncHandler always updates the newest dialog.
		synchroDialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_synchron_topic, null);
		synchroBackground = (RelativeLayout) synchroDialogView.findViewById(R.id.rl_synchro_background);
		behindSynchroText = (TextView) synchroDialogView.findViewById(R.id.tv_behind_synchron);
		checkNetworkText = (TextView) synchroDialogView.findViewById(R.id.tv_check_network);
		rotateText = (TextView) synchroDialogView.findViewById(R.id.tv_rotate);
		synchroText = (TextView) synchroDialogView.findViewById(R.id.tv_synchron);

		// The failed state is chosen only when both checks report no connection. In that branch no
		// request is sent, so syncHandler never receives a completion message for this dialog.
		if (!NetworkUtils.isNetworkAvailable(getActivity()) && !NetworkUtils.isMobileConnected(getActivity())) {
			synchroBackground.setBackgroundResource(R.drawable.rl_syn_fail);
			behindSynchroText.setVisibility(View.GONE);
			rotateText.setVisibility(View.GONE);
			checkNetworkText.setText("请检查您的网络");
			syncing = false;
		} else {
			rotateText.setVisibility(View.VISIBLE);
			Animation rotateAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.animation_rotate);
			rotateAnimation.setDuration(600);
			rotateText.startAnimation(rotateAnimation);
			checkNetworkText.setText("正在同步...");
			synchroText.setVisibility(View.GONE);
			behindSynchroText.setOnClickListener(new DismissDialogClickListener());
			// This branch is reached only from the confirm dialog with an empty message, which
			// requires filterTopics to have left topicList non-empty.
			uploadTopics();
		}

		// The dialog is built after its views are set up. Touching outside it does not close it.
		synchroDialog = new CustomAlertDialog.AlertBuilder(getActivity()).setView(synchroDialogView).build();
		synchroDialog.setCanceledOnTouchOutside(false);
		synchroDialog.show();

	}

	/** 同步的对话框布局 */
	private View synchroDialogView;

	/**
	 * The success label; it is hidden while uploading and shown by syncHandler on message 0.
	 */
	private TextView synchroText;

	/**
	 * 执行同步
	 */
	private void uploadTopics() {

		// Each topic adds one data request (type 1) plus one request per image key. For example, a
		// topic with top keys "a,b" and answer key "c" adds 1 + 2 + 1 = 4 to pendingTaskCount.
		// onResult counts each back down.
		if (topicList != null && topicList.size() > 0) {
			Log.d("info", "size = " + topicList.size());
			for (int i = 0; i < topicList.size(); i++) {
				CreateTopicInfo topic = topicList.get(i);
				if (topic != null) {
					pendingTaskCount++;
					ImageUploadRequest request = new ImageUploadRequest(activity, topic, userInfo);
					request.setRequestType(1);
					// The fragment passes itself as the callback, so results for this request and
					// for the image requests below arrive in onResult.
					startRequest(request, this);
					// The image requests for this topic are started right after its data request,
					// and each one adds to the same counter.
					uploadTopicImages(topic);
				}
			}
		}
	}

	/**
	 * 上传图片
	 * 
	 * @param topicInfo
	 *            待上传图片的小题库
	 */
	private void uploadTopicImages(CreateTopicInfo topicInfo) {
		// An empty key string starts no topic-image request and adds nothing to the count.
		if (!TextUtils.isEmpty(topicInfo.mTopUrlKey)) {
			// A comma-separated key list gives one request per key. The index is the key's
			// position in the list and later selects which uploaded flag is set. Image type 1
			// marks a topic image and 2 an answer image, matching the branches in onResult for
			// tag 278.
			if (topicInfo.mTopUrlKey.contains(",")) {
				// split drops trailing empty parts, so "k1,k2," yields two keys. For "k1,k2,k3"
				// the indexes are 0, 1 and 2; the upload threads keep flags only for indexes 0 to
				// 2.
				String[] urlKeys = topicInfo.mTopUrlKey.split(",");
				for (int i = 0; i < urlKeys.length; i++) {
					ImageUploadRequest request = new ImageUploadRequest(activity, topicInfo, userInfo);
					request.setRequestType(2);
					request.setUrlKey(urlKeys[i]);
					request.setIndex(i);
					request.setImageType(1);
					startRequest(request, this);
					pendingTaskCount++;
				}
			} else {
				ImageUploadRequest request = new ImageUploadRequest(activity, topicInfo, userInfo);
				request.setRequestType(2);
				request.setUrlKey(topicInfo.mTopUrlKey);
				request.setIndex(0);
				request.setImageType(1);
				startRequest(request, this);
				pendingTaskCount++;
			}
		}

		// Answer keys follow the same pattern with image type 2. Their indexes start again at 0,
		// separate from the topic keys.
		if (!TextUtils.isEmpty(topicInfo.mAnswerUrlKey)) {
			if (topicInfo.mAnswerUrlKey.contains(",")) {
				String[] answerUrlKeys = topicInfo.mAnswerUrlKey.split(",");
				for (int j = 0; j < answerUrlKeys.length; j++) {
					ImageUploadRequest request = new ImageUploadRequest(activity, topicInfo, userInfo);
					request.setRequestType(2);
					request.setUrlKey(answerUrlKeys[j]);
					request.setIndex(j);
					request.setImageType(2);
					startRequest(request, this);
					pendingTaskCount++;
				}
			} else {
				ImageUploadRequest request = new ImageUploadRequest(activity, topicInfo, userInfo);
				request.setUrlKey(topicInfo.mAnswerUrlKey);
				request.setRequestType(2);
				request.setIndex(0);
				request.setImageType(2);
				startRequest(request, this);
				pendingTaskCount++;
			}
		}
	}

	/**
	 * 加载服务端图片
	 * 
	 * @param view
	 *            控件ImageView
	 * @param urlKey
	 *            服务端UrlKey
	 */
	public void loadRemoteImage(final ImageView view, final String urlKey) {
		// The URL is the download prefix plus the cache file name derived from urlKey. The
		// download runs on a new thread; views are updated only through imageHandler.
		final String fullUrl = ServerConfig.downloadUrlPrefix + ImageCache.getFileName(urlKey);
		new Thread(new Runnable() {

			@Override
			public void run() {
				if (fullUrl != null) {
					HttpClient client = new DefaultHttpClient();
					HttpGet get = new HttpGet(fullUrl);
					try {
						HttpResponse response = client.execute(get);
						// Only status 200 with a body that decodes as a bitmap leads to a cache
						// save and a refresh. Any other status, a failed decode, an I/O error or
						// running out of memory leaves the view unchanged.
						if (response.getStatusLine().getStatusCode() == 200) {
							byte[] result = EntityUtils.toByteArray(response.getEntity());
							if (result != null) {
								Bitmap bmp = BitmapFactory.decodeByteArray(result, 0, result.length);// 解析图片
								if (bmp != null) {
									bitmapCache.saveBitmap(urlKey, bmp);
									imageHandler.obtainMessage(1, new Object[] { urlKey, view }).sendToTarget();
								}
							}
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (OutOfMemoryError e) {
						e.printStackTrace();
					} finally {
						// This runs on every path, success or exception, and releases the client's
						// connections.
						client.getConnectionManager().shutdown();
					}
				}
			}
		}).start();
	}

	/**
	 * 上传题目图片线程
	 */
	private class TopicUploadThread extends Thread {

		private int index;

		private File imageFile;

		private CreateTopicInfo topic;

		public TopicUploadThread(int index, File imageFile, CreateTopicInfo topic) {
			this.index = index;
			this.imageFile = imageFile;
			this.topic = topic;
		}

		@Override
		public void run() {
			// Runs on its own thread. Status 200 sets the flag chosen by index to 1, and any other
			// result sets it to 0. An index outside 0 to 2 changes no flag but the topic is still
			// saved. The boolean argument is true here and false in AnswerUploadThread.
			if (CommonUtils.uploadFile(imageFile, ServerConfig.fileUploadUrl, topic.mTopUrlKey, true, userInfo) == 200) {
				if (index == 0) {
					topic.mTopicBitmapUploaded = 1;
				} else if (index == 1) {
					topic.mTopicBitmapUploaded1 = 1;
				} else if (index == 2) {
					topic.mTopicBitmapUploaded2 = 1;
				}
				// The topic is saved after each image, so a topic with three images is written
				// three times, each time with one more flag set.
				dataManager.saveTopic(activity, topic, false);
			} else {
				if (index == 0) {
					topic.mTopicBitmapUploaded = 0;
				} else if (index == 1) {
					topic.mTopicBitmapUploaded1 = 0;
				} else if (index == 2) {
					topic.mTopicBitmapUploaded2 = 0;
				}
				dataManager.saveTopic(activity, topic, false);
			}

		}

	}

	/**
	 * 上传答案图片线程
	 */
	private class AnswerUploadThread extends Thread {
		private int index;

		private File imageFile;

		private CreateTopicInfo topic;

		public AnswerUploadThread(int index, File imageFile, CreateTopicInfo topic) {
			this.index = index;
			this.imageFile = imageFile;
			this.topic = topic;
		}

		@Override
		public void run() {

			// Same as TopicUploadThread, but it passes the answer key, a false boolean, and sets
			// the answer flags for indexes 0 to 2.
			if (CommonUtils.uploadFile(imageFile, ServerConfig.fileUploadUrl, topic.mAnswerUrlKey, false, userInfo) == 200) {
				if (index == 0) {
					topic.mAnswerBitmapUploaded = 1;
				} else if (index == 1) {
					topic.mAnswerBitmapUploaded1 = 1;
				} else if (index == 2) {
					topic.mAnswerBitmapUploaded2 = 1;
				}
				dataManager.saveTopic(activity, topic, false);
			} else {
				if (index == 0) {
					topic.mAnswerBitmapUploaded = 0;
				} else if (index == 1) {
					topic.mAnswerBitmapUploaded1 = 0;
				} else if (index == 2) {
					topic.mAnswerBitmapUploaded2 = 0;
				}
				dataManager.saveTopic(activity, topic, false);
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// The view is inflated once without a parent and reused on later calls, so the fragment's
		// widgets keep their state when it is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.gift_fragment, null);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initViews looks up widgets through the activity rather than rootView, so it runs here,
		// after the fragment's view has been attached.
		initViews();
	}

	/** 实例界面 */
	private void initViews() {
		// The activity must be set first; the caches, the view lookups, onClick and every upload
		// request use it.
		activity = getActivity();
		dataManager = ClientApplication.getInstance().getDataManager();
		localBitmapCache = new ImageCache(activity);
		localBitmapCache.setCacheDir(Event.TOPIC_INFO_CACHE_DIR); // 题目
		userHeaderPic = (ImageView) activity.findViewById(R.id.user_header_pic);
		qrCodeImage = (ImageView) activity.findViewById(R.id.user_qrCode);
		// Both caches point at the same directory. Only bitmapCache is used for the avatar and the
		// QR code.
		bitmapCache = new ImageCache(getActivity());
		bitmapCache.setCacheDir(Event.TOPIC_INFO_CACHE_DIR);
		accountManager = SubjectManager.getInstance();
		userInfo = ClientApplication.getInstance().getDataManager().getUserInfo(activity);
		usernameText = (TextView) activity.findViewById(R.id.username_text);
		// userType 1 shows the pupil's name, any other user the parent's, a guest none.
		if (userInfo != null && userInfo.userType == 1) {
			usernameText.setText(userInfo.pupilUsername);
		} else if (userInfo != null) {
			usernameText.setText(userInfo.parentUsername);
		}

		if (userInfo != null) {
			if (userInfo.userType == 1) {
				if (!TextUtils.isEmpty(userInfo.pupilHeaderPic)) {
					// loadImage returns false on a cache miss. The download then starts, and
					// imageHandler loads the saved file into the view once it finishes.
					if (!bitmapCache.loadImage(userInfo.pupilHeaderPic, userHeaderPic)) {
						loadRemoteImage(userHeaderPic, userInfo.pupilHeaderPic);
					}
				}
			} else {
				if (!TextUtils.isEmpty(userInfo.parentHeaderPic)) {

					if (!bitmapCache.loadImage(userInfo.parentHeaderPic, userHeaderPic)) {
						loadRemoteImage(userHeaderPic, userInfo.parentHeaderPic);
					}
				}
			}
		}

		// With no stored QR key, a code is generated locally from versionUpdateUrl. Otherwise it
		// comes from the cache, or is downloaded when the cache misses. A guest has neither.
		if (userInfo != null && TextUtils.isEmpty(userInfo.qrCode)) {

			generateQrCode(ServerConfig.versionUpdateUrl);
		} else if (userInfo != null) {

			// The stored qrCode is a cache key: a hit shows it at once, a miss downloads it into
			// the cache under the same key.
			if (!bitmapCache.loadImage(userInfo.qrCode, qrCodeImage)) {
				loadRemoteImage(qrCodeImage, userInfo.qrCode);
			}
		}
		// Every menu entry registers this fragment as its listener, and onClick tells them apart
		// by view id.
		userInfoContainer = (RelativeLayout) activity.findViewById(R.id.user_info_container);
		userInfoContainer.setOnClickListener(this);
		wishWallText = (TextView) activity.findViewById(R.id.wish_wall);
		wishWallText.setOnClickListener(this);
		secretText = (TextView) activity.findViewById(R.id.secret);
		secretText.setOnClickListener(this);
		giftBoxText = (TextView) activity.findViewById(R.id.gift_box);
		giftBoxText.setOnClickListener(this);
		regulationText = (TextView) activity.findViewById(R.id.regulation);
		regulationText.setOnClickListener(this);
		settingsText = (TextView) activity.findViewById(R.id.user_settings);
		settingsText.setOnClickListener(this);
		contactUsText = (TextView) activity.findViewById(R.id.contact_us);
		contactUsText.setOnClickListener(this);
		printBoxText = (TextView) activity.findViewById(R.id.printbox);
		printBoxText.setOnClickListener(this);
		exitLoginLayout = (RelativeLayout) activity.findViewById(R.id.exit_login);
		exitLoginLayout.setOnClickListener(this);
		exitLoginSelector = (LinearLayout) activity.findViewById(R.id.exit_login_selector);
		draftBoxText = (TextView) activity.findViewById(R.id.draftBox);
		draftBoxText.setOnClickListener(this);
		cancelSelectButton = (Button) activity.findViewById(R.id.btn_cancel_select);
		cancelSelectButton.setOnClickListener(this);
		exitTipsText = (TextView) activity.findViewById(R.id.exit_tips);
		exitTipsText.setOnClickListener(this);
		exitLoginButton = (Button) activity.findViewById(R.id.btn_exit_login);
		exitLoginButton.setOnClickListener(this);
		updateVersionContainer = (RelativeLayout) activity.findViewById(R.id.update_version_container);
		updateVersionContainer.setOnClickListener(this);
		cthQqLayout = (RelativeLayout) activity.findViewById(R.id.cth_qq);
		cthQqLayout.setOnClickListener(this);
		showOrHideSelector = (RelativeLayout) activity.findViewById(R.id.rl_show_or_hide_selector);
		showOrHideSelector.setOnClickListener(this);
		synchroBoxText = (TextView) activity.findViewById(R.id.tv_synchro_box);
		synchroBoxText.setOnClickListener(this);
		bindSchoolText = (TextView)activity.findViewById(R.id.tv_bind_school);
		bindSchoolText.setOnClickListener(this);

	}

	/** 判断选择器是否正在显示 */
	public boolean isSelectorShown() {
		// isShown is true only when the selector and all its parents are visible, so it returns
		// false while the fragment is hidden.
		return exitLoginSelector.isShown();
	}

	/**
	 * 隐藏退出登录选择器
	 */
	public void hideSelector() {

		// The visibility test looks at the backdrop, not the selector. The fade-out starts, and
		// both views become GONE at the same moment.
		if (showOrHideSelector.getVisibility() == View.VISIBLE) {
			
			Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out);
			exitLoginSelector.startAnimation(animation);
			exitLoginSelector.setVisibility(View.GONE);
			showOrHideSelector.setVisibility(View.GONE);
		}
	}

	/**
	 * 创建二维码
	 * 
	 * @param content
	 *            待生成二维码的内容
	 */
	private void generateQrCode(String content) {

		try {

			QRCodeWriter qrCodeWriter = new QRCodeWriter();

			Log.i("sample_dev", "生成的文本：" + content);

			// Null or empty content does nothing: no bitmap, no save, no request.
			if (content != null && !"".equals(content) && content.length() >= 1) {
				int fixSize = CommonUtils.dip2px(224);
				// This first encoding has no hints and is used only for the size log. The bitmap
				// comes from the second matrix, which is encoded as UTF-8.
				BitMatrix sizeMatrix = qrCodeWriter.encode(content, BarcodeFormat.QR_CODE, fixSize, fixSize);
				System.out.println("w:" + sizeMatrix.getWidth() + "h:" + sizeMatrix.getHeight());
				Hashtable<EncodeHintType, String> hashtable = new Hashtable<EncodeHintType, String>();
				hashtable.put(EncodeHintType.CHARACTER_SET, "utf-8");
				BitMatrix matrix = (new QRCodeWriter()).encode(content, BarcodeFormat.QR_CODE, fixSize, fixSize, hashtable);
				int[] pixels = new int[fixSize * fixSize];
				// Pixels are stored row by row: cell (x, y) goes to y * fixSize + x. With fixSize
				// 3, cell (2, 1) is index 5. Set cells are opaque black and the rest opaque white.
				for (int y = 0; y < fixSize; y++) {
					for (int x = 0; x < fixSize; x++) {
						if (matrix.get(x, y)) {
							pixels[y * fixSize + x] = 0xff000000;
						} else {
							pixels[y * fixSize + x] = 0xffffffff;
						}
					}
				}

				Bitmap map = Bitmap.createBitmap(fixSize, fixSize, Bitmap.Config.ARGB_8888);
				map.setPixels(pixels, 0, fixSize, 0, 0, fixSize, fixSize);
				// The key is the pupil id plus a unique suffix. It is saved on userInfo, so the
				// next initViews finds a stored key and loads the image from the cache instead of
				// generating it again. userInfo is not null here because the only caller checks it
				// first.
				final String fileKey = userInfo.pupilId + CommonUtils.getUniqueSuffix();
				bitmapCache.saveBitmap(fileKey, map);
				userInfo.qrCode = fileKey;
				ClientApplication.getInstance().getDataManager().saveUserInfo(activity, userInfo, false);

				qrCodeImage.setImageBitmap(map);
				// The saved cache file is uploaded on a background thread, and its result is not
				// checked. The CreateQrCodeRequest below is sent with this fragment as the
				// callback.
				File localFile = new File(bitmapCache.getCacheDir() + ImageCache.getFileName(fileKey));

				new Thread(new Runnable() {

					@Override
					public void run() {
						CommonUtils.uploadFile(localFile, ServerConfig.fileUploadUrl, null, false, userInfo);
					}
				}).start();

				CreateQrCodeRequest request = new CreateQrCodeRequest(userInfo, activity);
				startRequest(request, this);
			}

		} catch (WriterException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.user_info_container:
			// Request code 37 is not checked on return; onActivityResult reacts to any RESULT_OK
			// that carries the isUserInfoUpdate flag.
			startActivityForResult(new Intent(activity, PersonalPageActivity.class), 37);
			break;

		case R.id.gift_box:// 我的小礼物盒
			Intent intent = new Intent(activity, GiftRoomActivity.class);
			startActivity(intent);
			break;

		case R.id.wish_wall:// 许愿墙
			startActivity(new Intent(activity, ContractActivity.class));
			break;

		case R.id.secret:// 悄悄话
			startActivity(new Intent(activity, SecretActivity.class));
			break;
		
		case R.id.tv_bind_school:
			startActivity(new Intent(activity, BindSchoolActivity.class));
			break;

		case R.id.printbox:// 打印盒
			startActivity(new Intent(activity, PrintBoxActivity.class));
			break;
		case R.id.tv_synchro_box:
			// syncing is set only once showProgressDialog runs, so it blocks taps during an upload
			// but not while topics load or while the confirm dialog is open.
			if (!syncing) {
				syncRecentTopics();
			} else {
				Toast.makeText(activity, "数据正在同步中", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.draftBox:// 草稿箱
			// The statistics event is sent before the draft screen opens.
			StatisticsUtil.onEvent(activity, "count_print_box_use_click");
			startActivity(new Intent(activity, DraftActivity.class));
			break;

		case R.id.cth_qq: // 成长圈QQ群
			startActivity(new Intent(activity, CthQQActivity.class));

			break;
		case R.id.regulation:
			startActivity(new Intent(activity, GiftAndWishRuleActivity.class));
			break;
		case R.id.contact_us:// 联系我们
			startActivity(new Intent(activity, FeedBackActivity.class));
			break;
		case R.id.user_settings:
			startActivity(new Intent(activity, SettingsActivity.class));
			break;
		case R.id.update_version_container:
			// A new version-check task runs on every tap.
			new VersionCheckTask(activity, false).execute();
			break;
		case R.id.exit_login:// 退出登录

			// Tapping toggles the selector. Opening shows the backdrop and selector, then fades
			// in; closing fades the selector out while hiding both.
			if (exitLoginSelector.isShown()) {
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out);
				exitLoginSelector.startAnimation(animation);
				showOrHideSelector.setVisibility(View.GONE);
				exitLoginSelector.setVisibility(View.GONE);
			} else {

				showOrHideSelector.setVisibility(View.VISIBLE);
				exitLoginSelector.setVisibility(View.VISIBLE);
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_in);
				exitLoginSelector.startAnimation(animation);

			}
		
			break;

		case R.id.rl_show_or_hide_selector:
			if (exitLoginSelector.isShown()) {
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out);
				exitLoginSelector.startAnimation(animation);
				exitLoginSelector.setVisibility(View.GONE);
				showOrHideSelector.setVisibility(View.GONE);
			}
			break;
		case R.id.btn_cancel_select:// 取消退出登录
			if (exitLoginSelector.isShown()) {
				Animation animation = AnimationUtils.loadAnimation(activity, R.anim.anim_fade_out);
				exitLoginSelector.startAnimation(animation);
				showOrHideSelector.setVisibility(View.GONE);
				exitLoginSelector.setVisibility(View.GONE);
			}
			break;

		case R.id.btn_exit_login:// 退出登录
			// Only user types 1 and 2 clear their account callback; any other type goes straight
			// to the logout steps below.
			if (userInfo != null && userInfo.userType == 1) {
				SubjectManager.getInstance().setAccountCallback(userInfo.pupilUsername, null);
			} else if (userInfo != null && userInfo.userType == 2) {
				SubjectManager.getInstance().setAccountCallback(userInfo.parentUsername, null);
			}

			// The login screen is started first, then app state, session and stored login are
			// cleared through MainActivity. The cast throws ClassCastException if another activity
			// hosts this fragment.
			startActivity(new Intent(activity, LoginActivity.class));
			((MainActivity)activity).getApp().reset();
			((MainActivity)activity).getApp().clearSession(activity);
			((MainActivity)activity).getApp().getDataManager().clearLoginInfo(activity);
			break;
		}
	}

	/** 同步最近一天的数据 */
	private void syncRecentTopics() {
		// A guest gets no feedback; nothing is loaded.
		if (userInfo == null) {
			return;
		}
		// The window covers the last 24 hours: 3600 * 24 * 1000 = 86,400,000 ms, which fits in an
		// int before widening. Both bounds and the pupil id are passed as strings, and the result
		// arrives in syncCallback.
		long delSecond = System.currentTimeMillis();
		long startTime = delSecond - 3600 * 24 * 1000;
		dataManager.loadTopics(activity, String.valueOf(startTime), String.valueOf(delSecond), String.valueOf(userInfo.pupilId),
				syncCallback);

	}

	/**
	 * 显示同步提示对话框
	 * 
	 * @param msg
	 *            提示信息
	 */
	private void showSyncConfirmDialog(String msg) {
		// A given msg always wins. Without one, Wi-Fi gives a plain prompt, mobile data asks for
		// confirmation, and anything else reports a network error; in that last case OK still
		// opens the progress dialog, which shows its failed state.
		String message = !TextUtils.isEmpty(msg) ? msg
				: (NetworkUtils.isWifiConnected(getActivity()) ? "同步未同步的数据" : (NetworkUtils.isMobileConnected(getActivity()) ? "确定要在移动网络下同步数据？"
						: "网络连接异常"));
		new CustomAlertDialog.AlertBuilder(getActivity()).setMessage(message).setCancelable(true).setTitle("提示")
				.setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// OK starts the upload only when no fixed message was passed in, so the
						// "nothing to sync" dialog just closes.
						if (TextUtils.isEmpty(msg)) {
							showProgressDialog();
						}
					}
				}).setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).build().show();
	}

	/**
	 * 回调操作
	 */
	@Override
	public void onResult(int tag, ApiRequest request) {

		// Completion tags from sent requests. 185 is handed to syncHandler so SubjectManager.handleFailure
		// runs on that handler's thread. 276 means a topic data request finished and starts a
		// TopicUploadRequest that is not counted in pendingTaskCount. 277 and 278 only count down.
		// Each branch holds the fragment's lock so the decrement and the zero check are not
		// interleaved.
		switch (tag) {

		case 185:
			syncHandler.sendEmptyMessage(185);
			break;

		case 276:
			synchronized (GiftFragment.this) {
				pendingTaskCount--;
				// The topic travels with the finished request. One TopicUploadRequest with
				// operation 1 is sent for each finished data request.
				CreateTopicInfo info = ((ImageUploadRequest) request).getTopicInfo();
				if (info != null) {
					TopicUploadRequest req = new TopicUploadRequest(getActivity(), info, userInfo);
					req.setOperation(1);
					startRequest(req, this);
				}
				// Only the completion that brings the count to zero finishes the sync. Example: a
				// topic with 4 requests counts 4, 3, 2, 1, 0, and only the fourth result sends
				// message 0.
				if (pendingTaskCount == DEFAULT_VALUE) {
					syncing = false;
					syncHandler.sendEmptyMessage(DEFAULT_VALUE);
				}
			}
			break;

		case 277:
			synchronized (GiftFragment.this) {
				pendingTaskCount--;
				if (pendingTaskCount == DEFAULT_VALUE) {
					syncing = false;
					syncHandler.sendEmptyMessage(DEFAULT_VALUE);
				}
			}

			break;

		case 278:// 上传对应的本地图片文件
			synchronized (GiftFragment.this) {
				pendingTaskCount--;
				ImageUploadRequest resp = (ImageUploadRequest) request;
				CreateTopicInfo topic = resp.getTopicInfo();
				String fileKey = resp.getUrlKey();
				int p = resp.getIndex();
				int type = resp.getImageType();

				// The local file is located in TOPIC_INFO_CACHE_DIR by the cache file name of the
				// returned key. The count drops without waiting for the thread, so the sync can
				// show done while file uploads are still running.
				String key = ImageCache.getFileName(fileKey);
				File localFile = new File(Event.TOPIC_INFO_CACHE_DIR + key);
				// Image type 1 starts a topic upload and 2 an answer upload; any other type starts
				// no thread but still counts down.
				if (type == 1) {
					new TopicUploadThread(p, localFile, topic).start();
				} else if (type == 2) {
					new AnswerUploadThread(p, localFile, topic).start();
				}
				if (pendingTaskCount == DEFAULT_VALUE) {
					syncing = false;
					syncHandler.sendEmptyMessage(DEFAULT_VALUE);
				}
			}

			break;
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Hiding the fragment closes the logout selector, so it is not still open when the
		// fragment is shown again.
		if (hidden) {
			hideSelector();
		}
		super.onHiddenChanged(hidden);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so any child screen returning RESULT_OK with the flag
		// set triggers a reload.
		switch (resultCode) {
		case Activity.RESULT_OK:

			if (data != null) {
				boolean isUserInfoUpdated = data.getBooleanExtra("isUserInfoUpdate", false);
				if (isUserInfoUpdated) {

					// The user is reloaded from DataManager. The avatar is cleared before
					// reloading so the old picture is not shown during a download. The name text
					// and the QR code are not refreshed here.
					userInfo = ClientApplication.getInstance().getDataManager().getUserInfo(activity);

					if (userInfo != null) {
						if (userInfo.userType == 1) {
							if (!TextUtils.isEmpty(userInfo.pupilHeaderPic)) {
								userHeaderPic.setImageBitmap(null);

								if (!bitmapCache.loadImage(userInfo.pupilHeaderPic, userHeaderPic)) {
									loadRemoteImage(userHeaderPic, userInfo.pupilHeaderPic);
								}
							}
						} else {

							if (!TextUtils.isEmpty(userInfo.parentHeaderPic)) {

								userHeaderPic.setImageBitmap(null);

								if (!bitmapCache.loadImage(userInfo.parentHeaderPic, userHeaderPic)) {
									loadRemoteImage(userHeaderPic, userInfo.parentHeaderPic);
								}
							}
						}
					}
				}
			}
			break;
		}

	}

	/** 同步对话框转后台处理 */
	public void moveSyncToBackground() {
		// The toast always shows, even with no dialog open. Requests already sent keep running,
		// and onResult still counts them down.
		Toast.makeText(activity, "已转为后台处理", Toast.LENGTH_SHORT).show();

		if (synchroDialog != null && synchroDialog.isShowing()) {
			synchroDialog.dismiss();
			synchroDialog = null;
		}
	}

}
