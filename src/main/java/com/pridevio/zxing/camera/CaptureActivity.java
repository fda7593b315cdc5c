/*
 * QR code scanner: shows the camera preview and decodes its frames with ZXing until one holds a
 * QR code, then acts on it: a user's code sends that user a friend request.
 */
package com.pridevio.zxing.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.AddFriendRequest;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.TaskListener;
import com.pridevio.request.ThreadPoolManager;
import com.pridevio.utils.CommonUtils;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Frames are taken one at a time (a one-shot preview callback) and decoded on a background
 * thread; a frame without a code asks for the next one. The first code found closes the screen:
 * a user's code (QRCodeActivity: 51cth://userId/<id>/userType/<type>/accid/<accid>) sends that
 * user a friend request, any other code is refused with a toast. Without the camera (no
 * permission, none present) the screen closes.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback,
		View.OnClickListener {

	private static final int REQUEST_CAMERA_PERMISSION = 1;
	private static final Pattern USER_QR_CODE = Pattern.compile("^51cth://userId/(\\d+)/userType/(\\w+)/accid/.*$");

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/**
	 * Set by surfaceCreated and cleared by surfaceDestroyed; startPreview attaches the holder only
	 * while it is true, so surfaceCreated restarts the preview when the surface arrives after the
	 * camera.
	 */
	private boolean hasSurface;
	/**
	 * The permission dialog pauses and resumes the activity, so onResume runs again while the
	 * answer is pending; this flag keeps that second pass from asking again.
	 */
	private boolean permissionAsked;
	/**
	 * Used only on the decode thread; decode resets it after every frame.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture);
		CommonUtils.initTitleBar(this, this, "扫一扫", 0);
		surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		surfaceHolder.addCallback(this);

		// Limits decoding to QR codes and reads their bytes as UTF-8 text.
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, Collections.singletonList(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		reader.setHints(hints);
		// Decoding runs on its own looper thread so the main thread keeps the preview moving; it
		// lives from onCreate until onDestroy quits it.
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Below API 23 the camera permission comes with installation, so only newer systems are
		// checked at run time.
		if (Build.VERSION.SDK_INT >= 23
				&& checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			if (!permissionAsked) {
				permissionAsked = true;
				requestPermissions(new String[] {Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
			}
			// Leaves without a camera; onRequestPermissionsResult opens it once the user agrees.
			return;
		}
		openCamera();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CAMERA_PERMISSION) {
			return;
		}
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			openCamera();
		} else {
			Toast.makeText(this, "请允许使用相机后再扫码", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void openCamera() {
		// Both onResume and the permission result can arrive here; the first opened camera is
		// kept.
		if (camera != null) {
			return;
		}
		try {
			// Camera.open returns null when there is no back-facing camera and throws when the
			// camera cannot be had; both cases close the screen below.
			camera = Camera.open();
		} catch (RuntimeException e) {
			camera = null;
		}
		if (camera == null) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Turns the preview for portrait display; the frame bytes handed to onPreviewFrame are not
		// rotated by this.
		camera.setDisplayOrientation(90);
		startPreview();
	}

	private void startPreview() {
		try {
			if (hasSurface) {
				camera.setPreviewDisplay(surfaceHolder);
			}
			camera.startPreview();
			// Only the next frame comes to onPreviewFrame; onDecoded registers again after a frame
			// without a code, so at most one frame is in decoding at a time.
			camera.setOneShotPreviewCallback(this);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void onPreviewFrame(final byte[] data, Camera frameCamera) {
		if (data == null || frameCamera == null) {
			return;
		}
		// The preview size is read here on the main thread so the decode thread never touches the
		// camera.
		Camera.Size size = frameCamera.getParameters().getPreviewSize();
		final int width = size.width;
		final int height = size.height;
		decodeHandler.post(new Runnable() {
			@Override
			public void run() {
				final String text = decode(data, width, height);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						onDecoded(text);
					}
				});
			}
		});
	}

	/** The text of the QR code in the frame's luminance (Y) plane, or null when there is none. */
	private String decode(byte[] data, int width, int height) {
		try {
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width,
					height, false);
			// decodeWithState keeps the hints set in onCreate instead of passing them per call.
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} catch (IllegalArgumentException e) {
			return null;
		} finally {
			// Clears what this frame left in the reader before the next frame.
			reader.reset();
		}
	}

	private void onDecoded(String text) {
		// A result that comes back after the screen was closed is dropped.
		if (isFinishing()) {
			return;
		}
		if (text == null) {
			// Camera is null after onPause; the next onResume reopens it and registers for frames
			// again.
			if (camera != null) {
				camera.setOneShotPreviewCallback(this);
			}
			return;
		}
		Matcher code = USER_QR_CODE.matcher(text);
		UserInfo me = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		if (!code.matches()) {
			Toast.makeText(this, "无法识别的二维码", Toast.LENGTH_SHORT).show();
		} else if (me != null) {
			// The application context outlives this activity, which finishes before the request
			// answers.
			final Context app = getApplicationContext();
			AddFriendRequest request = new AddFriendRequest(me.pupilId, Integer.parseInt(code.group(1)), code.group(2), "add friend");
			request.setListener(new TaskListener() {
				@Override
				public void onResult(int event, ApiRequest result) {
					// Any event other than 342 is shown as a failure.
					Toast.makeText(app, event == 342 ? "请求已发出" : "添加失败", Toast.LENGTH_SHORT).show();
				}
			});
			ThreadPoolManager.getInstance().execute(request);
		}
		finish();
	}

	@Override
	protected void onPause() {
		if (camera != null) {
			// Stops frame delivery before the camera is released and dropped, so the next onResume
			// opens a fresh one.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Any decode still queued is abandoned; a result already posted to the main thread is
		// ignored by the isFinishing check.
		decodeThread.quit();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}
}
