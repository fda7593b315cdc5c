/*
 * Screen where a pupil builds one or more mistake-topic entries from edited pictures and saves
 * them. On launch and on each continue tap it opens the ProMosaic editor. The edited picture comes
 * back in onActivityResult and is handed to messageHandler, which caches it under a generated key
 * on the current entry and redraws the list. Picker results also arrive in onActivityResult and
 * fill fields of currentTopicInfo. Saving reads every row, stores each entry through DataManager,
 * uploads it when the network choice allows, then opens the last entry in TopicViewActivityNew;
 * public recording methods drive a VoiceRecorder and its popup hints.
 */
package com.telbevio.cuotibenexam.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.ClientApplication;
import com.pridevio.activity.TopicTypeSelectActivity;
import com.pridevio.activity.TopicViewActivityNew;
import com.pridevio.adapter.CreateTopicAdapter;
import com.pridevio.common.CreateTopicInfo;
import com.pridevio.common.Event;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.TreeNode;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.DataManager;
import com.pridevio.net.NetworkUtils;
import com.pridevio.promosaic.ProMosaic;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.GiftRequest;
import com.pridevio.request.TopicUploadRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;
import com.pridevio.utils.VoiceRecorder;
import com.pridevio.view.CustomAlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CreateSelfExamAnswerActivity extends BaseActivity {
	
	/**
	 * Id passed to showDialog on mobile data; onCreateDialog builds the sync confirmation for it.
	 */
	private static final int SYNC_DIALOG_ID = 1;
	
	private TextView backButton;   //ActionBar上面的返回按钮
	private TextView titleView;   //ActionBar上面的title
	private Bitmap originalBitmap;
	private Bitmap questionBitmap;   //上传的题目图片，key : TopUrlKey
	private Bitmap answerBitmap;   // 上传的答案图片，key : AnswerUrlKey
	private ListView topicListView;  //显示错题条目列表
	private CreateTopicAdapter topicAdapter;  
	/**
	 * Entry that picker results and decoded pictures are written to; set in initViews, by the
	 * continue button and through setCurrentTopic.
	 */
	private CreateTopicInfo currentTopicInfo;
	private Button resumeButton;  //继续新增按钮
	private Button saveButton;    //保存按钮
	private Button cancelButton;  //取消按钮
	/**
	 * Backing list for the adapter; it only grows, so after initViews it holds at least one entry.
	 */
	private List<CreateTopicInfo> topicList = new ArrayList<CreateTopicInfo>();
	private Bitmap thumbBitmap;
	/**
	 * Last multi-select result; onActivityResult joins it into one comma-separated string.
	 */
	private List<String> resultList;  //多选结果列表
	private ImageCache imageCache;
	private boolean needUpload = true;  //判断题目需要上传到云端
	private DataManager topicStore;
	private UserInfo userInfo;
	private SubjectInfo subjectInfo;
	/**
	 * Null until initRecorder runs; stopRecording checks for that.
	 */
	private VoiceRecorder voiceRecorder;
	private View recordPopup;
	private View recordLoadingHint;
	private View recordingHint;
	private View tooShortHint;
	
	//图片解码完成后保存到缓存并刷新列表
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 258: {
					// The key is the pupil id plus a unique suffix, so each picture gets its own
					// cache file name. It is stored on the current entry so saving can find the
					// file again.
					String key = userInfo.pupilId + CommonUtils.getUniqueSuffix();
					currentTopicInfo.mTopUrlKey = key;
					// Points the shared cache at TEMP_DIR, which saveTopics later copies into
					// TOPIC_INFO_CACHE_DIR; initViews had set it to the topic cache.
					imageCache.setCacheDir(Event.TEMP_DIR);
					imageCache.saveBitmap(key, questionBitmap);
					// The adapter is first created in initViews and is rebuilt here once the
					// question image is in the cache.
					topicAdapter = new CreateTopicAdapter(CreateSelfExamAnswerActivity.this, topicList, imageCache);
					topicListView.setAdapter(topicAdapter);
					break;
				}
				case 259:
					// Request 260 sends this message even when decoding failed, so a null answer
					// picture leaves the key unset but still redraws the list.
					if (answerBitmap != null) {
						String key = userInfo.pupilId + CommonUtils.getUniqueSuffix();
						currentTopicInfo.mAnswerUrlKey = key;
						imageCache.setCacheDir(Event.TEMP_DIR);
						imageCache.saveBitmap(key, answerBitmap);
					}
					topicAdapter.notifyDataSetChanged();
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_topic_activity);
		initViews();
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.btn_resume_create:
				// The new entry becomes current before the editor opens, so the picture returned
				// under request 18 is keyed onto it.
				CreateTopicInfo newCreateinfo = new CreateTopicInfo();
				newCreateinfo.mErrorNum = 1;
				topicList.add(newCreateinfo);
				currentTopicInfo = newCreateinfo;
				// Runs after the add, so the loop also covers the new entry; its row is not on
				// screen yet, so the adapter builds it fresh. The rows' edits are kept in
				// topicList before the list is redrawn.
				readTopicsFromViews();
				topicAdapter.notifyDataSetChanged();
				launchMosaic();
				break;
			case R.id.btn_save_create:
				// On mobile data the user is asked first, and the dialog's dismiss listener then
				// saves. Wi-Fi uploads without asking. With no connection, entries are stored with
				// mNeedUpload set to "true".
				if (NetworkUtils.isMobileConnected(this)) {
					showDialog(SYNC_DIALOG_ID, null);
				} else if (NetworkUtils.isWifiConnected(this)){
					needUpload = true;
					saveTopics();
				} else {
					needUpload = false;
					saveTopics();
				}
				break;
				
			case R.id.btn_cancel_create:
				// Cancel discards every picture made on this screen, both the cached copies and
				// the editor and crop files.
				ImageCache.clearDirectory(Event.TEMP_DIR);
				ImageCache.clearDirectory(Event.ROOT_DIR);
				finish();
				break;
				
			default:
				break;
		}
	}

	/**
	 * Saves every topic in list order. Each entry's fields are copied onto the object tagged on
	 * its row, which is then uploaded or marked for later and stored. Afterwards a gift is
	 * requested for the count, cached images are cleared and the last topic opens in
	 * TopicViewActivityNew.
	 */
	private void saveTopics() {
		int topicSize = topicList.size();
		CreateTopicInfo lastTopic = null;
		// The new pictures move to the topic cache first, so the uploads read them from there.
		ImageCache.copyDirectory(Event.TEMP_DIR, Event.TOPIC_INFO_CACHE_DIR);
		for (int i = 0; i < topicSize; i++) {
			// Row views come from getListItemView, so off-screen rows are rebuilt by the adapter.
			View view = getListItemView(i, topicListView);
			CreateTopicAdapter.ViewHolder viewHolder = (CreateTopicAdapter.ViewHolder) view.getTag();
			
			CreateTopicInfo topicTemp = topicList.get(i);
			// The row carries its own CreateTopicInfo under tag_topic_type. That object, not the
			// list entry, is stored and uploaded, and the copies below carry the list entry's
			// fields onto it.
			CreateTopicInfo topicInfoReal = (CreateTopicInfo) view.getTag(R.id.tag_topic_type);
			topicInfoReal.mTextAnswer = topicTemp.mTextAnswer;
			topicInfoReal.mTopicType = topicTemp.mTopicType;
			topicInfoReal.mKnowledgePoint = topicTemp.mKnowledgePoint;
			topicInfoReal.mFaultAnilysis = topicTemp.mFaultAnilysis;
			topicInfoReal.mImportance = topicTemp.mImportance;
			topicInfoReal.mErrorNum = topicTemp.mErrorNum;
			topicInfoReal.mSummarize = topicTemp.mSummarize;
			topicInfoReal.mSubjectType = topicTemp.mSubjectType;
			// Each entry gets the current time of its own pass, and its last-modified time starts
			// equal to it.
			topicInfoReal.mCreateTime = System.currentTimeMillis();
			topicInfoReal.mLastModify = topicInfoReal.mCreateTime;
			
			if (needUpload) {
				//需要上传到云端,修改是否需要上传标识
				topicInfoReal.mNeedUpload = "false";
				//将题目的图片上传到云端
				dispatchRequest(new TopicUploadRequest(this, topicInfoReal, userInfo), this);
				String fileUrlString = imageCache.getFileName(topicInfoReal.mTopUrlKey);
				// The file is read from TOPIC_INFO_CACHE_DIR because the TEMP_DIR copy is deleted
				// once the loop ends.
				final File uploadFile = new File(Event.TOPIC_INFO_CACHE_DIR + fileUrlString);
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						CommonUtils.uploadFile(uploadFile, ServerConfig.fileUploadUrl, null, false, userInfo);
					}
				}).start();
				
				//如果有答案图片，同步上传答案图片
				if (topicInfoReal.mAnswerUrlKey != null) {
					String answerUKString = imageCache.getFileName(topicInfoReal.mAnswerUrlKey);
					final File answerFile = new File(Event.TOPIC_INFO_CACHE_DIR + answerUKString);
					new Thread(new Runnable() {
							
						@Override
						public void run() {
							CommonUtils.uploadFile(answerFile, ServerConfig.fileUploadUrl, null, false, userInfo);
						}
					}).start();
				}
			} else {
				//不需要上传到云端,修改是否需要上传标识
				topicInfoReal.mNeedUpload = "true";
			}
	
			//将错题信息存入数据库
			topicStore.saveTopic(this, topicInfoReal, false);
			//记录最后一条题目，用于跳转查看
			if (i == topicSize - 1) {
				lastTopic = topicInfoReal;
			}
		}
		
		// Requests gift type 2 with a count equal to the number of entries saved, e.g. three
		// entries give a juice count of 3.
		GiftRequest giftRequest = new GiftRequest(userInfo.pupilUsername, 2);
		giftRequest.setJuiceCount(topicSize);
		dispatchRequest(giftRequest, this);
		//清除SD卡上缓存图片
		ImageCache.clearDirectory(Event.TEMP_DIR);
		// Cleared after saving. The next save sets it again from the network check or a dialog
		// button, but not when the dialog closes without a button.
		needUpload = false;
		// finish only marks this screen to close; the viewer below still starts from it.
		finish();
		Intent intent = new Intent(this, TopicViewActivityNew.class);
		if (lastTopic != null) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("topicInfo", lastTopic);
			List<SubjectInfo> subjectList = SubjectManager.getInstance().getSubjects();
			if (subjectList != null) {
				// The loop does not stop at a match, so if several subjects share the type, the
				// last one is passed.
				for (int j = 0; j < subjectList.size(); j++) {
					SubjectInfo subjectInfo = subjectList.get(j);
					if (subjectInfo.subjectType.equals(lastTopic.mSubjectType)) {
						bundle.putSerializable("subjectInfo",subjectInfo);
					}
				}
			}
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog rValue = null;
		switch (id) {
			case SYNC_DIALOG_ID:
				// The dialog is built once for this id and reused by showDialog, so these
				// listeners serve every later save. The buttons only set needUpload. The save runs
				// in the dismiss listener, which also fires when the dialog closes without a
				// button, leaving needUpload as it was.
				CustomAlertDialog dialog = CommonUtils.createConfirmDialog(this,"同步提示","是否同步错题到云端",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										needUpload = true;
										Log.d("CreateSelfExam", "--------------ok click");
									}
								},
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										needUpload = false;
										Log.d("CreateSelfExam", "--------------cancel click");
									}
								});
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						Log.d("CreateSelfExam", "--------------dismiss");
						saveTopics();
					}
				});
				rValue = dialog;
				break;
				
			default:
				rValue = super.onCreateDialog(id, args);
				break;
		}
		return rValue;
	}
	
	@Override
	public void onResult(int requestType, ApiRequest request) {
		// 上传成功：本地保存的题目记下服务器上的id（在主线程，上面的本地保存之后）
		if (requestType == 157 && request instanceof TopicUploadRequest) {
			CreateTopicInfo topic = ((TopicUploadRequest) request).getTopicInfo();
			topic.id = ((TopicUploadRequest) request).getTopicId();
			topicStore.saveTopic(this, topic, false);
		}
	}
	
	/*
	 *将上层布局中的错题内容读取到本地缓存 
	 */
	private void readTopicsFromViews() {
		int length = topicList.size();
		List<SubjectInfo> subjectList = SubjectManager.getInstance().getSubjects();
		for (int i = 0; i < length; i++) {
			View view = getListItemView(i, topicListView);
			CreateTopicAdapter.ViewHolder viewHolder = (CreateTopicAdapter.ViewHolder) view.getTag();
			
			CreateTopicInfo topicInfo = topicList.get(i);
			// The subject row shows a name, which is matched against the subject list to store its
			// type. With no match mSubjectType keeps its old value; if names repeat, the last
			// match wins.
			for (int j = 0; j < subjectList.size(); j++) {
				TextView titleTV = (TextView) viewHolder.subjectLayout.findViewById(R.id.topic_subject);
				String selectText = titleTV.getText().toString();
				if (subjectList.get(j).subjectName.equals(selectText)) {
					topicInfo.mSubjectType = subjectList.get(j).subjectType;
				}
			}
			TextView titleTV = (TextView) viewHolder.typeLayout.findViewById(R.id.topic_type);
			// The remaining tag fields are stored as the exact text each row shows.
			topicInfo.mTopicType = titleTV.getText().toString();
			titleTV = (TextView) viewHolder.knowledgeLayout.findViewById(R.id.topic_knowledge);
			topicInfo.mKnowledgePoint = titleTV.getText().toString();
			titleTV = (TextView) viewHolder.analyseLayout.findViewById(R.id.topic_error_analyse);
			topicInfo.mFaultAnilysis = titleTV.getText().toString();
			titleTV = (TextView) viewHolder.importanceLayout.findViewById(R.id.topic_importance);
			topicInfo.mImportance = titleTV.getText().toString();
			topicInfo.mSummarize = viewHolder.summaryInput.getText().toString();
		}
	}
	
	
	@Override
	public void initViews() {
		Intent fromIntent = getIntent();
		if (fromIntent != null) {
			// The caller's subject, if given, titles the screen and is returned by getSubjectInfo.
			subjectInfo = (SubjectInfo) fromIntent.getSerializableExtra("key_subject_info");
		}
		topicStore = ClientApplication.getInstance().getDataManager();
		userInfo = topicStore.getUserInfo(this);

	    backButton = (TextView)findViewById(R.id.btn_back);
	    backButton.setVisibility(View.VISIBLE);
	    backButton.setOnClickListener(this);
	    titleView = (TextView)findViewById(R.id.txt_title);
	    titleView.setVisibility(View.VISIBLE);
	    if (subjectInfo != null) {
	    	titleView.setText(subjectInfo.subjectName);
	    } else {
	    	titleView.setText(R.string.add_new_topics);
	    }
		
		//Activity启动就启动大图编辑界面
		launchMosaic();
		
		imageCache = new ImageCache(this);
		imageCache.setCacheDir(Event.TOPIC_INFO_CACHE_DIR);
		
		//错题内容的ListView
		topicListView = (ListView) findViewById(R.id.create_topic_list);
		
		// Starts the list with one entry with error count 1, which stays current until another is
		// added or chosen.
		CreateTopicInfo topicInfo = new CreateTopicInfo();
		topicInfo.mErrorNum = 1;
		currentTopicInfo = topicInfo;
		topicList.add(topicInfo);
		topicAdapter = new CreateTopicAdapter(this, topicList, imageCache);
		topicListView.setAdapter(topicAdapter);
		
		resumeButton = (Button) findViewById(R.id.btn_resume_create);
		resumeButton.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.btn_save_create);
		saveButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.btn_cancel_create);
		cancelButton.setOnClickListener(this);
		recordPopup = findViewById(R.id.rcChat_popup);
		recordLoadingHint = findViewById(R.id.voice_rcd_hint_loading);
		recordingHint = findViewById(R.id.voice_rcd_hint_rcding);
		tooShortHint = findViewById(R.id.voice_rcd_hint_tooshort);
	}
	
	/**
	 * Passes the original and cropped file names to ProMosaic; its result returns under request
	 * code 18.
	 */
	private void launchMosaic() {
		Intent intent = new Intent(this, ProMosaic.class);
		intent.putExtra("original_fileName", "temp.jpg");
		intent.putExtra("croped_filename", "temp_croped.jpg");
		startActivityForResult(intent , 18);
	}


	/**
	 * Nothing to do here on network changes; the network is checked when saving.
	 */
	@Override
	public void checkNetwork() {
		
	}
	
	/*
	 * 获取ListView某条item的View
	 */
	public View getListItemView(int position, ListView listView) {
	    // Rows on screen are ListView children indexed from the first visible position. For
	    // example, with positions 3 to 6 visible, position 5 is child 2.
	    int visibleFirstPosi = listView.getFirstVisiblePosition();  
	    int visibleLastPosi = visibleFirstPosi + listView.getChildCount() - 1;  
	    View view = null;
	    if( position >= visibleFirstPosi && position <= visibleLastPosi ){  
	        //获得子项的view  
	        final int childIndex = position - visibleFirstPosi;  
	        view = listView.getChildAt(childIndex);
	    } else{  
	        final int adapterIndex = position;  
	        // Off-screen rows are built anew by the adapter with no view to reuse, so they are not
	        // attached to the list.
	        view = listView.getAdapter().getView(adapterIndex, null, listView);
	    } 
	    return view;
	}
	
	public void startCrop(Uri uri, int requestCode, String outputFIeName) {
		// Asks a crop activity to write a JPEG to ROOT_DIR/outputFIeName. With return-data false,
		// the picture comes back as that file, not in the result intent.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Event.ROOT_DIR, outputFIeName)));
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, requestCode);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than OK, from the editor or from a picker, closes this screen.
		if (resultCode != RESULT_OK) {
			finish();
		} else {
			if (resultCode == RESULT_OK) {
				String selectText = "";
				if (data != null) {
					// Multi-select pickers return a list whose items are joined with commas. For
					// example, [a, b, c] gives "a,b,c", and an empty or missing list gives an
					// empty string.
					resultList = (List<String>) data.getSerializableExtra("result");
					if (resultList != null) {
						String breakStr = "";
						for (int i = 0; i < resultList.size(); i++) {
							if (i == 0) {
								selectText += resultList.get(i);
							} else {
								breakStr = ",";
								selectText += breakStr + resultList.get(i);
							}
						}
						
					}
				}
				// Request code 33 sets the current topic's subject type and 22 its knowledge point;
				// 21, 23, 24, 53 and 54 (TagActivity) set its type, fault analysis, importance,
				// source and tag.
				if (requestCode == 33) {
					Log.d("CreateSelfExam", "----------selectText:" + selectText);
					// The joined text is compared with subject names; with no match the subject
					// type stays unchanged.
					List<SubjectInfo> subjectList = SubjectManager.getInstance().getSubjects();
					for (int j = 0; j < subjectList.size(); j++) {
						if (subjectList.get(j).subjectName.equals(selectText)) {
							currentTopicInfo.mSubjectType = subjectList.get(j).subjectType;
						}
					}
					topicAdapter.notifyDataSetChanged();
					
				}  else if (requestCode == 22) {
					currentTopicInfo.mKnowledgePoint = selectText;
					topicAdapter.notifyDataSetChanged();
				} else if (requestCode == 21 || requestCode == 23 || requestCode == 24
						|| requestCode == 53 || requestCode == 54) {
					// TagActivity returns every tag field under its own key.
					currentTopicInfo.mTopicType = data.getStringExtra("topicType");
					currentTopicInfo.mFaultAnilysis = data.getStringExtra("errorAnalyse");
					currentTopicInfo.mImportance = data.getStringExtra("importance");
					currentTopicInfo.topicSource = data.getStringExtra("topicSource");
					currentTopicInfo.topicTag = data.getStringExtra("custom_tag");
					topicAdapter.notifyDataSetChanged();
				}
			}
			
			// Code 17 leads to the crop step, whose result returns as 18.
			if (requestCode == 17) {
				File file = new File(Event.ROOT_DIR, "temp.jpg");
				startCrop(Uri.fromFile(file), 18, "temp_cropped.jpg");
			}
			
			// The edited question picture is decoded on the main thread. A null result, from a
			// missing or undecodable file, stops here without touching the current entry.
			if (requestCode == 18) {
				File file = new File(Event.ROOT_DIR, "temp_croped_mosaic.jpg");
				questionBitmap = decodeBitmap(Uri.fromFile(file));
				
				if (questionBitmap == null) {
					return;
				} else {
					Message msg = new Message();
					msg.what = 258;
					messageHandler.sendMessage(msg);
				}
			}
			
			// The answer picture takes the same two steps as the question one: 19 to crop, 20 to
			// decode.
			if (requestCode == 19) {
				File file = new File(Event.ROOT_DIR, "answer_temp.jpg");
				//大图cropped,进入大图编辑
				startCrop(Uri.fromFile(file), 20, "answer_temp_cropped.jpg");
			}
			
			if (requestCode == 20) {
				File file = new File(Event.ROOT_DIR, "answer_temp_croped_mosaic.jpg");
				answerBitmap  = decodeBitmap(Uri.fromFile(file));
				if (answerBitmap == null) {
					return;
				} else {
					Message msg = new Message();
					msg.what = 259;
					messageHandler.sendMessage(msg);
				}
			}
			
			// Answer-type result: the category and text answer go onto the current entry, and the
			// answer picture is decoded again.
			if (requestCode == 260) {
				if (data != null) {
					String result = data.getStringExtra("topicType");
					currentTopicInfo.mTopicCategory = result;
					String textAnswer = "";
					// Single-option answers come as a list joined without separators, e.g. [A, C]
					// gives "AC". Other types send one string, which may be null.
					if ("singleOption".equals(result)) {
						ArrayList<String> anArrayList = data.getStringArrayListExtra("textAnswer");
						if (anArrayList != null) {
							for (int i = 0; i < anArrayList.size(); i++) {
								textAnswer += anArrayList.get(i);
							}
						}
					} else {
						textAnswer = data.getStringExtra("textAnswer");
					}
					currentTopicInfo.mTextAnswer = textAnswer;
				}
				
				File fileAnswer = new File(Event.ROOT_DIR, "answer_temp_croped_mosaic.jpg");
				answerBitmap = decodeBitmap(Uri.fromFile(fileAnswer));
				// Sent even when decoding returned null; the handler then only redraws the list.
				Message msg = new Message();
				msg.what = 259;
				messageHandler.sendMessage(msg);
			}
		}
	}
	
	/*
	 * 此方法暂时没有使用的地方了
	 */
	private void launchTopicTypeSelect() {
		// Its result is handled under code 260 in onActivityResult.
		Intent intent = new Intent(this, TopicTypeSelectActivity.class);
		startActivityForResult(intent, 260);
	}
	
	//计算图片的压缩比例
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    // Scales by the ratio of the shorter side, rounded: 2000x1000 for 500x500 gives
	    // round(1000/500)=2, as does 1000x2000. When only one side exceeds its bound the result
	    // can be 0, e.g. 600x100 gives round(100/500)=0, which BitmapFactory treats like 1.
	    if (height > reqHeight || width > reqWidth) {
	        if (width > height) {
	            inSampleSize = Math.round((float) height / (float) reqHeight);
	        } else {
	            inSampleSize = Math.round((float) width / (float) reqWidth);
	        }
	    }
	    return inSampleSize;
	}

	private Bitmap decodeSampledBitmap(Uri uri, int reqWidth, int reqHeight) {
		Bitmap bitmap = null;
		try {
			final BitmapFactory.Options options = new BitmapFactory.Options();

		    // The first pass reads only the size and uses up the stream, so a second stream is
		    // opened for the real decode.
		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
		    
		    
		    options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		    options.inJustDecodeBounds = false;
			bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri), null, options);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	private Bitmap decodeBitmap(Uri uri) {
		Bitmap bitmap = null;
		// The stream closes on return. The result is null when the file cannot be opened or its
		// data is not a picture.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			bitmap =  BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	public static Bitmap loadTempCropped(String filename){
		Bitmap rValue = null;
		try {
			// Reads ROOT_DIR/temp_cropped.jpg and returns null if the file cannot be read or
			// decoded.
			rValue = BitmapFactory.decodeStream(new FileInputStream(new File(Event.ROOT_DIR, "temp_cropped.jpg")));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return rValue;
	}
	
	
	private static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] bytes = new byte[Event.BUFFER_SIZE];
		// Copies in BUFFER_SIZE chunks until read returns -1; neither stream is closed here.
		for (;;) {
			int count = is.read(bytes);
			if (count == -1) {
				break;
			}
			os.write(bytes, 0, count);
		}
	}
	
	private Bitmap decodeScaledFile(String path, int reqWidth, int reqHeight) {
		float deltaX = 0;
		float deltaY = 0;

		// Load the image with only the size and not the data.
		BitmapFactory.Options options = new BitmapFactory.Options();

		options.inJustDecodeBounds = true;
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		BitmapFactory.decodeFile(path, options);

		int bitmapWidth = options.outWidth;
		int bitmapHeight = options.outHeight;

		// Determine how much to scale down the image
		if (bitmapWidth > reqWidth || bitmapHeight > reqHeight) {
			deltaX = (float) bitmapWidth / (float) reqWidth;
			deltaY = (float) bitmapHeight / (float) reqHeight;
		}
		// Decode the image file into a Bitmap sized to fill the view
		options.inJustDecodeBounds = false;
		// The larger ratio is truncated. A 2000x1000 file for 500x500 gives 4 and 2, so sample
		// size 4 and a 500x250 decode, which the last step stretches to 500x500. The output always
		// has the requested size, whatever the source shape.
		options.inSampleSize = (int) Math.max(deltaX, deltaY);

		WeakReference<Bitmap> bitmap = new WeakReference<Bitmap>(
				BitmapFactory.decodeFile(path, options));

		return Bitmap
				.createScaledBitmap(bitmap.get(), reqWidth, reqHeight, true);
	}
	
	public void setCurrentTopic(CreateTopicInfo topic) {
		this.currentTopicInfo = topic;
	}

	public CreateTopicInfo getCurrentTopic() {
		return currentTopicInfo;
	}

	/**
	 * No knowledge tree is loaded on this screen; the knowledge point picker then offers the
	 * points the pupil has used in the subject.
	 */
	public List<TreeNode> getTreeNodes() {
		return null;
	}

	public SubjectInfo getSubjectInfo() {
		return subjectInfo;
	}

	/**
	 * Shows the recording popup: the loading hint first, the recording hint 300 ms later unless
	 * the last recording was too short.
	 */
	public void showRecordingPopup(final boolean tooShort) {
		recordPopup.setVisibility(View.VISIBLE);
		recordLoadingHint.setVisibility(View.VISIBLE);
		recordingHint.setVisibility(View.GONE);
		tooShortHint.setVisibility(View.GONE);
		// Posted on messageHandler, so the switch runs on the main thread. With tooShort set, the
		// loading hint stays until another call changes it.
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!tooShort) {
					recordLoadingHint.setVisibility(View.GONE);
					recordingHint.setVisibility(View.VISIBLE);
				}
			}
		}, 300);
	}

	/** New recordings go to TEMP_DIR, where the rows play them and saving picks them up. */
	public void initRecorder() {
		voiceRecorder = new VoiceRecorder();
		voiceRecorder.setOutputDir(Event.TEMP_DIR);
	}

	public void startRecording(String fileName) {
		voiceRecorder.start(fileName);
	}

	public void setRecordingHintVisible(boolean visible) {
		// Hiding the hint also hides the whole popup; showing it leaves the popup as it is.
		recordingHint.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (!visible) {
			recordPopup.setVisibility(View.GONE);
		}
	}

	/** Returns whether a recording was written (see VoiceRecorder.stop). */
	public boolean stopRecording() {
		return voiceRecorder != null && voiceRecorder.stop();
	}

	/** Shows the too-short hint for 500 ms, then closes the popup and clears the adapter's flag. */
	public void showTooShortHint() {
		recordPopup.setVisibility(View.VISIBLE);
		recordLoadingHint.setVisibility(View.GONE);
		recordingHint.setVisibility(View.GONE);
		tooShortHint.setVisibility(View.VISIBLE);
		messageHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				tooShortHint.setVisibility(View.GONE);
				recordPopup.setVisibility(View.GONE);
				topicAdapter.setTooShort(false);
			}
		}, 500);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		//清除SD卡上缓存图片
		ImageCache.clearDirectory(Event.TEMP_DIR);
		ImageCache.clearDirectory(Event.ROOT_DIR);
		
	}
}
