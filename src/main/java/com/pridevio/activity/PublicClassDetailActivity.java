/*
 * Shows a public class's details and lets the current pupil join it. onCreate binds the views,
 * then checkNetwork reads the PublicClassInfo passed in the intent, fills the header and starts
 * the cover load plus the teacher-info and class-detail requests. Each request reports back
 * through onResult, which stores its payload in a field and then posts a code to uiHandler; the
 * handler reads that field to update views, so the field has to be set before the message is sent.
 * Teacher info in turn triggers a thumbnail request, and the confirm button sends a join request
 * whose outcome shows either a share dialog or a toast.
 */
package com.pridevio.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.pridevio.adapter.PupilGridAdapter;
import com.pridevio.common.ClassDetailInfo;
import com.pridevio.common.ContactUserItem;
import com.pridevio.common.PublicClassInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.ClassInfoRequest;
import com.pridevio.request.PublicClassDetailRequest;
import com.pridevio.request.TeacherInfoRequest;
import com.pridevio.request.ThumbnailRequest;
import com.pridevio.player.MediaPlayActivity;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;
import com.pridevio.view.CircleImageView;
import com.pridevio.view.ShareDialog;
import com.pridevio.view.topic.BaseViewHolder;

import java.util.List;

/**
 * Handles clicks for every view registered with this, and receives request results in onResult for
 * requests dispatched with this as the callback.
 */
public class PublicClassDetailActivity extends BaseActivity {
	/**
	 * Logged-in user read in checkNetwork; its pupilId becomes the student id of the join request.
	 */
	private UserInfo userInfo;
	/**
	 * Intent key for the Serializable PublicClassInfo; without it classInfo stays null and no
	 * request is sent.
	 */
	public static final String EXTRA_PUBLIC_CLASS_INFO = "public_class_info";
	/**
	 * Intent boolean key; when true the confirm button stays visible but opens the class instead
	 * of sending a join request.
	 */
	public static final String EXTRA_IS_HIDE_BOTTOM = "is_hide_bottom";
	/**
	 * Class shown here; code 218 later copies pupils and description into this same object.
	 */
	public PublicClassInfo classInfo;
	private TextView backButton;
	private TextView titleText;
	private TextView shareButton;
	private RelativeLayout topLayout;
	private ImageView coverImage;
	private TextView coverNameText;
	private TextView gradeText;
	private TextView schoolNameText;
	private LinearLayout joinedPupilsLayout;
	private TextView classDescText;
	private RelativeLayout bottomLayout;
	private RelativeLayout headerPicLayout;
	private CircleImageView headerPic;
	private TextView classNameText;
	private TextView teacherNameText;
	private TextView teacherFeatureTitleText;
	private TextView teacherFeatureText;
	private RelativeLayout teacherDetailLayout;
	private TextView teacherAgeText;
	private TextView degreeText;
	private TextView graduateSchoolText;
	private TextView workInText;
	private TextView microCourseNumberText;
	private TextView classExplainText;
	private ImageView videoThumbnailImage;
	private TextView confirmButton;
	/**
	 * Teacher details from TeacherInfoRequest; the join button and the video tap do nothing until
	 * this is set.
	 */
	private ClassDetailInfo classDetail;
	/**
	 * Set in onResult just before code 292 is posted.
	 */
	private String thumbnailUrl;
	private View playIcon;
	private DisplayImageOptions coverOptions,avatarOptions;
	private View videoThumbnailFrame;
	private TextView pupilCountText;
	private GridView pupilGrid;
	private PupilGridAdapter pupilAdapter;

