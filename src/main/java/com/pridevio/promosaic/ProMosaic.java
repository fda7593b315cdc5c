/*
 * Takes a question picture for a new topic: a photo or a picked picture, cropped with
 * CropActivity, then parts of it covered with mosaic by finger (e.g. an answer already written
 * in); the result is written next to the cropped file with "_mosaic" added to its name.
 */
package com.pridevio.promosaic;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pridevio.activity.BaseActivity;
import com.pridevio.activity.CropActivity;
import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.BitmapUtils;
import com.pridevio.utils.CommonUtils;

import java.io.File;
import java.io.IOException;

/**
 * Extras: "original_fileName" (where the camera writes, in ROOT_DIR) and "croped_filename" (where
 * CropActivity writes). Returns RESULT_OK once ROOT_DIR/&lt;croped name&gt;_mosaic.&lt;ext&gt; is written,
 * RESULT_CANCELED when left without one.
 */
public class ProMosaic extends BaseActivity {

	public static final int REQUEST_CAPTURE = 1;
	public static final int REQUEST_PICK = 2;
	public static final int REQUEST_CROP = 3;

	private String originalFileName;
	private String cropedFileName;
	private MosaicView mosaicView;
	private View sourceButtons;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pro_mosaic);
		initViews();
	}

	@Override
	public void initViews() {
		originalFileName = getIntent().getStringExtra("original_fileName");
		cropedFileName = getIntent().getStringExtra("croped_filename");
		new File(Event.ROOT_DIR).mkdirs();
		CommonUtils.initTitleBar(this, this, getString(R.string.title_mosaic), R.string.btn_finish);
		sourceButtons = findViewById(R.id.ll_picture_source);
		findViewById(R.id.btn_capture).setOnClickListener(this);
		findViewById(R.id.btn_pick).setOnClickListener(this);
		findViewById(R.id.btn_clear_mosaic).setOnClickListener(this);
		mosaicView = new MosaicView(this);
		((FrameLayout) findViewById(R.id.fl_mosaic)).addView(mosaicView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** The mosaic file's name: "_mosaic" before the extension of the cropped file's name. */
	public static String mosaicName(String cropedName) {
		int dot = cropedName.lastIndexOf('.');
		return dot < 0 ? cropedName + "_mosaic" : cropedName.substring(0, dot) + "_mosaic" + cropedName.substring(dot);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_capture: {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Event.ROOT_DIR, originalFileName)));
			startActivityForResult(intent, REQUEST_CAPTURE);
			break;
		}
		case R.id.btn_pick: {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, REQUEST_PICK);
			break;
		}
		case R.id.btn_clear_mosaic:
			showCropped();
			break;
		case R.id.btn_common:
			if (!mosaicView.hasPicture()) {
				Toast.makeText(this, R.string.mosaic_no_picture, Toast.LENGTH_SHORT).show();
				break;
			}
			try {
				if (BitmapUtils.saveBitmap(Event.ROOT_DIR + mosaicName(cropedFileName), mosaicView.getPicture())) {
					setResult(RESULT_OK);
					finish();
					break;
				}
			} catch (IOException e) {
				Logger.debug("ProMosaic: cannot write the picture: " + e);
			}
			Toast.makeText(this, R.string.picture_save_fail, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == REQUEST_CAPTURE || (requestCode == REQUEST_PICK && data != null && data.getData() != null)) {
			Intent intent = new Intent(this, CropActivity.class);
			intent.putExtra("original_fileName", originalFileName);
			intent.putExtra("croped_filename", cropedFileName);
			intent.putExtra("action", requestCode == REQUEST_CAPTURE ? "capture" : "pick");
			if (requestCode == REQUEST_PICK) {
				intent.setData(data.getData());
			}
			startActivityForResult(intent, REQUEST_CROP);
		} else if (requestCode == REQUEST_CROP) {
			showCropped();
		}
	}

	/** Shows the cropped picture without mosaic. */
	private void showCropped() {
		Bitmap cropped = BitmapFactory.decodeFile(Event.ROOT_DIR + cropedFileName);
		if (cropped == null) {
			return;
		}
		mosaicView.setPicture(cropped.copy(Bitmap.Config.ARGB_8888, true));
		sourceButtons.setVisibility(View.GONE);
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	@Override
	public void checkNetwork() {
	}

	@Override
	public void onResult(int event, ApiRequest request) {
	}

	/**
	 * The picture fitted into the view; a finger drawn over it turns the cells it touches into
	 * blocks of one colour.
	 */
	static class MosaicView extends View {

		/** Side of a mosaic cell, in picture pixels. */
		private static final int CELL = 16;

		private Bitmap picture;
		private final Matrix toView = new Matrix();
		private final Paint cellPaint = new Paint();

		MosaicView(Context context) {
			super(context);
		}

		void setPicture(Bitmap mutable) {
			picture = mutable;
			invalidate();
		}

		boolean hasPicture() {
			return picture != null;
		}

		Bitmap getPicture() {
			return picture;
		}

		/** Fills the cell holding the picture point (x, y) with the colour at its centre. */
		void cover(int x, int y) {
			if (picture == null || x < 0 || y < 0 || x >= picture.getWidth() || y >= picture.getHeight()) {
				return;
			}
			int left = x / CELL * CELL;
			int top = y / CELL * CELL;
			int right = Math.min(left + CELL, picture.getWidth());
			int bottom = Math.min(top + CELL, picture.getHeight());
			cellPaint.setColor(picture.getPixel((left + right) / 2, (top + bottom) / 2));
			new Canvas(picture).drawRect(left, top, right, bottom, cellPaint);
			invalidate();
		}

		private void fit() {
			float w = Math.max(1, getWidth());
			float h = Math.max(1, getHeight());
			float scale = Math.min(w / picture.getWidth(), h / picture.getHeight());
			toView.reset();
			toView.postScale(scale, scale);
			toView.postTranslate((w - picture.getWidth() * scale) / 2, (h - picture.getHeight() * scale) / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (picture != null) {
				fit();
				canvas.drawBitmap(picture, toView, null);
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (picture == null) {
				return false;
			}
			fit();
			Matrix toPicture = new Matrix();
			toView.invert(toPicture);
			float[] p = { event.getX(), event.getY() };
			toPicture.mapPoints(p);
			cover((int) p[0], (int) p[1]);
			return true;
		}
	}
}
