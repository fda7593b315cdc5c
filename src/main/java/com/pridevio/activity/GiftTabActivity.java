/*
 * Gift tab screen: shows the user's name and QR code image, and links to the personal page, gift
 * box, wish wall and secret screens. When the stored user has a cached QR image name, the image is
 * loaded from the image cache. Otherwise createQrCode renders a QR bitmap for the configured
 * update URL, saves it under a new name, stores that name in the user info and shows it. It then
 * uploads the file on a background thread and dispatches CreateQrCodeRequest. onResult ignores
 * every reply.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pridevio.common.Event;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.CreateQrCodeRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;

import java.io.File;
import java.util.Hashtable;

/**
 * 奖品界面
 */
public class GiftTabActivity extends BaseActivity {

	private TextView giftBoxView;
	private TextView wishWallView;
	private TextView secretView;
	private TextView usernameView;
	private UserInfo currentUser;
	private ImageView qrCodeView;
	private ImageCache qrCodeHelper;
	private SubjectManager giftManager;
	private RelativeLayout userInfoContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gift_fragment);

		initViews();
	}

	@Override
	public void initViews() {
		qrCodeView = (ImageView) findViewById(R.id.user_qrCode);
		qrCodeHelper = new ImageCache(this);
		qrCodeHelper.setCacheDir(Event.TOPIC_INFO_CACHE_DIR);
		giftManager = SubjectManager.getInstance();
		currentUser = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		
		usernameView = (TextView) findViewById(R.id.username_text);
		
		//设置用户姓名
		if (currentUser.userType==1) {
			usernameView.setText(currentUser.pupilUsername);
		}else {
			usernameView.setText(currentUser.parentUsername);
		}
		// qrCode holds the cached image's name. Without a stored name a code is made (and
		// stored), as on the main screen's "me" page.
		if (!TextUtils.isEmpty(currentUser.qrCode)) {
			qrCodeHelper.loadImage(currentUser.qrCode, qrCodeView);
		} else {
			createQrCode(ServerConfig.versionUpdateUrl);
		}
		
		userInfoContainer= (RelativeLayout) findViewById(R.id.user_info_container);
		userInfoContainer.setOnClickListener(this);
		
		wishWallView = (TextView) findViewById(R.id.wish_wall);
		wishWallView.setOnClickListener(this);

		secretView = (TextView) findViewById(R.id.secret);
		secretView.setOnClickListener(this);
		giftBoxView = (TextView) findViewById(R.id.gift_box);
		giftBoxView.setOnClickListener(this);
	}

	private void createQrCode(String text){
		try {
			QRCodeWriter b = new QRCodeWriter();
			Log.i("QrCodeLog", "生成的文本："+text);
			// A null or empty text skips the whole build, leaving the image view as laid out.
			if(text!=null&&!"".equals(text)&&text.length()>=1){
				
				//这里设置自己需要的宽高
				int QR_WIDTH = CommonUtils.dip2px(80);
				int QR_HEIGHT = QR_WIDTH;
				BitMatrix m = b.encode(text, BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT);
				int w = m.getWidth();
				int h = m.getHeight();
				System.out.println("w:"+w+"h:"+h);
				// The bitmap is drawn from this second encode, which sets UTF-8 as the character
				// set.
				Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
				hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
				BitMatrix matrix = new QRCodeWriter().encode(text,
						BarcodeFormat.QR_CODE, QR_WIDTH, QR_HEIGHT, hints);
				
				int[] pixels = new int[QR_WIDTH * QR_HEIGHT];
				
				//二维矩阵转为一维像素数组,也就是一 直横着排了
				for (int y = 0; y < QR_HEIGHT; y++) {
					for (int x = 0; x < QR_WIDTH; x++) {
						if (matrix.get(x, y)) {
							pixels[y * QR_WIDTH + x] = 0xff000000;
						}else {
							pixels[y * QR_WIDTH + x] = 0xffffffff;
						}
					}
				}
				
				Bitmap bitmap = Bitmap.createBitmap(QR_WIDTH, QR_HEIGHT,
						Bitmap.Config.ARGB_8888);
				//通过像素数组生成bitmap
				bitmap.setPixels(pixels, 0, QR_WIDTH, 0, 0, QR_WIDTH, QR_HEIGHT);
				//缓存到机器
				String qrNameString2 = currentUser.pupilId+ CommonUtils.getUniqueSuffix();
				qrCodeHelper.saveBitmap(qrNameString2, bitmap);
				// 更新User
				currentUser.qrCode = qrNameString2;
				// Saving the name lets the next visit load the cached image through the branch
				// above instead of rebuilding it.
				ClientApplication.getInstance().getDataManager().saveUserInfo(this, currentUser, false);
				// 更新界面
				qrCodeView.setImageBitmap(bitmap);
				//上传二维码
				final File f = new File(Event.TOPIC_INFO_CACHE_DIR+ImageCache.getFileName(currentUser.qrCode));
				// The upload runs off the UI thread, and nothing here observes its result.
				new Thread(new Runnable() {
					@Override
					public void run() {
						CommonUtils.uploadFile(f, ServerConfig.fileUploadUrl,null, false, currentUser);
					}
				}).start();
				
				CreateQrCodeRequest request = new CreateQrCodeRequest(currentUser, this);
				dispatchRequest(request, this);
				
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void checkNetwork() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_info_container:// 个人信息
			startActivity(new Intent(this, PersonalPageActivity.class));
			break;
		case R.id.gift_box:// 我的礼物
			startActivity(new Intent(this, GiftBoxActivity.class));
			break;
		case R.id.wish_wall:// 我的愿望
			startActivity(new Intent(this, ContractActivity.class));
			break;
		case R.id.secret:// 我要许愿--抽到小秘密
			startActivity(new Intent(this, SecretActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onResult(int resultCode, ApiRequest request) {}
}
