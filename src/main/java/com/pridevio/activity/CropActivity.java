/*
 * Crops a photo: the camera's picture (ROOT_DIR/original_fileName) or a picked one (the intent's
 * data Uri) is shown with a frame that can be moved and resized; the framed part is written to
 * ROOT_DIR/croped_filename.
 */
package com.pridevio.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.pridevio.common.Event;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.BitmapUtils;
import com.pridevio.utils.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Extras: "original_fileName", "croped_filename", "action" ("capture": the picture is the file
 * original_fileName in ROOT_DIR; "pick": it is the intent's data Uri). Returns RESULT_OK once the
 * cropped picture is written, RESULT_CANCELED otherwise.
 */
public class CropActivity extends BaseActivity {

	/** Longest side a picture is decoded to. */
	private static final int MAX_SIDE = 1600;

	private CropView cropView;
	/**
	 * Read from the intent before the picture is loaded; later joined to ROOT_DIR to name the
	 * output file.
	 */
	private String cropedFileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picture_crop_activity);
		initViews();
	}

	@Override
	public void initViews() {
		CommonUtils.initTitleBar(this, this, getString(R.string.title_crop), R.string.btn_confirm);
		findViewById(R.id.btn_rotate).setOnClickListener(this);

		cropView = new CropView(this);
		((FrameLayout) findViewById(R.id.fl_crop_container)).addView(cropView,
				new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		cropedFileName = getIntent().getStringExtra("croped_filename");
		Bitmap picture = loadPicture();
		// A null picture cancels the screen at once; the return keeps setBitmap from being called
		// with null.
		if (picture == null) {
			Toast.makeText(this, R.string.picture_load_failed, Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		cropView.setBitmap(picture);
	}

	/** The picture to crop, scaled down to MAX_SIDE, or null. */
	private Bitmap loadPicture() {
		try {
			// The Uri is used only when the action is "pick" and data is present; every other case
			// reads original_fileName from ROOT_DIR.
			if ("pick".equals(getIntent().getStringExtra("action")) && getIntent().getData() != null) {
				Uri uri = getIntent().getData();
				BitmapFactory.Options bounds = new BitmapFactory.Options();
				bounds.inJustDecodeBounds = true;
				// The first pass reads only the size; the stream is opened again because decode
				// closes it and it cannot be rewound.
				decode(getContentResolver().openInputStream(uri), bounds);
				return decode(getContentResolver().openInputStream(uri), sampled(bounds));
			}
			File file = new File(Event.ROOT_DIR, getIntent().getStringExtra("original_fileName"));
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			decode(new FileInputStream(file), bounds);
			return decode(new FileInputStream(file), sampled(bounds));
		} catch (Exception e) {
			Logger.debug("CropActivity: cannot read the picture: " + e);
			return null;
		}
	}

	/**
	 * Doubles the sample size until the longest side fits MAX_SIDE, e.g. a 4000 px side: 4000/1
	 * and 4000/2=2000 exceed 1600, 4000/4=1000 does not, so it decodes at a quarter, about 1000
	 * px.
	 */
	private static BitmapFactory.Options sampled(BitmapFactory.Options bounds) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		int side = Math.max(bounds.outWidth, bounds.outHeight);
		options.inSampleSize = 1;
		while (side / options.inSampleSize > MAX_SIDE) {
			options.inSampleSize *= 2;
		}
		return options;
	}

	private static Bitmap decode(InputStream in, BitmapFactory.Options options) throws IOException {
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			// The stream is closed even when decoding throws.
			in.close();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			setResult(RESULT_CANCELED);
			finish();
			break;
		case R.id.btn_rotate:
			cropView.rotate();
			break;
		case R.id.btn_common:
			try {
				// On success the result is RESULT_OK and the break leaves the switch; a false
				// return or an IOException falls through to the toast and the screen stays open.
				if (BitmapUtils.saveBitmap(Event.ROOT_DIR + cropedFileName, cropView.crop())) {
					setResult(RESULT_OK);
					finish();
					break;
				}
			} catch (IOException e) {
				Logger.debug("CropActivity: cannot write " + cropedFileName + ": " + e);
			}
			Toast.makeText(this, R.string.picture_save_fail, Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	@Override
	public void checkNetwork() {
	}

	@Override
	public void onResult(int event, ApiRequest request) {
	}

	/**
	 * The picture fitted into the view with a crop frame over it: dragging inside the frame moves
	 * it, dragging near a corner resizes it. The frame is kept in picture pixels.
	 */
	static class CropView extends View {

		/**
		 * Smallest frame side in picture pixels that a corner drag can leave.
		 */
		private static final int MIN_SIDE = 32;

		private Bitmap bitmap;
		/** The frame, in picture pixels. */
		private final RectF frame = new RectF();
		private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Paint shadePaint = new Paint();
		private final Matrix toView = new Matrix();
		/**
		 * Picture-to-view factor set by the latest fit(), used to size the corner reach.
		 */
		private float scale = 1;
		/**
		 * The last touch point, kept in picture pixels so drag deltas are in picture pixels.
		 */
		private float lastX;
		private float lastY;
		/** -1 move, 0..3 the corner dragged (top-left, top-right, bottom-right, bottom-left). */
		private int dragMode = -1;

		CropView(Context context) {
			super(context);
			framePaint.setStyle(Paint.Style.STROKE);
			framePaint.setStrokeWidth(3);
			framePaint.setColor(Color.WHITE);
			shadePaint.setColor(0x99000000);
		}

		void setBitmap(Bitmap picture) {
			bitmap = picture;
			// Each new picture, rotated ones included, resets the frame to a 10% inset on every
			// side, e.g. 1000x800 gives 100,80 to 900,720.
			float insetX = picture.getWidth() * 0.1f;
			float insetY = picture.getHeight() * 0.1f;
			frame.set(insetX, insetY, picture.getWidth() - insetX, picture.getHeight() - insetY);
			invalidate();
		}

		void rotate() {
			Matrix m = new Matrix();
			m.postRotate(90);
			// Rotating 90 degrees swaps width and height, so the old frame no longer fits and
			// setBitmap builds a new one.
			setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true));
		}

		/** The framed part of the picture. */
		Bitmap crop() {
			Rect r = new Rect();
			frame.round(r);
			// Clips the rounded frame to the picture, and the max(1, …) keeps createBitmap from
			// getting a zero width or height.
			r.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			return Bitmap.createBitmap(bitmap, r.left, r.top, Math.max(1, r.width()), Math.max(1, r.height()));
		}

		private void fit() {
			float w = Math.max(1, getWidth());
			float h = Math.max(1, getHeight());
			// The smaller ratio fits the whole picture and centres it, e.g. a 1080x1600 view and a
			// 1000x800 picture give 1.08, a 1080x864 picture and a top offset of 368; max(1, …)
			// keeps the ratio above zero before layout.
			scale = Math.min(w / bitmap.getWidth(), h / bitmap.getHeight());
			toView.reset();
			toView.postScale(scale, scale);
			toView.postTranslate((w - bitmap.getWidth() * scale) / 2, (h - bitmap.getHeight() * scale) / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			if (bitmap == null) {
				return;
			}
			fit();
			canvas.drawBitmap(bitmap, toView, null);
			RectF shown = new RectF();
			// The frame is mapped to view pixels; the four rectangles shade the bands above and
			// below it and the strips left and right of it.
			toView.mapRect(shown, frame);
			canvas.drawRect(0, 0, getWidth(), shown.top, shadePaint);
			canvas.drawRect(0, shown.bottom, getWidth(), getHeight(), shadePaint);
			canvas.drawRect(0, shown.top, shown.left, shown.bottom, shadePaint);
			canvas.drawRect(shown.right, shown.top, getWidth(), shown.bottom, shadePaint);
			canvas.drawRect(shown, framePaint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			if (bitmap == null) {
				return false;
			}
			// fit() is redone so the mapping matches the current size; inverting it turns the
			// touch into picture pixels.
			fit();
			Matrix toPicture = new Matrix();
			toView.invert(toPicture);
			float[] p = { event.getX(), event.getY() };
			toPicture.mapPoints(p);
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A touch within reach of a corner resizes from that corner; anywhere else, inside
				// the frame or not, a drag moves the whole frame.
				dragMode = corner(p[0], p[1]);
				lastX = p[0];
				lastY = p[1];
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = p[0] - lastX;
				float dy = p[1] - lastY;
				lastX = p[0];
				lastY = p[1];
				if (dragMode < 0) {
					// Clamps the move so the frame stays inside the picture, e.g. left 100, right
					// 900 in a 1000 px picture allows dx from -100 to 100.
					dx = Math.max(-frame.left, Math.min(dx, bitmap.getWidth() - frame.right));
					dy = Math.max(-frame.top, Math.min(dy, bitmap.getHeight() - frame.bottom));
					frame.offset(dx, dy);
				} else {
					// Corners 0 and 3 move the left edge, 1 and 2 the right; 0 and 1 move the top,
					// 2 and 3 the bottom; each edge stays within the picture and at least MIN_SIDE
					// from its opposite.
					if (dragMode == 0 || dragMode == 3) {
						frame.left = Math.max(0, Math.min(frame.left + dx, frame.right - MIN_SIDE));
					} else {
						frame.right = Math.min(bitmap.getWidth(), Math.max(frame.right + dx, frame.left + MIN_SIDE));
					}
					if (dragMode == 0 || dragMode == 1) {
						frame.top = Math.max(0, Math.min(frame.top + dy, frame.bottom - MIN_SIDE));
					} else {
						frame.bottom = Math.min(bitmap.getHeight(), Math.max(frame.bottom + dy, frame.top + MIN_SIDE));
					}
				}
				invalidate();
				return true;
			// Other actions, such as lifting the finger, are consumed without changing the frame;
			// dragMode is reset only by the next touch down.
			default:
				return true;
			}
		}

		/** The corner within reach of the point, or -1. */
		private int corner(float x, float y) {
			// A 40 view-pixel reach turned into picture pixels, e.g. scale 0.5 gives 80; on a
			// small frame the first matching corner in order wins.
			float reach = 40 / scale;
			float[][] corners = { { frame.left, frame.top }, { frame.right, frame.top },
					{ frame.right, frame.bottom }, { frame.left, frame.bottom } };
			for (int i = 0; i < corners.length; i++) {
				if (Math.abs(corners[i][0] - x) < reach && Math.abs(corners[i][1] - y) < reach) {
					return i;
				}
			}
			return -1;
		}
	}
}
