/*
 * Shows the user's QR code screen. The header picture, name and nickname come from the stored
 * UserInfo. The code image is loaded from the cache directory if a file keyed by pupilId and the
 * IM account exists; otherwise it is generated with ZXing, saved there and displayed. The save
 * button copies the displayed bitmap to the local picture directory and broadcasts a media-scan
 * intent for the new file. Leaving by the back button or the system back key slides the screen out
 * to the right.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.common.Event;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.BitmapUtils;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;

public class QRCodeActivity extends BaseActivity {

	private TextView backButton;
	private TextView titleView;
	private ImageView headerIconView;
	private TextView realNameView;
	private TextView nicknameView;
	private ImageView qrCodeView;
	private UserInfo userInfo;
	private ImageCache imageCache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qr_code);
		initViews();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_back:
			finish();
			overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
			break;
		case R.id.btn_save_picture_to_local:
			qrCodeView.setDrawingCacheEnabled(true);
			Drawable drawable = qrCodeView.getDrawable();
			if (drawable != null) {
				// The cast expects a BitmapDrawable, which is what setImageBitmap in
				// generateQrCode puts on the view.
				Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
				if (bitmap != null) {
					// The name is "ctb_" plus the current milliseconds. The toast and the scan
					// path both add ".jpg", so they must match the file that saveBitmap writes.
					String systemtime = System.currentTimeMillis() + "";
					String imgname = "ctb_" + systemtime;
					try {
						if (BitmapUtils.saveBitmap(Event.LOCAL_PICTURE_DIR,
								imgname, bitmap)) {
							String toastStr = "图片已经保存到!"
									+ Event.LOCAL_PICTURE_DIR + imgname
									+ ".jpg";
							Toast.makeText(QRCodeActivity.this, toastStr,
									Toast.LENGTH_SHORT).show();
							// 通知图库更新
							Intent intent = new Intent(
									Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
							File file = new File(
									com.pridevio.common.Event.LOCAL_PICTURE_DIR
											+ imgname
											+ ".jpg");
							Uri uri = Uri.fromFile(file);
							intent.setData(uri);
							sendBroadcast(intent);
						} else {
							showToast("保存错误，请重试!");
						}
					} catch (IOException e) {
						showToast("保存错误，请重试!");
						e.printStackTrace();
					}
				} else {
					showToast("保存错误，图片不存在!");
				}
			} else {
				// This toast appears when there is no drawable.
				showToast("保存错误，图片不存在!");
			}
			break;
		}
	}

	@Override
	public void onResult(int requestType, ApiRequest request) {
	}

	@Override
	public void initViews() {
		userInfo = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		imageCache = new ImageCache(this);
		// This directory must be the same one initViews checks for the cached QR file, or every
		// visit regenerates the code.
		imageCache.setCacheDir(com.pridevio.common.Event.TOPIC_INFO_CACHE_DIR);
		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText(R.string.my_qr_code);
		titleView.setVisibility(View.VISIBLE);
		backButton = (TextView) findViewById(R.id.btn_back);
		backButton.setVisibility(View.VISIBLE);
		backButton.setText(R.string.persion_info_title);
		backButton.setOnClickListener(this);
		headerIconView = (ImageView) findViewById(R.id.iv_header_icon);
		// The header picture URL is the server download prefix plus the cache file name derived
		// from the stored picture value.
		if (!TextUtils.isEmpty(userInfo.pupilHeaderPic)) {
			String imageURI = ServerConfig.downloadUrlPrefix
					+ ImageCache.getFileName(userInfo.pupilHeaderPic);
			ImageLoader.getInstance().displayImage(imageURI, headerIconView);
		}
		realNameView = (TextView) findViewById(R.id.user_real_name);
		// Falls back to the pupil username when no real name is stored.
		if (!TextUtils.isEmpty(userInfo.pupilRealName)) {
			realNameView.setText(userInfo.pupilRealName);
		} else {
			realNameView.setText(userInfo.pupilUsername);
		}
		nicknameView = (TextView) findViewById(R.id.user_nickname);
		// A pupil account (userType 1) shows the pupil username; any other type shows the parent
		// username.
		if(userInfo.userType == 1){
			nicknameView.setText(userInfo.pupilUsername);
		}else{
			nicknameView.setText(userInfo.parentUsername);
		}
		findViewById(R.id.btn_save_picture_to_local).setOnClickListener(this);

		qrCodeView = (ImageView) findViewById(R.id.qr_code_view);
		// The cache key depends on pupilId and accid, so a changed accid produces a new code.
		String accid = SubjectManager.getInstance().getImAccount();
		String imageKey = "student_"+userInfo.pupilId+"_"+accid;
		String filename = ImageCache.getFileName(imageKey);
		String imagePath = com.pridevio.common.Event.TOPIC_INFO_CACHE_DIR
				+ filename;
		// This path must match the cache directory set on imageCache above, or the cached file is
		// never found.
		if (new File(imagePath).exists()) {
			imageCache.loadImage(imageKey, qrCodeView);
		}else{
			// With no accid and no cached file, no code is generated and the view stays empty.
			if (!TextUtils.isEmpty(accid)) {
				// The code text embeds pupilId and accid. It is built only on a cache miss, so a
				// cached image is reused as it is.
				String codeText = "51cth://userId/"+userInfo.pupilId+"/userType/student/accid/"+accid;
				generateQrCode(codeText);
			}
		}
		
	}

	@Override
	public void checkNetwork() {

	}
	
	/**
	 * 根据文本生成二维码图片并显示、缓存
	 * @param text 二维码文本
	 */
	private void generateQrCode(String text) {
		try {
			QRCodeWriter qrCodeWriter = new QRCodeWriter();// 实例化编码器
			Log.i("zhangsan", "生成的文本："+text);
			if (null != text && !"".equals(text) && text.length() >= 1) {// 如果有文本
				// The bitmap is square, with its side set to 207 scaled by CommonUtils.scaleSize.
				int width = CommonUtils.scaleSize(207);
				int height = width;
				BitMatrix bitMatrix = qrCodeWriter.encode(text,
						BarcodeFormat.QR_CODE, width, height);
				System.out.println("w:" + bitMatrix.getWidth() + "h:"
						+ bitMatrix.getHeight());
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8"); 

				// The UTF-8 hint controls how the text is encoded; this matrix supplies the pixels
				// below.
				BitMatrix bitMatrix1 = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE,width, height, hints); 
				// Pixels are stored row by row, so (x, y) sits at y * width + x; with width 300,
				// (5, 2) is index 605. Set modules become opaque black and the rest opaque white.
				int[] pixels = new int[width * height];
				// 下面这里按照二维码的算法，逐个生成二维码的图片，
				// 两个for循环是图片横列扫描的结果
				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (bitMatrix1.get(x, y))
							pixels[y * width + x] = 0xff000000;
						else
							pixels[y * width + x] = 0xffffffff;
					}
				}
				// 生成二维码图片的格式，使用ARGB_8888
				Bitmap bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
				// The key is built in the same format as in initViews, so the next visit finds
				// this saved file and skips generation.
				String imageKey = "student_"+userInfo.pupilId+"_"+SubjectManager.getInstance().getImAccount();
				imageCache.saveBitmap(imageKey, bitmap);
				qrCodeView.setImageBitmap(bitmap);// 显示到一个ImageView上面
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	// Uses the same slide-out animation as the back button.
    	overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
    }

}
