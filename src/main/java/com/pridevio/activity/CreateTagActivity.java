/*
 * Lets the user pick up to 10 topic tags for one subject and returns the chosen names to the
 * caller. checkNetwork reads the subject, then loadTags shows the user's stored tags for it, or
 * asks the server and waits behind a loading dialog. onResult turns the server codes into handler
 * messages that reload, show sample tags or show a time-out view. Each typed tag is checked
 * against existingTags and newTags, then shown as a grey entry in selectedTagLayout and, at most
 * once, as a blue entry in cuotiTagLayout backed by myTagNames. Confirm returns myTagNames as the
 * "result" extra.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.TagInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.cuotiben.R;
import com.pridevio.request.TagsRequest;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.TagQueryRequest;
import com.pridevio.data.DataManager;
import com.pridevio.utils.DialogUtils;
import com.pridevio.view.AutoLineLinearLayout;
import com.pridevio.view.CustomAlertDialog;

import java.util.ArrayList;

public class CreateTagActivity extends BaseActivity {
	private TextView backButton;
	private TextView confirmButton;
	private EditText tagInput;
	private TextView addTagButton;
	private AutoLineLinearLayout selectedTagLayout;
	private AutoLineLinearLayout cuotiTagLayout;
	private String subject;
	private SubjectManager tagManager;
	private TagQueryRequest tagRequest;
	private DataManager tagService;
	private UserInfo userInfo;
	private String[] sampleTags;
	private ImageView emptyImage;
	private RelativeLayout tagContentLayout;
	private TextView tagHintView;
	private String sampleHint = "示例标签(仅供参考，请在输入框中添加)";
	private String myTagHint = "我的标签";
	private Dialog loadingDialog;
	/**
	 * Names handed back on confirm, kept in the same order as the blue views in cuotiTagLayout.
	 */
	private ArrayList<String> myTagNames = new ArrayList<String>();
	/**
	 * Tags loaded from storage for this subject; a long press on them shows a notice but never
	 * deletes them.
	 */
	private ArrayList<TagInfo> existingTags = new ArrayList<TagInfo>();
	/**
	 * Tags typed during this visit; only these can be deleted by long press.
	 */
	private ArrayList<TagInfo> newTags = new ArrayList<TagInfo>();
	/**
	 * Used as TagClickListener types: 1 removes a blue view and its name, 2 adds a grey tag's
	 * name, and 3 (sample tags) does nothing.
	 */
	private static final int TYPE_SAMPLE = 1;
	private static final int TYPE_CUOTI = 2;
	/**
	 * Count of existingTags plus accepted newTags; adding stops at 10, and a confirmed deletion
	 * lowers it.
	 */
	int tagCount;

	/**
	 * Created on the main thread, so the dialog and views are touched on the UI thread whatever
	 * thread onResult runs on.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// After the server answers 261, tags are read again from local storage; if they
				// are still empty, loadTags sends another request.
				loadTags();
				break;
	
			case 2:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// A 262 answer leaves the subject without tags, so fixed samples are shown under
				// the sample hint.
				tagHintView.setText(sampleHint);
				loadSampleTags();
				break;

			case 263:
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				Toast.makeText(CreateTagActivity.this, getString(R.string.login_time_out),Toast.LENGTH_SHORT).show();
				emptyImage.setVisibility(View.VISIBLE);
				tagContentLayout.setVisibility(View.GONE);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_tag_activity);
		// initViews must run first, because loadTags uses tagService, userInfo and the views it
		// sets up.
		initViews();
		checkNetwork();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.anim_activity_fade_out);
			break;

		case R.id.btn_common:
			if (newTags.size()>0) {
			}
			Intent intent = new Intent();
			// myTagNames goes back as it is, including names picked by clicking grey stored tags.
			intent.putStringArrayListExtra("result", myTagNames);
			setResult(RESULT_OK, intent);
			finish();
			break;
			
		case R.id.tv_add_tag:
			final String pupilName = userInfo.pupilUsername;
			// The first add after samples were shown swaps the hint and clears the sample views
			// from selectedTagLayout.
			if (tagHintView.getText().toString().equals(sampleHint)) {
				tagHintView.setText(myTagHint);
				if (selectedTagLayout.getChildCount()>0) {
					selectedTagLayout.removeAllViews();
				}
			}
			
			final String tagContent = tagInput.getText().toString().trim();
			// The emptiness check runs on the trimmed text, and the stored tag is trimmed.
			if (!TextUtils.isEmpty(tagContent)) {
				// Example: with 8 stored tags, tagCount starts at 8, so two more adds are accepted
				// and the third gets the limit toast.
				if (tagCount < 10) {
					TagInfo tagInfo = new TagInfo();
					String myTag = tagInput.getText().toString().trim();
					// Checks stored tags first, then this visit's tags; a match shows a toast and
					// clears the input.
					boolean isRepeated = isDuplicateTag(false, myTag, existingTags, newTags);
					boolean isLoacalRepeated = false;
					
					if (!isRepeated) {
						tagInfo.subjectType = subject;
						tagInfo.topicTag = myTag;
						tagInfo.userName = pupilName;
						//将每次输入的标签都先保存在newTags集合中，方便后续与每次输入的标签进行校验，判断是否重复
						newTags.add(tagInfo);
						tagCount++;
						addTagView(myTag,TYPE_CUOTI);
						
						// The name may already be in myTagNames if the user clicked a grey stored
						// tag; in that case no second blue view is made.
						isLoacalRepeated = isDuplicateName(isRepeated, myTag, myTagNames);
						//如果没有重复则添加标签到myTagNames集合中并添加到错题集标签布局中
						if (!isLoacalRepeated) {
							myTagNames.add(myTag);
							// addMyTagView reads tagInput itself, so the input must not be cleared
							// before this call; on success the text is left in place.
							addMyTagView();
						} 
						hideKeyboard();
					}else{
						tagInput.setText("");
					}
				}else{
					Toast.makeText(getApplicationContext(), "最多10个标签", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplicationContext(), "输入的内容不能为空",Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 隐藏键盘
	 */
	public void hideKeyboard(){
		InputMethodManager inputManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard if it is shown; nothing happens when it is already hidden.
		inputManager.hideSoftInputFromWindow(tagInput.getWindowToken(), 0);
	}

	//判断标签是否重复
	private boolean isDuplicateTag(boolean isRepeated,String myTag,ArrayList<TagInfo> tags1,ArrayList<TagInfo> tags2){
		// Returns true if the passed flag is already true or myTag equals a topicTag in tags1, or
		// in tags2 only when tags1 has no match; each match shows its own toast.
		for (int i = 0; i < tags1.size(); i++) {
			if (myTag.equals(tags1.get(i).topicTag)) {
				isRepeated = true;
				Toast.makeText(getApplicationContext(), "新添标签不能重复，请重新输入", Toast.LENGTH_SHORT).show();
			}
		}

		if(!isRepeated){
			for (int i = 0; i < tags2.size(); i++) {
				if (myTag.equals(tags2.get(i).topicTag)) {
					isRepeated = true;
					Toast.makeText(getApplicationContext(), "标签不能重复，请重新添加", Toast.LENGTH_SHORT).show();
				}
			}
		}
		return isRepeated;
	}
	
	private boolean isDuplicateName(boolean isExisted,String myTag,ArrayList<String> tags){
		// Returns isExisted OR-ed with whether any entry equals myTag; every match shows a toast.
		int size = tags.size();
		for (int i = 0; i < size; i++) {
			if (myTag.equals(tags.get(i))) {
				isExisted = true;
				Toast.makeText(getApplicationContext(), "标签不能重复，请重新添加",
						Toast.LENGTH_SHORT).show();
			}
		}
		return isExisted;
	}
	
	//向错题集标签中添加标签
	private void addMyTagView(){
		// Uses the current trimmed input text, which is the tag just accepted in onClick.
		TextView text = createTagView(tagInput.getText().toString().trim());
		cuotiTagLayout.addView(text);
	}
	
	//当自己在输入删除标签后，此时自己输入的标签已经被删除，如果想重新添加该标签，需要将该标签重新添加到错题集标签中
	private void addCuotiTagView(String myTag){
		TextView text = createTagView(myTag);
		cuotiTagLayout.addView(text);
	}
	
	private TextView createTagView(String myTag){
		// Builds a blue tag view whose click listener is type 1, so clicking it removes the view
		// and its name from myTagNames.
		TextView text = new TextView(CreateTagActivity.this);
		text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		text.setText(myTag);
		text.setBackgroundResource(R.drawable.text_create_tag_blue_background);//需要加背景
		text.setTextColor(Color.WHITE);
		text.setTextSize(14);
		text.setPadding(10, 5, 10, 5);
		// 标签点击事件
		text.setOnClickListener(new TagClickListener(TYPE_SAMPLE,text));
		return text;
	}
	
	private void addTagView(String myTag,int type) {
		try {
			// Grey views of type 1 or 2 get a long-click handler for deletion, while samples (type
			// 3) do not. Any exception is printed and the view is not added.
			TextView text = new TextView(CreateTagActivity.this);
			text.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT));
			text.setText(myTag);
			text.setBackgroundResource(R.drawable.text_create_tag_background);//需要加背景
			text.setTextColor(getResources().getColor(R.color.gray));
			text.setTextSize(14);
			text.setPadding(15, 5, 15, 5);
			// 标签点击事件
			text.setOnClickListener(new TagClickListener(type,text));
			if (type != 3) {
				text.setOnLongClickListener(new TagLongClickListener(text));
			}
			selectedTagLayout.addView(text);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tag标签长按事件
	 */
	private class TagLongClickListener implements View.OnLongClickListener{

		TextView v;
		
		public TagLongClickListener(TextView v) {
			this.v = v;
		}
		
		@Override
		public boolean onLongClick(View v) {
			// A tag matching newTags gets a delete confirmation, and one matching existingTags
			// only gets a notice. Returning false leaves the long press unconsumed, so the click
			// listener can also fire on release.
			String myTag = this.v.getText().toString().trim();
			for (int i = 0; i < newTags.size(); i++) {
				if (myTag.equals(newTags.get(i).topicTag)) {
					confirmDelete(this.v, "确定删除该新标签吗？",true);
				}
			}
			
			//已有的标签只提示，不允许删除
			for (int i = 0; i < existingTags.size(); i++) {
				if (myTag.equals(existingTags.get(i).topicTag)) {
					confirmDelete(this.v, "除新添加的标签外，该标签不能被删除！",false);
				}
			}
			return false;
		}
	}
	
	/**
	 * @param isdelete 为true时确认后删除该标签
	 * @description 删除标签前弹出确认提示
	 */
	public void confirmDelete(final TextView v,String msg,final boolean isdelete){
		new CustomAlertDialog.AlertBuilder(this)
		.setTitle("温馨提示")
		.setMessage(msg)
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only a confirmed delete changes state: the grey view, its newTags entry, one
				// tagCount slot and its myTagNames entry all go.
				if (isdelete) {
					String myTag = v.getText().toString();
					selectedTagLayout.removeView(v);
					// Each topicTag occurs at most once in newTags, since isDuplicateTag refuses
					// repeats, so this loop removes one entry.
					for (int i = 0; i < newTags.size(); i++) {
						TagInfo tagInfo = newTags.get(i);
						if (myTag.equals(tagInfo.topicTag)) {
							newTags.remove(tagInfo);
						}
					}
					if (newTags.contains(myTag)) {
						newTags.remove(newTags.indexOf(myTag));
					}
					tagCount--;
					myTagNames.remove(myTag);
					// The blue row is cleared and redrawn, so after the removal its order follows
					// myTagNames.
					cuotiTagLayout.removeAllViews();
					refreshMyTags();
				}
			}
		})
		.setNegativeButton("取消",null)
		.show();
	}
	
	protected void refreshMyTags(){
		// Redraws one blue view per name in list order; callers clear cuotiTagLayout first, or
		// views would double.
		for (int i = 0; i < myTagNames.size(); i++) {
			String myTag = myTagNames.get(i);
			TextView text = createTagView(myTag);
			cuotiTagLayout.addView(text);
		}
	}
	
	private class TagClickListener implements View.OnClickListener {
		TextView tagContent;
		int type;

		public TagClickListener(int type,TextView v) {
			this.tagContent = v;
			this.type = type;
		}
		
		@Override
		public void onClick(View v) {
			// Example: clicking a grey tag adds its name to myTagNames and the blue row once, and
			// clicking that blue view then removes both.
			String str = tagContent.getText().toString().trim();
			if (type == TYPE_SAMPLE) {
				cuotiTagLayout.removeView(tagContent);
				myTagNames.remove(str);
			}else if (type == TYPE_CUOTI) {
				boolean isexist = isDuplicateName(false, str, myTagNames);
				if (!isexist) {
					myTagNames.add(str);
					addCuotiTagView(str);
				}
			}else if (type == 3) {
				//示例标签点击不添加，用户只能自己输入标签
			}
		}
	}

	@Override
	public void onResult(int resultCode, ApiRequest request) {
		// 261 means tags were fetched, 262 that there are none, and 263 a login time-out; other
		// codes are ignored.
		switch (resultCode) {
		case 261:
			handler.sendEmptyMessage(1);
			break;
		
		case 262:
			handler.sendEmptyMessage(2);
			break;
			
		case 263:
			handler.sendEmptyMessage(263);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void checkNetwork() {

		Intent intent = getIntent();
		// subject must be read before loadTags, which uses it both for the storage lookup and for
		// the request.
		subject = intent.getStringExtra("subject");//学科类型
		//得到已经添加过的标签集合
		loadTags();
	}

	/**
	 * @description 当该学科的标签不为空时，直接显示，否则从服务器请求标签
	 */
	private void loadTags(){
		// existingTags is replaced by the stored list and deduplicated, and tagCount restarts from
		// its size; stored tags become grey type 2 views.
		existingTags = tagService.getTags(this, subject, userInfo.pupilUsername);
		removeDuplicateTags();
		tagCount = existingTags.size();
		if (existingTags!=null && existingTags.size()>0) {
			tagHintView.setText(myTagHint);
			for (int i = 0; i < existingTags.size(); i++) {
				final TagInfo tagInfo = existingTags.get(i);
				addTagView(tagInfo.topicTag,TYPE_CUOTI);
			}
		}else {
			final String pupilName = userInfo.pupilUsername;
			// The loading dialog stays up until handler gets message 1, 2 or 263.
			dispatchRequest(new TagsRequest(this, subject, pupilName), this);
			loadingDialog = DialogUtils.createLoadingDialog(this);
			loadingDialog.show();
		}
	}
	
	private void removeDuplicateTags(){
		// Example: for [A, B, A', A''] sharing topicTag A, this collects A' and A'' at i=0 and A''
		// again at i=2. Each collected entry is then removed through contains/remove, which match
		// by TagInfo.equals. Any exception, such as a null topicTag, is printed and stops the
		// pass.
		ArrayList<TagInfo> dulTags = new ArrayList<TagInfo>();
		try {
			if (existingTags.size()>0) {
				for (int i = 0; i < existingTags.size(); i++) {
					TagInfo tag = existingTags.get(i);
					for (int j = i+1; j < existingTags.size(); j++) {
						TagInfo t2 = existingTags.get(j);
						if (tag.topicTag.equals(t2.topicTag)) {
							dulTags.add(t2);
						}
					}
				}
				
				if (dulTags.size()>0) {
					for (int i = 0; i < dulTags.size(); i++) {
						TagInfo t = dulTags.get(i);
						for (int j = 0; j < existingTags.size(); j++) {
							if (existingTags.contains(t)) {
								existingTags.remove(t);
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * @description 获取该学科示例标签
	 */
	private void loadSampleTags(){
		// Picks the fixed samples for the subject key. They are added as type 3, so they can be
		// neither picked nor deleted, and they are cleared on the first add.
		if (subject.equals("chinese")) {
			sampleTags = new String[]{"文言文","古诗","诗歌","诗词"};
		}else if (subject.equals("math")) {
			sampleTags = new String[]{"数学","集合","图形","线性"};
		}else if (subject.equals("english")) {
			sampleTags = new String[]{"英语","句子","语法","语句"};
		}else if (subject.equals("physics")) {
			sampleTags = new String[]{"物理","重力","万有引力","惯性"};
		}else if (subject.equals("chemistry")) {
			sampleTags = new String[]{"化学","高锰酸钾","化学式","实验"};
		}else if (subject.equals("biology")) {
			sampleTags = new String[]{"生物","化石","大理石"};
		}else if (subject.equals("politics")) {
			sampleTags = new String[]{"政治","证券","市场","财政"};
		}else if (subject.equals("geography")) {
			sampleTags = new String[]{"地理","古诗","首都","经纬度"};
		}else if (subject.equals("history")) {
			sampleTags = new String[]{"历史","圆明园","封建社会","资本主义"};
		}
		for (int i = 0; i < sampleTags.length; i++) {
			addTagView(sampleTags[i],3);
		}
	}

	@Override
	public void initViews() {
		tagService = ClientApplication.getInstance().getDataManager();
		userInfo = tagService.getUserInfo(this);
		tagContentLayout = (RelativeLayout) findViewById(R.id.tag_content_layout);
		emptyImage = (ImageView) findViewById(R.id.iv_create_tag_imageview);
		tagHintView = (TextView) findViewById(R.id.tv_my_tag_or_sampletag);
		tagManager = SubjectManager.getInstance();
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		confirmButton = (TextView) findViewById(R.id.btn_common);
		confirmButton.setText(R.string.btn_confirm);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(this);
		tagInput = (EditText) findViewById(R.id.et_input_tag_type);
		// Caps each typed tag at 10 characters.
		tagInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(10)});
		addTagButton = (TextView) findViewById(R.id.tv_add_tag);
		addTagButton.setOnClickListener(this);
		selectedTagLayout = (AutoLineLinearLayout) findViewById(R.id.add_tag_layout);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Both flow layouts get the screen width in pixels and a reserved width of 100.
		int screenWidth = dm.widthPixels;
		selectedTagLayout.setParentWidth(screenWidth);
		selectedTagLayout.setReservedWidth(100);
		cuotiTagLayout = (AutoLineLinearLayout) findViewById(R.id.add_cuoti_tag_layout);
		cuotiTagLayout.setParentWidth(screenWidth);
		cuotiTagLayout.setReservedWidth(100);
	}
}