	private HorizontalScrollView selectAreaScroll;
	/**
	 * Small cover bitmap handed to share dialogs; stays null until the 60x60 load finishes, and is
	 * recycled in onDestroy.
	 */
	private Bitmap coverBitmap;
	/**
	 * Only the dialog opened after a successful join is kept here, so onStop can dismiss it.
	 */
	private ShareDialog shareDialog;
	/**
	 * Error text from a failed join, read by the handler for code 194; a null or empty value gives
	 * the generic failure toast.
	 */
	private String joinMessage;
	/**
	 * Opens MyClassActivity for this class; does nothing unless a positive classId is known.
	 */
	private View.OnClickListener classClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(classInfo != null && classInfo.classId > 0){
				Intent intent = new Intent(PublicClassDetailActivity.this, MyClassActivity.class);
				intent.putExtra("classId", classInfo.classId);
				intent.putExtra("isNewAddPublicClass", true);
				startActivity(intent);
			}
		}
	};
	/**
	 * Applies view updates for codes posted by onResult. It is created while the activity is
	 * constructed, so it uses that thread's looper. Codes 217, 219 and 293 reach default and
	 * change nothing.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Join succeeded: the button switches to opening the class, an add_public_class
			// broadcast goes out, and a share dialog marked as a join success is shown with the
			// cover bitmap if it has loaded.
			case 193:
				confirmButton.setText(getString(R.string.look_class));
				confirmButton.setOnClickListener(classClickListener);
				Intent intent = new Intent("add_public_class");
				sendBroadcast(intent);
				shareDialog = new ShareDialog(PublicClassDetailActivity.this, PublicClassDetailActivity.this,
						R.style.shareDialogTheme, "", classInfo.className, classInfo.teacherName);
				shareDialog.setShareUrl(ServerConfig.classSchoolShareUrl + classInfo.classId);
				shareDialog.setShareType(1);
				shareDialog.setJoinSuccess(true);
				shareDialog.setShareBitmap(coverBitmap);
				String url = ServerConfig.fileDownloadUrl + "?file_id=" + classInfo.cover;
				shareDialog.setImageUrl(url);
				shareDialog.setClassId(String.valueOf(classInfo.classId));
				shareDialog.show();
				break;
			case 194:
				if(TextUtils.isEmpty(joinMessage)){
					Toast.makeText(PublicClassDetailActivity.this, "加入班级失败", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(PublicClassDetailActivity.this, joinMessage, Toast.LENGTH_SHORT).show();
				}
				break;
			case 292:
				// A null or empty URL leaves the thumbnail frame unchanged.
				if(!TextUtils.isEmpty(thumbnailUrl)){
					videoThumbnailFrame.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(thumbnailUrl, videoThumbnailImage);
				}
				break;
			case 290:
				if(classDetail != null){
					bindClassDetail(classDetail);
				}
				break;
			case 218:
				// Description was copied into classInfo in onResult; if the detail response was
				// null this still shows the intent's original value.
				classDescText.setText(classInfo.description);
				
				if (classInfo.pupils != null && classInfo.pupils.size() > 0) {
					// The count label uses the full list size before fitPupilGridToOneRow trims
					// the adapter, so it can be larger than the number of avatars shown.
					pupilCountText.setText(getString(R.string.text_class_stu_count, String.valueOf(classInfo.pupils.size())));
					pupilAdapter.setTotalCount(classInfo.pupils.size());
					joinedPupilsLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < classInfo.pupils.size(); i++) {
						UserInfo userInfo = classInfo.pupils.get(i);
						pupilAdapter.addItem(new ContactUserItem(userInfo));
					}
					
					fitPupilGridToOneRow();
				}
				break;
			default:
				break;
			}
		}
	};

	
	@Override
	protected void onStop() {
		super.onStop();
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
		}
		
	}
	
	// Trims the pupil list to what fits in one row and sizes the grid to it.
	private void fitPupilGridToOneRow() {
		// Each avatar cell is the px value of 40dp; the available row is the screen width less
		// that same amount. For example, with 120 px per cell on a 1080 px screen, measuredHeight
		// is 960 and count is 8.
		int converViewWidth = CommonUtils.dip2px(40);
		int measuredHeight = CommonUtils.getScreenWidth(PublicClassDetailActivity.this) - CommonUtils.dip2px(40);
		int count = measuredHeight / converViewWidth;
		Logger.debug("PublicDetail--converViewWidth=" + converViewWidth + ",measuredHeight="
				+ measuredHeight + ",count=" + count);
		// A list of 1 to count+1 items loses only its last item; a longer one loses items from the
		// front until count remain. With count 8, 9 pupils become the first 8, while 20 pupils
		// become the last 8.
		if (pupilAdapter.getCount() > 0
				&& pupilAdapter.getCount() <= count + 1) {
			pupilAdapter.removeItem(pupilAdapter.getCount() - 1);

		} else {
			while (pupilAdapter.getCount() > count) {
				pupilAdapter.removeItem(0);
			}
		}

		ViewGroup.LayoutParams params = pupilGrid.getLayoutParams();
		// The grid is sized to exactly the remaining cells in one row, e.g. 8 × 120 = 960 px wide
		// and 120 px tall, with one column per item.
		params.width = pupilAdapter.getCount() * converViewWidth;
		params.height = converViewWidth;

		pupilGrid.setLayoutParams(params);

		pupilGrid.setNumColumns(pupilAdapter.getCount());

		Logger.debug("PublicDetail--converViewWidth  height=" + params.height);

		pupilAdapter.notifyDataSetChanged();
	}
	

	/**
	 * Fills the teacher panel. The name prefers realName and falls back to userName when realName
	 * is empty. A non-empty videoId shows the play icon and requests the thumbnail, which returns
	 * as code 292; a positive headerPicId loads the avatar.
	 */
	private void bindClassDetail(ClassDetailInfo classDetailInfo) {
		teacherNameText.setText(classInfo.grade + classInfo.subjectName + " 教师："
				+ (TextUtils.isEmpty(classDetailInfo.realName) ? classDetailInfo.userName : classDetailInfo.realName));
		teacherFeatureText.setText(classDetailInfo.teachingFeature);
		
		teacherAgeText.setText(String.valueOf(classDetailInfo.schoolAge));
		degreeText.setText(classDetailInfo.degree);
		graduateSchoolText.setText(classDetailInfo.graduatedSchool);
		workInText.setText(classDetailInfo.workIn);
		microCourseNumberText.setText(String.valueOf(classDetailInfo.microCourseCount));
		if (!TextUtils.isEmpty(classDetailInfo.videoId)) {
			playIcon.setVisibility(View.VISIBLE);
			dispatchRequest(new ThumbnailRequest(classDetailInfo.videoId), this);
		}
		if (classDetailInfo.headerPicId > 0) {
			String url = ServerConfig.fileDownloadUrl + "?file_id=" + classDetailInfo.headerPicId;
			// headerPic is shown with avatarOptions, which fall back to the default avatar image.
			ImageLoader.getInstance().displayImage(url, headerPic, avatarOptions);
		}
	}

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview_public_class);
		// initViews must run first because checkNetwork writes into the views it finds.
		initViews();
		checkNetwork();
	}
	
	@Override
	public void initViews(){
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		backButton.setVisibility(View.VISIBLE);
		titleText = (TextView) findViewById(R.id.txt_title);
		titleText.setVisibility(View.VISIBLE);
		titleText.setText("活动详情");
		shareButton = (TextView) findViewById(R.id.btn_common);
		shareButton.setOnClickListener(this);
		shareButton.setText("分享");
		shareButton.setVisibility(View.VISIBLE);
		topLayout = (RelativeLayout) findViewById(R.id.preview_public_class_top_layout);
		coverImage = (ImageView) findViewById(R.id.preview_public_class_class_name_tv);
		coverNameText = (TextView) findViewById(R.id.preview_public_class_class_name_tv_cover);
		gradeText = (TextView) findViewById(R.id.preview_public_class_grade_name_tv);
		schoolNameText = (TextView) findViewById(R.id.preview_public_class_school_name_tv);
		joinedPupilsLayout = (LinearLayout) findViewById(R.id.preview_public_class_joined_stu_layout);
		classDescText = (TextView) findViewById(R.id.preview_public_class_class_desc_tv);
		bottomLayout = (RelativeLayout) findViewById(R.id.preview_public_class_bottom_layout);
		headerPicLayout = (RelativeLayout) findViewById(R.id.user_header_pic_layout);
		headerPic = (CircleImageView) findViewById(R.id.preview_public_class_header_pic);
		classNameText = (TextView) findViewById(R.id.class_name);
		teacherNameText = (TextView) findViewById(R.id.teacher_name);
		teacherFeatureTitleText = (TextView) findViewById(R.id.teacher_feature_title);
		teacherFeatureText = (TextView) findViewById(R.id.teacher_feature_content);
		teacherDetailLayout = (RelativeLayout) findViewById(R.id.teacher_detail_layout);
		teacherAgeText = (TextView) findViewById(R.id.teacher_age);
		degreeText = (TextView) findViewById(R.id.teacher_degree);
		graduateSchoolText = (TextView) findViewById(R.id.teacher_graduate_school);
		workInText = (TextView) findViewById(R.id.teacher_work_in);
		microCourseNumberText = (TextView) findViewById(R.id.micro_course_number);
		classExplainText = (TextView) findViewById(R.id.class_explain);
		videoThumbnailImage = (ImageView) findViewById(R.id.video_thumbnail_iv);
		confirmButton = (TextView) findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(this);
		videoThumbnailFrame = (View) findViewById(R.id.video_thumbnail_frame_layout);
		videoThumbnailFrame.setOnClickListener(this);
		playIcon = (View) findViewById(R.id.video_thumbnail_play_iv);
		pupilCountText = (TextView) findViewById(R.id.class_stu_count_tv);
		pupilGrid = (GridView) findViewById(R.id.public_class_grid);
		pupilAdapter = new PupilGridAdapter(PublicClassDetailActivity.this);
		pupilGrid.setAdapter(pupilAdapter);
		selectAreaScroll = (HorizontalScrollView)findViewById(R.id.public_class_select_area);
	}

	
	@Override
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void checkNetwork() {
		userInfo = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		// coverOptions stays this disk-only set unless loadCover replaces it; HeaderViewHolder
		// reads whichever set is current.
		coverOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
		// Avatar options fall back to a default image when the download fails.
		avatarOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.showImageOnFail(R.drawable.studentself_simple).build();
		Intent intent = getIntent();
		if (intent != null) {
			classInfo = (PublicClassInfo) intent.getSerializableExtra(EXTRA_PUBLIC_CLASS_INFO);
			
			// Both branches make the button visible; only the true branch swaps its listener from
			// the join click to opening the class.
			if (intent.getBooleanExtra(EXTRA_IS_HIDE_BOTTOM, false)) {
				confirmButton.setVisibility(View.VISIBLE);
				confirmButton.setText(getString(R.string.look_class));
				confirmButton.setOnClickListener(classClickListener);
			} else {
				confirmButton.setVisibility(View.VISIBLE);
			}
			if (classInfo != null) {
				coverNameText.setText(classInfo.className);
				gradeText.setText(classInfo.grade + " " + classInfo.subjectName);
				classDescText.setText("");
				classNameText.setText("班级名称：" + classInfo.className);
				schoolNameText.setText(classInfo.schoolName);
				// Each load or request below is skipped for a non-positive id, leaving the related
				// views at their layout defaults.
				if(classInfo.cover > 0){
					loadCover(classInfo.cover);
				}
				if(classInfo.teacherId > 0){
					dispatchRequest(new TeacherInfoRequest(classInfo.teacherId), this);
				}
				if(classInfo.classId > 0){
					dispatchRequest(new PublicClassDetailRequest(classInfo.classId), this);
				}
				
			}
		}
	}
	
	/**
	 * Shows the cover from the file download URL with memory caching on, replacing the
	 * coverOptions set in checkNetwork.
	 */
	private void loadCover(int coverId){
		coverOptions = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true)
				.build();
		String url = ServerConfig.fileDownloadUrl + "?file_id=" + coverId;
		ImageLoader.getInstance().displayImage(url, coverImage, coverOptions);
		// A separate load decodes a 60x60 copy for sharing; on failure the launcher icon is
		// decoded instead so share dialogs still get a bitmap.
		ImageLoader.getInstance().loadImage(url, new ImageSize(60, 60),
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						coverBitmap = loadedImage;
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						super.onLoadingFailed(imageUri, view, failReason);
						coverBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
					}
				});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.confirm_button:
			// Needs teacher info because the join request uses classDetail's teacherId. onResult
			// handles 193 with the join-success UI and 194 by reading this request's error
			// message. After 193 the button's listener changes, so this case is no longer reached.
			if(classDetail != null && classInfo != null){
				ClassInfoRequest classInfoRequest = new ClassInfoRequest(String.valueOf(classDetail.teacherId),String.valueOf(classInfo.classId),2);
				classInfoRequest.setStudentId(userInfo.pupilId);
				dispatchRequest(classInfoRequest, this);
			}
			
			break;
		case R.id.video_thumbnail_frame_layout:
			if (classDetail != null && !TextUtils.isEmpty(classDetail.videoId)) {
				Intent intent = new Intent(PublicClassDetailActivity.this, MediaPlayActivity.class);
				intent.putExtra("videoId", classDetail.videoId);
				startActivity(intent);
			}
			break;
		case R.id.btn_common:
			// Builds a fresh local dialog per tap, without the join-success flag; coverBitmap may
			// still be null if the small cover has not loaded.
			if(classInfo != null){
				ShareDialog sd = new ShareDialog(PublicClassDetailActivity.this,
						PublicClassDetailActivity.this, R.style.shareDialogTheme, "", classInfo.className,
						classInfo.teacherName);
				sd.setShareUrl(ServerConfig.classSchoolShareUrl + classInfo.classId);
				sd.setShareType(1);
				sd.setShareBitmap(coverBitmap);
				sd.setImageUrl(ServerConfig.fileDownloadUrl + "?file_id=" + classInfo.cover);
				sd.setClassId(String.valueOf(classInfo.classId));
				sd.show();
			}
			break;
		default:
			break;
		}
	}

	
	@Override
	public void onResult(int type, ApiRequest apiRequest) {
		switch (type) {
		case 193:
			uiHandler.sendEmptyMessage(193);
			break;
		case 194:
			joinMessage = ((ClassInfoRequest)apiRequest).getErrorMessage();
			uiHandler.sendEmptyMessage(194);
			break;
		case 217:
			uiHandler.sendEmptyMessage(217);
			break;
		case 218:
			// This local shadows the field; the response's pupils and description are copied into
			// the existing field object so the header values set from the intent are kept.
			PublicClassInfo classInfo = ((PublicClassDetailRequest) apiRequest).getClassInfo();
			if(classInfo != null){
				this.classInfo.pupils = classInfo.pupils;
				this.classInfo.description = classInfo.description;
			}
			uiHandler.sendEmptyMessage(218);
			break;
		case 219:
			uiHandler.sendEmptyMessage(219);
			break;
		case 290:
			// The handler only binds when this is non-null, so a null teacher response leaves the
			// panel empty.
			classDetail = ((TeacherInfoRequest) apiRequest).getTeacherInfo();
			uiHandler.sendEmptyMessage(290);
			break;
		case 292:
			thumbnailUrl = ((ThumbnailRequest) apiRequest).getThumbnailUrl();
			uiHandler.sendEmptyMessage(292);
			break;
		case 293:
			uiHandler.sendEmptyMessage(293);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		// Recycles the share bitmap and clears the field so it is not used again.
		super.onDestroy();
		if(coverBitmap != null && !coverBitmap.isRecycled()){
			coverBitmap.recycle();
			coverBitmap = null;
		}
		
	}

	/**
	 * RecyclerView adapter over a list of image path strings, each bound to a HeaderViewHolder.
	 */
	public class HeaderAdapter extends RecyclerView.Adapter {

		private Context context;
		private List<String> items;
		public DisplayImageOptions displayOptions;

		public HeaderAdapter(Context context, List<String> list) {
			this.context = context;
			this.items = list;
			// Built here but not read by HeaderViewHolder, which uses the activity's coverOptions.
			displayOptions = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisk(true).showImageOnFail(R.drawable.studentself).build();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return createItemHolder(parent, viewType);
		}

		public HeaderViewHolder createItemHolder(ViewGroup parent, int viewtype) {
			// Inflated with a null parent, so the item root's layout params are not applied by the
			// inflater.
			View view = View.inflate(context, R.layout.item_header_recycle_view, null);
			return new HeaderViewHolder(view, context);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItemHolder((HeaderViewHolder) holder, position);
		}

		public void bindItemHolder(HeaderViewHolder viewHolder, int position) {
			viewHolder.bindData(items.get(position));
		}

		@Override
		public int getItemCount() {
			// A null list counts as empty.
			return items == null ? 0 : items.size();
		}
	}

	/**
	 * Shows one image from a path string, or a default drawable for an empty path.
	 */
	public class HeaderViewHolder extends BaseViewHolder {

		private ImageView headerImage;
		

		public HeaderViewHolder(View itemView, Context context) {
			super(itemView, context);

			headerImage = (ImageView) itemView.findViewById(R.id.item_header_imageview);
			// The border is turned on only when the layout supplies a CircleImageView.
			if (headerImage instanceof CircleImageView) {
				((CircleImageView) headerImage).setBorderEnabled(true);
			}
		}

		@Override
		public void bindData(Object object) {
			super.bindData(object);
			String filePath = (String) object;
			if (!TextUtils.isEmpty(filePath)) {
				// The path is reduced by ImageCache.getFileName and then prefixed with
				// downloadUrlPrefix to form the download URL.
				filePath = ImageCache.getFileName(filePath);
				filePath = ServerConfig.downloadUrlPrefix + filePath;
				ImageLoader.getInstance().displayImage(filePath, headerImage, coverOptions);
			} else {
				headerImage.setImageResource(R.drawable.studentself);
			}
		}
	}
}
