/*
 * Lets the user compose a wish from text, a condition picked in a combo box, a come-true time
 * returned by a picker activity and up to nine pictures from the camera or a gallery screen, then
 * sends it as a WishWallTask. Chosen picture paths live in the static PictureSelectorState. A
 * single-thread executor decodes each new path, saves a copy into the image cache and posts the
 * bitmap to the main thread. The main thread appends the bitmap to the grid and its cache name to
 * uploadedPaths. Save validates the form, starts one upload thread per cached picture and
 * dispatches the request; onResult then clears the submitting flag.
 */
package com.pridevio.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.Event;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.common.WishWallInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.WishWallTask;
import com.pridevio.picture.selector.PictureSelectorState;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;
import com.pridevio.view.ComboBox;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PublishedActivity extends BaseActivity {
	private PhotoGridAdapter adapter;
	private GridView photoGrid;
	private TextView titleText, saveButton, cancelButton;
	private EditText contentInput;
	private ComboBox conditionBox;
	private TextView timeView;
	/**
	 * Milliseconds taken from the Date the time picker returns; it stays 0 until a date arrives,
	 * so the future-time check on save rejects an unset time.
	 */
	private long comeTrueTime;

	private ImageCache imageCache;
	private WishWallInfo wishInfo;
	private UserInfo userInfo;

	/**
	 * Cache names of the loaded pictures joined by "/", for example "a" after the first picture
	 * and "a/b" after the second; it is split on "/" again when saving.
	 */
	private String uploadedPaths = "";
	/**
	 * Blocks repeat submissions until onResult reports one of its two handled states.
	 */
	private boolean submitting = false;
	
	private static final int REQUEST_CAPTURE = 0;
	private static final int REQUEST_PICK_TIME = 1;
	/**
	 * Set by openCamera just before the camera starts, and read back when the REQUEST_CAPTURE
	 * result arrives.
	 */
	private String cameraPhotoPath = "";
	/**
	 * Runs the picture loaders one after another: each walks PictureSelectorState.loadedCount, so
	 * two at once would load a picture twice.
	 */
	private static final ExecutorService pictureLoader = Executors.newSingleThreadExecutor();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		setUpViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The shared selector state is static, so it is reset here or the next visit would start
		// with this visit's pictures. loadedCount must go back to 0 together with selectedPaths,
		// because the loader indexes selectedPaths with it.
		PictureSelectorState.needRefresh = true;
		PictureSelectorState.bitmaps.clear();
		// Queued behind any running loader, so the paths and count are not reset under it.
		pictureLoader.execute(new Runnable() {
			@Override
			public void run() {
				PictureSelectorState.selectedPaths.clear();
				PictureSelectorState.loadedCount = 0;
			}
		});
		// This directory holds both the camera photos and the bitmaps saved by imageCache.
		ImageCache.clearDirectory(Event.WISH_INFO_CACHE_DIR);
	}
	
	public void setUpViews() {
		// Needed before the loader runs, because cache names are built from pupilId and the wish
		// owner comes from this object.
		userInfo = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		photoGrid = (GridView) findViewById(R.id.noScrollgridview);
		photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT)); 
		adapter = new PhotoGridAdapter(this);
		photoGrid.setAdapter(adapter);
		photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// the cell after the last picture opens the picture chooser
				if (position == PictureSelectorState.bitmaps.size()) {
					// The popup shows itself from inside its constructor, so nothing else needs to
					// be called on it.
					new ChoosePhotoPopup(PublishedActivity.this, photoGrid);
				} else {
					Intent intent = new Intent(PublishedActivity.this, PhotoActivity.class);
					// The clicked grid position goes under "ID", and it matches the index into
					// PictureSelectorState.bitmaps.
					intent.putExtra("ID", position);
					startActivity(intent);
				}
			}
		});
		
		cancelButton = (TextView) findViewById(R.id.btn_back);
		cancelButton.setBackground(null);
		cancelButton.setOnClickListener(this);
		cancelButton.setText(R.string.str_cancel);
		cancelButton.setVisibility(View.VISIBLE);

		saveButton = (TextView) findViewById(R.id.btn_common);
		saveButton.setOnClickListener(this);
		saveButton.setText(R.string.save);
		saveButton.setVisibility(View.VISIBLE);
		
		contentInput = (EditText)findViewById(R.id.wish_content);
		conditionBox = (ComboBox)findViewById(R.id.wish_condition);
		// The order of this array has to match R.array.wish_condition_value, because the save step
		// maps the chosen text to a value by its index.
		String[] conditions = getResources().getStringArray(R.array.wish_condition);
		conditionBox.setItems(conditions);
		timeView = (TextView)findViewById(R.id.come_true_time);
		timeView.setOnClickListener(this);
		
		imageCache = new ImageCache(this);
		imageCache.setCacheDir(Event.WISH_INFO_CACHE_DIR);
		wishInfo = new WishWallInfo();
		// The loader saves into imageCache and reads userInfo, so it starts once both are set.
		adapter.reload();
	}	
	
	/**
	 * Returns "" for null and the argument itself otherwise.
	 */
	public String nullToEmpty(String str){
        String tr = null;
        if(str == null) {
            tr = "";
        } else {
            for(int i = str.length() - 1; i > 0; i--) {
                str.charAt(i);
            }
            return str;
        }
		return tr;
    }
	
	@Override
	protected void onRestart() {
		// Coming back to this screen reloads, so any paths added to selectedPaths while away are
		// decoded; the loader resumes from loadedCount, so earlier ones are skipped.
		adapter.reload();
		super.onRestart();
	}

	@SuppressLint("HandlerLeak")
	public class PhotoGridAdapter extends BaseAdapter {
		/**
		 * Created with no Looper argument while the adapter is built in setUpViews, so it binds to
		 * the main thread, and both the posted runnables and message 1 run there.
		 */
		Handler refreshHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what){
				case 1:
					adapter.notifyDataSetChanged();
					break;
				default:
					break;
				};
				super.handleMessage(msg);
			}
		};
		private LayoutInflater inflater;
		private boolean editable;
		private int selectedPosition = -1;

		public PhotoGridAdapter(Context ctx) {
			inflater = LayoutInflater.from(ctx);
		}

		public boolean isEditable() {
			return editable;
		}

		public void setEditable(boolean val) {
			editable = val;
		}

		public void reload() {
			this.loadPicturesAsync();
		}

		@Override
		public int getCount() {
			// One cell more than the loaded bitmaps; the extra last cell is the "add" button.
			return (PictureSelectorState.bitmaps.size() + 1);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(final int position, View convertView,ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == PictureSelectorState.bitmaps.size()) {
				// The add icon is decoded from resources every time this cell is bound.
				holder.imageView.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
				// hide the "add" cell once nine pictures are chosen
				holder.imageView.setVisibility(position == 9 ? View.GONE : View.VISIBLE);
			} else {
				holder.imageView.setVisibility(View.VISIBLE);
				holder.imageView.setImageBitmap(PictureSelectorState.bitmaps.get(position));
			}
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageView;
		}

		public void loadPicturesAsync() {
			pictureLoader.execute(new Runnable() {
				@Override
				public void run() {
					// The loop resumes from loadedCount, so paths decoded earlier are not redone.
					// Each pass hands one bitmap to the main thread to append, which keeps bitmaps
					// aligned index-for-index with selectedPaths.
					while (PictureSelectorState.loadedCount != PictureSelectorState.selectedPaths.size()) {
						try {
							String path = PictureSelectorState.selectedPaths.get(PictureSelectorState.loadedCount);
							final Bitmap bm = PictureSelectorState.decodeBitmap(path);
							// Ends the name at the last dot only if that dot comes after the last
							// slash; for "/sdcard/a/photo.jpg" the dot at 15 beats the slash at 9,
							// so picName is "photo", while "/sdcard/a.dir/photo" has its dot
							// before the slash and keeps the name up to the end.
							int nameEnd = path.lastIndexOf(".") > path.lastIndexOf("/") ? path.lastIndexOf(".") : path.length();
							String picName = path.substring(path.lastIndexOf("/")+1, nameEnd);
							// The count is read before the increment below, so the first picture
							// gets suffix 0, the second 1, and so on.
							final String imgName = userInfo.pupilId+CommonUtils.getUniqueSuffix() + PictureSelectorState.loadedCount;
							imageCache.saveBitmap(imgName, bm);
							// Advanced on the loader thread before the post, so the next loop pass
							// moves on even though the bitmap is appended on the main thread
							// later.
							PictureSelectorState.loadedCount++;
							refreshHandler.post(new Runnable() {
								@Override
								public void run() {
									// When isActivityDead reports true, neither the bitmap nor its
									// name is recorded.
									if (isActivityDead())
										return;
									PictureSelectorState.bitmaps.add(bm);
									if(TextUtils.isEmpty(uploadedPaths))
										uploadedPaths += imgName;
									else
										uploadedPaths += ("/" + imgName);
									wishInfo.wishPictures = uploadedPaths;
									adapter.notifyDataSetChanged();
								}
							});
						} catch (IOException e) {
							e.printStackTrace();
							// An unreadable path is dropped, so the paths after it still load.
							PictureSelectorState.selectedPaths.remove(PictureSelectorState.loadedCount);
						}
					}
					// Sent once the loop ends, including when nothing new was loaded, so the grid
					// refreshes after a reload either way.
					Message message = new Message();
					message.what = 1;
					refreshHandler.sendMessage(message);
				}
			});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CAPTURE:
			// A camera photo is kept only when the camera returned RESULT_OK and fewer than nine
			// paths are already chosen.
			if (PictureSelectorState.selectedPaths.size() < 9 && resultCode == RESULT_OK) {  
				PictureSelectorState.selectedPaths.add(cameraPhotoPath);
				adapter.reload();
			} 
			break;
		case REQUEST_PICK_TIME:
			if(data != null) {
				Bundle bundle = data.getExtras();
				// The picker hands back display text under "time" and a Date under "date"; the
				// text is shown even when no Date comes back.
				String value = bundle.getString("time");
				Date date = (Date) bundle.getSerializable("date");
				if(date != null)
					comeTrueTime = date.getTime();
				timeView.setText(value);
			}
			break;
		default:
			break;
		}
	}

	public class ChoosePhotoPopup extends PopupWindow {
		public ChoosePhotoPopup(final Context context, View parent) {
			View view = View.inflate(context, R.layout.item_popupwindows, null);
			view.startAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_ins));
			LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(context,R.anim.push_bottom_in_2));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable is set along with outside-touchable so that taps outside the
			// popup dismiss it.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					openCamera();
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Started without a request code, so nothing comes back through
					// onActivityResult; the reload in onRestart is what next rereads
					// selectedPaths.
					Intent intent = new Intent(PublishedActivity.this, ImageGridActivity.class);
					startActivity(intent);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		}
	}
	
	public void openCamera() {  
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
        // The file is named after the current milliseconds, and the camera writes its photo there.
        // mkdirs also makes the missing parent folders.
        File file = new File(Event.WISH_INFO_CACHE_DIR, String.valueOf(System.currentTimeMillis()) + ".jpg");  
        File directory = new File(Event.WISH_INFO_CACHE_DIR);
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // Stored so onActivityResult can add this exact path after the camera has written to it.
        cameraPhotoPath = file.getPath();
        openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(openCameraIntent, REQUEST_CAPTURE);
	}
	
	@Override
	public void initViews() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.come_true_time:
			startActivityForResult(new Intent(this, TimePickerActivity.class), REQUEST_PICK_TIME);
			break;
		case R.id.btn_common:
			// Ignores taps while a request is in flight; the flag is set only after dispatch and
			// cleared in onResult.
			if(!submitting) {
				String content = contentInput.getText().toString();
				if(TextUtils.isEmpty(content)) {
					Toast.makeText(this, getResources().getString(R.string.wish_content_empty), Toast.LENGTH_SHORT).show();
					return ;
				}
				if(!TextUtils.isEmpty(uploadedPaths)) {
					// Each cached name gets its own upload thread, and these threads are not
					// joined before the request is sent.
					String[] paths = uploadedPaths.split("/");
					for(int i = 0; i < paths.length; i++) {
						String path = paths[i];
						String fileName = ImageCache.getFileName(path);
						final File imageFile = new File(Event.WISH_INFO_CACHE_DIR + fileName);
						Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								CommonUtils.uploadFile(imageFile, ServerConfig.fileUploadUrl, null, false, userInfo);
								
							}
						});
						thread.start();
					}
				}
				String condition = conditionBox.getInputView().getText().toString();
				if(TextUtils.isEmpty(condition)) {
					Toast.makeText(this, getResources().getString(R.string.wish_condition_empty), Toast.LENGTH_SHORT).show();
					return ;
				}
				String[] conditions = getResources().getStringArray(R.array.wish_condition);
				// Maps the chosen text to the value at the same index, so matching the third entry
				// reads wish_condition_value[2]; text matching no entry leaves wishConditions
				// unchanged.
				for(int i = 0; i < conditions.length; i++) {
					if(condition.equals(conditions[i])) {
						wishInfo.wishConditions = getResources().getIntArray(R.array.wish_condition_value)[i];
					}
				}
				String cometureTimeStr = timeView.getText().toString();
				if(TextUtils.isEmpty(cometureTimeStr)) {
					Toast.makeText(this, getResources().getString(R.string.wish_cometure_time_empty), Toast.LENGTH_SHORT).show();
					return ;
				}
				// The come-true time must lie strictly in the future, so an unset value of 0 is
				// refused here.
				if(comeTrueTime <= System.currentTimeMillis()) {
					Toast.makeText(this, getResources().getString(R.string.wish_cometure_time_error), Toast.LENGTH_SHORT).show();
					return ;
				}
				wishInfo.wishComeTrueTime = comeTrueTime;
				wishInfo.wishCreateTime = System.currentTimeMillis();
				wishInfo.wishOwner = userInfo.pupilUsername;
				wishInfo.wishCasher = userInfo.parentUsername;
				wishInfo.wishContent = content;
				wishInfo.wishStatus = 0;
				// The flag is raised only after every check has passed; each earlier return leaves
				// it false, so the user can correct the form and tap again.
				dispatchRequest(new WishWallTask(wishInfo, 1, userInfo), this);
				submitting = true;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void checkNetwork() {
		
	}

	@Override
	public void onResult(int state, ApiRequest req) {
		// Only these two states clear the submitting flag: one shows a toast and lets the user
		// retry, the other reports RESULT_OK and closes. Any other state leaves the save button
		// blocked.
		switch(state) {
		case 143:
			Toast.makeText(this, "发送失败，请重试!", Toast.LENGTH_SHORT).show();
			submitting = false;
			break;
		case 142:
			setResult(RESULT_OK);
			submitting = false;
			finish();
			break;
		default:
			break;
		}
	}
}
