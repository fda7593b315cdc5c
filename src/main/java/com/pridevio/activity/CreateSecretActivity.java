/*
 * Screen for writing a secret message with an optional cover picture and a show time, then sending
 * it. A cover comes from the camera or a cropping gallery picker, and both write one file under
 * ROOT_DIR. onActivityResult decodes that file, names the cover after the pupil id plus a unique
 * suffix, and saves it in TEMP_DIR. On send, the filled SecretInfo is dispatched and the cover
 * file is uploaded on its own thread, while the server result reaches handler through onResult. On
 * success TEMP_DIR is copied into the secret cache before finishing, because onDestroy empties
 * TEMP_DIR.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.Event;
import com.pridevio.common.SecretInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.request.SendSecretRequest;
import com.pridevio.request.ApiRequest;
import com.pridevio.picture.selector.PictureSelectorState;
import com.pridevio.picture.selector.ThumbnailSaver;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;
import com.pridevio.view.ComboBox;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class CreateSecretActivity extends BaseActivity {

	private TextView backButton;
	private TextView commonButton;
	private RelativeLayout coverLayout;
	private ComboBox receiverCombo;
	private EditText contentEdit;
	private Button captureButton;
	private Button galleryButton;
	private Button cancelSelectButton;
	private Button sendButton;
	private LinearLayout coverSelectorLayout;
	private TextView titleView;
	private SecretInfo secretInfo;
	private UserInfo userInfo;
	private TextView showTimeView;
	private long showTime;
	private Bitmap coverBitmap;
	private ImageCache fileHelper; 
	
	/**
	 * The gallery and camera requests share 0, so one branch of onActivityResult serves both; the
	 * show-time request uses 1.
	 */
	private static final int REQUEST_GALLERY = 0;
	private static final int REQUEST_CAPTURE = 0;
	private static final int RESULT_CAPTURE = 1;
	private static final int REQUEST_SHOW_TIME = 1;
	
	/**
	 * Created during construction on the main thread, so the toasts and finish() run on the UI
	 * thread even if the request callback does not. 0 means sent and 1 means failed;
	 * onResult maps the server codes to these.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(CreateSecretActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				// The copy must come before finish(), because onDestroy clears TEMP_DIR, which
				// holds the saved cover.
				ImageCache.copyDirectory(Event.TEMP_DIR, Event.SECRET_INFO_CACHE_DIR);
				finish();
				break;
			case 1:
				Toast.makeText(CreateSecretActivity.this, "发送失败，请重新发送", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ROOT_DIR and TEMP_DIR are made in initViews when missing, since the crop output and
		// the saved cover both need them.
		setContentView(R.layout.create_secret_layout);
		initViews();
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
		case R.id.btn_cancel_select:
			finish();
			break;

		case R.id.btn_select_gallery:
			// Asks a picker for an image to crop. The crop is written to ROOT_DIR/temp_cropped.jpg
			// instead of coming back in the intent, and onActivityResult decodes that file.
			Intent lastIntent = new Intent(Intent.ACTION_GET_CONTENT);
			lastIntent.addCategory(Intent.CATEGORY_OPENABLE);
			lastIntent.setType("image/*");
			lastIntent.putExtra("crop", "true");
			lastIntent.putExtra("scale", true);
			lastIntent.putExtra("return-data", false);
			lastIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Event.ROOT_DIR, "temp_cropped.jpg")));
			lastIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			lastIntent.putExtra("noFaceDetection", true);
			startActivityForResult(lastIntent, REQUEST_GALLERY);
			break;
			
		case R.id.btn_capture:
			// The camera writes where the crop output goes, so the gallery branch reads it.
			Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Event.ROOT_DIR, "temp_cropped.jpg")));
			startActivityForResult(captureIntent, REQUEST_CAPTURE);
			break;

		case R.id.set_cover:
			// Shows the capture/gallery/cancel panel; a back press or onPause hides it again.
			coverSelectorLayout.setVisibility(View.VISIBLE);
			Animation fadeIn = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
			coverSelectorLayout.startAnimation(fadeIn);
			break;

		case R.id.secret_show_time:
			Intent intent = new Intent(CreateSecretActivity.this,TimePickerActivity.class);
			startActivityForResult(intent, REQUEST_SHOW_TIME);
			break;
			
		case R.id.send_secret:
			// A userType of 1 sends under the pupil's username; any other type sends under the
			// parent's.
			if (userInfo.userType == 1) {
				secretInfo.secretFrom = userInfo.pupilUsername;
			} else {
				secretInfo.secretFrom = userInfo.parentUsername;
			}
			secretInfo.secretTo = receiverCombo.getSelectedText();
			secretInfo.secretContent = contentEdit.getText().toString();
			secretInfo.createTime = System.currentTimeMillis();
			secretInfo.showTime = showTime;
			String filename = ImageCache.getFileName(secretInfo.cover);
			// coverUrl is the download prefix plus the cover's file name, or null when no cover
			// was picked.
			secretInfo.coverUrl = secretInfo.cover == null ? null : ServerConfig.downloadUrlPrefix + filename;
			// The request is dispatched before the upload starts and does not wait for it; the
			// result comes back through onResult.
			dispatchRequest(new SendSecretRequest(secretInfo), this);
			if (secretInfo.cover == null) {
				break;
			}
			// The path is joined by plain concatenation, so it names the saved cover only if
			// TEMP_DIR ends with a path separator.
			final File coverFile = new File(Event.TEMP_DIR+filename);
			// The upload runs on a separate thread, which keeps network work off the UI thread;
			// its outcome is not checked here.
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					CommonUtils.uploadFile(coverFile, ServerConfig.fileUploadUrl, null, false,userInfo);
				}
			}).start();
			
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Hides the cover panel when the screen goes to the background, so the panel is closed on
		// return.
		if (coverSelectorLayout.isShown()) {
			Animation fadeOut = AnimationUtils.loadAnimation(CreateSecretActivity.this, R.anim.anim_fade_out);
			coverSelectorLayout.startAnimation(fadeOut);
			coverSelectorLayout.setVisibility(View.GONE);
		}
	}
	
	
	@Override
	public void onResult(int resultCode, ApiRequest request) {
		// Any other code is ignored, so no toast appears and the screen stays open.
		switch (resultCode) {
		case 109:
			handler.sendEmptyMessage(0);
			break;
		case 110:
			handler.sendEmptyMessage(1);
			break;

		default:
			break;
		}
		
	}

	@Override
	public void initViews() {
		// userInfo and secretInfo are set here, before any click can reach the send branch that
		// reads them.
		userInfo = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		secretInfo = new SecretInfo();
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.create_secret_title);
		titleView.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		commonButton = (TextView) findViewById(R.id.btn_common);
		commonButton.setOnClickListener(this);
		commonButton.setVisibility(View.VISIBLE);
		receiverCombo = (ComboBox) findViewById(R.id.serect_to_text);
		coverLayout = (RelativeLayout) findViewById(R.id.set_cover);
		coverLayout.setOnClickListener(this);
		contentEdit = (EditText) findViewById(R.id.secret_content);
		coverSelectorLayout = (LinearLayout) findViewById(R.id.set_cover_selector);
		coverSelectorLayout.setOnClickListener(this);
		captureButton = (Button) findViewById(R.id.btn_capture);
		captureButton.setOnClickListener(this);
		galleryButton = (Button) findViewById(R.id.btn_select_gallery);
		galleryButton.setOnClickListener(this);
		cancelSelectButton = (Button) findViewById(R.id.btn_cancel_select);
		cancelSelectButton.setOnClickListener(this);
		showTimeView = (TextView) findViewById(R.id.secret_show_time);
		showTimeView.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.send_secret);
		sendButton.setOnClickListener(this);
		fileHelper = new ImageCache(this);
		File dir = new File(Event.ROOT_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File tempDir = new File(Event.TEMP_DIR);
		if (!tempDir.exists()) {
			tempDir.mkdirs();
		}
	}

	@Override
	public void checkNetwork() {
		
	}
	
	@Override
	public void onBackPressed() {
		// With the cover panel open, back only closes the panel; a second press leaves the screen.
		if (coverSelectorLayout.isShown()) {
			Animation fadeOut = AnimationUtils.loadAnimation(CreateSecretActivity.this, R.anim.anim_fade_out);
			coverSelectorLayout.startAnimation(fadeOut);
			coverSelectorLayout.setVisibility(View.GONE);
		}else{
			super.onBackPressed();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A gallery answer comes with data; a camera answer (same request code) comes with
		// RESULT_OK and no data. If the picture file cannot be decoded, the previous cover stays.
		if (requestCode == REQUEST_GALLERY && (data != null || resultCode == RESULT_OK)) {
			coverBitmap = decodeUri(Uri.fromFile(new File(Event.ROOT_DIR, "temp_cropped.jpg")));
			if (coverBitmap == null) {
				return;
			}
			// The cover name is the pupil id plus a unique suffix; send derives the upload file
			// name and coverUrl from it.
			secretInfo.cover = userInfo.pupilId + CommonUtils.getUniqueSuffix();
			// The cache dir must be set before saveBitmap. That puts the cover in TEMP_DIR, where
			// send uploads it from and onDestroy clears it.
			fileHelper.setCacheDir(Event.TEMP_DIR);
			fileHelper.saveBitmap(secretInfo.cover, coverBitmap);
			BitmapDrawable drawable = new BitmapDrawable(coverBitmap);
			Log.d("zhangsan", "-------------------mCover:" + coverBitmap);
			coverLayout.setBackground(drawable);
			
		}
		
		// Request code 1 is used only for the time picker. A missing date leaves showTime
		// unchanged (0 if never picked), but the text is still updated.
		if(requestCode == REQUEST_SHOW_TIME && data != null){
			Bundle b=data.getExtras(); 
			String time = b.getString("time");
			Date date = (Date) b.getSerializable("date");
			if (date != null) {
				showTime = date.getTime();
			}
			showTimeView.setText(time);
		}
	}
	
	/**
	 * Returns null when the file cannot be opened (the IOException is printed) or cannot be
	 * decoded; try-with-resources closes the stream either way.
	 */
	private Bitmap decodeUri(Uri selectedImage) {
		Bitmap bitmap = null;
		try (InputStream in = getContentResolver().openInputStream(selectedImage)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	// 在子线程中逐个加载已选图片并保存缩略图
	public void decodeSelectedPictures(){
		// Works through the static PictureSelectorState lists on a new thread, so the caller
		// returns at once and the lists are changed off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs until every selected path has been processed. currentIndex advances
				// after that picture's thumbnail is saved, or when loading or saving it fails.
				while(PictureSelectorState.currentIndex != PictureSelectorState.selectedPaths.size()) {
					try {
						String f = PictureSelectorState.selectedPaths.get(PictureSelectorState.currentIndex);
						System.out.println(f);
						Bitmap pic_icon = PictureSelectorState.decodeBitmap(f);
						// The bitmap is added before saving, so if the IOException comes from
						// saving, the bitmap is already in bitmaps.
						PictureSelectorState.bitmaps.add(pic_icon);
						// The thumbnail name is the last path segment without its extension:
						// '/sd/pics/cat.jpg' gives 'cat', and 'cat' with no dot stays 'cat'.
						String name = f.substring(f.lastIndexOf("/")+1);
						ThumbnailSaver.saveBitmap(pic_icon, ""+(name.lastIndexOf(".") >= 0 ? name.substring(0, name.lastIndexOf(".")) : name));
						PictureSelectorState.currentIndex++;
					} catch (IOException e) {
						e.printStackTrace();
						PictureSelectorState.currentIndex++;
					}
				}
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the crop output and the saved cover go; the rest of the app folder stays.
		new File(Event.ROOT_DIR, "temp_cropped.jpg").delete();
		ImageCache.clearDirectory(Event.TEMP_DIR);
	}
}
