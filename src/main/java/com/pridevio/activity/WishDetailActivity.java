/*
 * Shows one wish, passed in the starting intent as "wishInfo", and lets the current user act on
 * it. A user with userType 1 gets the pupil menu and everyone else gets the parent menu. onClick
 * copies the picked date and condition into the wish and hands a WishWallTask to dispatchRequest.
 * The outcome comes back through onResult, which forwards the action id to the handler so that
 * toasts, setResult and finish run on the UI thread. Pictures named in wishPictures are downloaded
 * on background threads and appended to the static PictureSelectorState.bitmaps list, which the
 * photo grid reads, and onDestroy resets that shared state.
 */
package com.pridevio.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.Event;
import com.pridevio.common.UserInfo;
import com.pridevio.common.WishWallInfo;
import com.pridevio.common.ServerConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.request.WishWallTask;
import com.pridevio.request.ApiRequest;
import com.pridevio.utils.CommonUtils;
import com.pridevio.utils.ImageCache;
import com.pridevio.picture.selector.PictureSelectorState;
import com.pridevio.view.ComboBox;
import com.pridevio.view.CustomAlertDialog;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class WishDetailActivity extends BaseActivity{
	
	/**
	 * Request code for TimePickerActivity, checked in onActivityResult. It shares the value 0x01
	 * with DELETE_DIALOG_ID, but the two go through separate mechanisms (activity results and
	 * managed dialogs), so they cannot be confused.
	 */
	private static final int TIME_REQUEST_CODE = 0x01;
	private static final int DELETE_DIALOG_ID  = 0x01; 
	
	private UserInfo currentUser;
	private WishWallInfo wish;
	
	private TextView titleView;
	private TextView backButton;
	private TextView usernameView;
	private TextView contentView;
	private ComboBox conditionBox;
	private TextView comeTrueTimeView;
	private TextView createTimeView;
	
	private Button agreeButton;
	private Button modifyButton;
	private Button cashButton;
	private Button sendButton;
	private TextView deleteView;

	private LinearLayout parentMenu;
	private RelativeLayout pupilMenu;
	
	/**
	 * Pending fulfilment time in epoch millis. initViews seeds it from the wish and the time
	 * picker replaces it. It reaches the wish only when a button is pressed, so leaving the screen
	 * discards a picked date.
	 */
	private long comeTrueMillis;
	
	/*图片 */
    private GridView photoGrid;
    private PhotoGridAdapter photoAdapter;
    //图片下载处理
    private ImageCache imageHelper; 
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wish_detial_activity);
		initViews();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:{
			finish();
			break;
		}
		// Copies the pending time without the checks that modify and send apply, sets status 1 and
		// sends the task with code 3.
		case R.id.wish_agree:{
			wish.wishComeTrueTime = comeTrueMillis;
			wish.wishStatus = 1;//已同意
			WishWallTask task = new WishWallTask(wish, 3, currentUser);
			super.dispatchRequest(task,this);
			break;
		}
		// Modify and send share one branch. Each failed check shows a toast and breaks out before
		// any request is dispatched.
		case R.id.wish_modify:
		case R.id.wish_send:{
			//先更新到本地
			if(TextUtils.isEmpty(comeTrueTimeView.getText().toString())){
				Toast.makeText(this, getResources().getString(R.string.wish_cometure_time_empty), Toast.LENGTH_SHORT).show();
				break;
			}else if(comeTrueMillis <= System.currentTimeMillis()){
				Toast.makeText(this, getResources().getString(R.string.wish_cometure_time_error), Toast.LENGTH_SHORT).show();
				break;
			}else{
				wish.wishComeTrueTime = comeTrueMillis;
			}
			
			String condition = conditionBox.getInputView().getText().toString();
			if(TextUtils.isEmpty(condition)){
				Toast.makeText(this, getResources().getString(R.string.wish_condition_empty), Toast.LENGTH_SHORT).show();
				break;
			}else{
				// Text is mapped to a number by position: label i in wish_condition pairs with
				// value i in wish_condition_value, so the third label stores the third value. If
				// the text matches no label, wishConditions keeps its previous value.
				String[] array = getResources().getStringArray(R.array.wish_condition);
				for(int i=0;i<array.length;i++){
					if(condition.equals(array[i])){
						wish.wishConditions = getResources().getIntArray(R.array.wish_condition_value)[i];
					}
				}
			}
			//向服务器发送修改后的数据
			WishWallTask task = new WishWallTask(wish, 3, currentUser);
			super.dispatchRequest(task,this);
			break;
		}
		// Sets status 2 and reuses task code 3, with no date or condition checks.
		case R.id.wish_cash:{
			wish.wishStatus = 2;//已提现
			WishWallTask task = new WishWallTask(wish, 3, currentUser);
			super.dispatchRequest(task,this);			
			break;
		}
		// Opens the picker. Its chosen date arrives later in onActivityResult under
		// TIME_REQUEST_CODE.
		case R.id.come_true_time:{
			Intent intent = new Intent(WishDetailActivity.this, TimePickerActivity.class);
			startActivityForResult(intent, TIME_REQUEST_CODE);
			break;
		}
		case R.id.btn_delete_wish:{
			// Managed dialogs are built once through onCreateDialog and then reused by the
			// Activity, so later taps show the same confirm dialog.
			showDialog(DELETE_DIALOG_ID);
			break;
		}
		default:break;
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case DELETE_DIALOG_ID: {
			// Confirming dispatches task code 4 with the current wish. The negative and dismiss
			// listeners are empty, so cancelling only closes the dialog.
			CustomAlertDialog dialog = CommonUtils.createConfirmDialog(this,"温馨提示", "点确定将删除本条愿望，是否真的要删除?",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							WishWallTask task = new WishWallTask(wish, 4, currentUser);
							dispatchRequest(task,
									WishDetailActivity.this);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
				}
			});
			return dialog;
		}

		default:break;
		}
		return super.onCreateDialog(id, args);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case TIME_REQUEST_CODE:{
			// resultCode is not checked; only the presence of data matters. If the extras hold a
			// "time" string but no "date", the label changes while comeTrueMillis keeps its
			// earlier value.
			if(null != data){
				Bundle extras = data.getExtras();
				String time = extras.getString("time");
				Date date = (Date) extras.getSerializable("date");
				if(null != date){
					comeTrueMillis = date.getTime();
				}
				comeTrueTimeView.setText(time);
			}
			break;
		}
		default:break;
		}
	}
		
	/**
	 * Handles the same action ids that onResult forwards. Only the success ids set
	 * RESULT_OK and close the screen; the failure ids leave it open so the user can retry.
	 */
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 147:{
				Toast.makeText(WishDetailActivity.this, "愿望状态更新成功!", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				break;
			}
			case 148:{
				Toast.makeText(WishDetailActivity.this, "愿望状态更新失败!", Toast.LENGTH_SHORT).show();
				break;
			}
			case 156:{
				Toast.makeText(WishDetailActivity.this, "删除成功!", Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK);
				finish();
				break;
			}
			case 155:{
				Toast.makeText(WishDetailActivity.this, "删除失败!", Toast.LENGTH_SHORT).show();
				break;
			}
			default:break;
			}
			
		}
	};
	
	@Override
	public void initViews() {
		
		// currentUser is read without a null check below (userType, nicknames, pupilId), so the
		// data manager must return a user here.
		currentUser = ClientApplication.getInstance().getDataManager().getUserInfo(this);
		
		titleView = (TextView)findViewById(R.id.txt_title);
		titleView.setText(R.string.wish_detail);
		titleView.setVisibility(View.VISIBLE);
		
		backButton = (TextView)findViewById(R.id.btn_back);
		backButton.setText(R.string.btn_cancel);
		backButton.setVisibility(View.VISIBLE);
		backButton.setOnClickListener(this);
		
		// The wish deserialized here is the object that onClick later mutates and sends to the
		// server.
		Intent intent = getIntent();
		if(null != intent){
			wish = (WishWallInfo)intent.getSerializableExtra("wishInfo"); //列表项中的愿望
		}
		
		usernameView = (TextView)findViewById(R.id.username_text);
		// Pupils (userType 1) see the pupil nickname and all other types see the parent nickname.
		if(currentUser.userType == 1){
			if(TextUtils.isEmpty(currentUser.pupilNickName)){
			}
			usernameView.setText(currentUser.pupilNickName);
		}else{
			usernameView.setText(currentUser.parentNickName);
		}
		
		contentView = (TextView)findViewById(R.id.wish_content);
		if(null != wish){
			contentView.setText(wish.wishContent);
		}
		
		parentMenu = (LinearLayout)findViewById(R.id.parent_bottom_menu);
		pupilMenu = (RelativeLayout)findViewById(R.id.pupil_bottom_menu);
		if(currentUser.userType == 1){
			parentMenu.setVisibility(View.GONE);
			pupilMenu.setVisibility(View.VISIBLE);
		}else{
			parentMenu.setVisibility(View.VISIBLE);
			pupilMenu.setVisibility(View.GONE);
		}
		
		conditionBox = (ComboBox)findViewById(R.id.wish_condition);
		String[] conditions = getResources().getStringArray(R.array.wish_condition);
		conditionBox.setItems(conditions);
		
		// Preselects the label whose paired value equals the stored condition, the reverse of the
		// lookup in onClick. For example, if wishConditions equals values[1], the second label is
		// shown.
		int[] values = getResources().getIntArray(R.array.wish_condition_value);
		for(int i=0;i<values.length;i++){
			if(wish.wishConditions == values[i]){
				conditionBox.setSelectedText(getResources().getStringArray(R.array.wish_condition)[i]);
			}
		}
		
		comeTrueTimeView = (TextView)findViewById(R.id.come_true_time);
		// The label shows only the day, while comeTrueMillis keeps the stored millis in full, so
		// sending an unchanged wish keeps its original time of day.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		comeTrueMillis = wish.wishComeTrueTime;
		String time = format.format(new Date(wish.wishComeTrueTime));
		comeTrueTimeView.setText(time);
		comeTrueTimeView.setOnClickListener(this);
		
		createTimeView = (TextView)findViewById(R.id.wish_create_time);
		// Time.month counts from 0, hence the +1. A month of 0 with monthDay 3 displays as "1月3日".
		Time t = new Time();
		t.set(wish.wishCreateTime);
		time = (t.month +1)+"月"+t.monthDay+"日 "+t.hour+ ":" + t.minute;
		createTimeView.setText(time);
		
		//图片
		imageHelper = new ImageCache(this);
        imageHelper.setCacheDir(Event.WISH_INFO_CACHE_DIR);
		
		photoGrid = (GridView) findViewById(R.id.noScrollgridview);
        //选中时背景透明
        photoGrid.setSelector(new ColorDrawable(Color.TRANSPARENT));
        photoAdapter = new PhotoGridAdapter(this);
        // Starts the downloads before the adapter is attached. Bitmaps arrive later, and each one
        // calls notifyDataSetChanged to redraw the grid.
        photoAdapter.refresh();
        photoGrid.setAdapter(photoAdapter);
        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // A position equal to the list size opens the picker popup. Any lower position
                // opens PhotoActivity with that index as the "ID" extra.
                if (position == PictureSelectorState.bitmaps.size()) {
                    new PhotoPickerPopup(WishDetailActivity.this, photoGrid);
                } else {
                    Intent intent = new Intent(WishDetailActivity.this, PhotoActivity.class);
                    intent.putExtra("ID", position);
                    WishDetailActivity.this.startActivity(intent);
                }
            }
        });
		
		agreeButton = (Button) findViewById(R.id.wish_agree);
		agreeButton.setOnClickListener(this);
		
		modifyButton = (Button) findViewById(R.id.wish_modify);
		modifyButton.setOnClickListener(this);
		
		cashButton = (Button) findViewById(R.id.wish_cash);
		cashButton.setOnClickListener(this);
		
		sendButton = (Button) findViewById(R.id.wish_send);
		sendButton.setOnClickListener(this);
		
		deleteView  = (TextView)findViewById(R.id.btn_delete_wish);
		deleteView.setOnClickListener(this);
		
		
	}
	
	@Override
	public void checkNetwork() {
		
	}
	
	@Override
	public void onResult(int actionId, ApiRequest request) {
		switch (actionId) {
		case 147:{
			handler.sendEmptyMessage(147);
			break;
		}
		case 148:{
			handler.sendEmptyMessage(148);
			break;
		}
		case 156:{
			handler.sendEmptyMessage(156);
			break;
		}
		case 155:{
			handler.sendEmptyMessage(155);
			break;
		}
		default:break;
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// 释放资源
        PictureSelectorState.needRefresh = true;
        PictureSelectorState.selectedPaths.clear();
        PictureSelectorState.bitmaps.clear();
        PictureSelectorState.loadedCount = 0;
	}
	
	/**
	 * Constructing the popup shows it at once at the bottom of the given parent view, filling the
	 * screen.
	 */
	public class PhotoPickerPopup extends PopupWindow{

        public PhotoPickerPopup(Context context, View parent) {
            View view = View.inflate(context, R.layout.item_popupwindows, null);
            view.startAnimation(AnimationUtils.loadAnimation(context,R.anim.fade_ins));
            LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
            ll_popup.startAnimation(AnimationUtils.loadAnimation(context,R.anim.push_bottom_in_2));

            setWidth(ViewGroup.LayoutParams.FILL_PARENT);
            setHeight(ViewGroup.LayoutParams.FILL_PARENT);
            // A background drawable must be set for the outside-touch and back-key handling of
            // PopupWindow to dismiss the popup.
            setBackgroundDrawable(new BitmapDrawable());
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();

            Button item_popupwindows_camera = (Button) view.findViewById(R.id.item_popupwindows_camera);
            Button item_popupwindows_Photo = (Button) view.findViewById(R.id.item_popupwindows_Photo);
            Button item_popupwindows_cancel = (Button) view.findViewById(R.id.item_popupwindows_cancel);

            item_popupwindows_camera.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	PhotoPickerPopup.this.dismiss();
                }
            });

            // Opens the image grid for choosing local pictures, then closes the popup.
            item_popupwindows_Photo.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    Intent intent = new Intent(WishDetailActivity.this, ImageGridActivity.class);
                    startActivity(intent);
                    PhotoPickerPopup.this.dismiss();
                }
            });

            item_popupwindows_cancel.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                	PhotoPickerPopup.this.dismiss();
                }
            });
        }
    }
	
	/**
	 * Holds no list of its own: count and views come straight from PictureSelectorState.bitmaps,
	 * so every change to that list needs notifyDataSetChanged on the UI thread. getItem and
	 * getItemId return placeholders.
	 */
	class PhotoGridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private boolean editMode;

        public PhotoGridAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        public boolean isEditMode() {
            return editMode;
        }

        public void setEditMode(boolean editMode) {
            this.editMode = editMode;
        }

        public void refresh() {
        	downloadPictures();
        }

        public int getCount() {
            return PictureSelectorState.bitmaps.size();
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        private int selectedPosition = -1;

        public void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        public int getSelectedPosition() {
            return selectedPosition;
        }

        /**
         * Reuses recycled rows through the ImageHolder tag, so findViewById runs only when a row
         * is first inflated.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageHolder viewHolder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
                viewHolder = new ImageHolder();
                viewHolder.imageView = (ImageView) convertView.findViewById(R.id.item_grida_image);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ImageHolder) convertView.getTag();
            }
            viewHolder.imageView.setImageBitmap(PictureSelectorState.bitmaps.get(position));
            return convertView;
        }

        public class ImageHolder {
            public ImageView imageView;
        }

        @SuppressLint("HandlerLeak")
        Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        photoAdapter.notifyDataSetChanged();
                        break;
                }

                super.handleMessage(msg);
            }
        };
        
        /**
         * wishPictures is a "/"-separated list, and each piece starts its own thread. For
         * "a.jpg/b.jpg", two downloads run in parallel, and the bitmaps are appended in the order
         * the downloads finish, not the order in the list.
         */
        private void downloadPictures(){
        	Log.d("wishdebug", "-----------downloadBitmap:"+wish);
        	if(null != wish && !TextUtils.isEmpty(wish.wishPictures)){
        		String[] split = wish.wishPictures.split("/");
        		for(int i=0;i<split.length;i++){
        			String picture = split[i];
        			Log.d("wishdebug", "---------------i:"+i+" ---picture:"+picture);
        			downloadPicture(picture);
        		}
        		
        	}
        }
        
        public void downloadPicture(final String picture){
        	new Thread(new Runnable() {
        		public void run() {
        			String imageName = ImageCache.getFileName(picture);
        			// The request URL is the server's download prefix followed by the file name
        			// that ImageCache derives from the stored picture string.
        			String imageRequestUrl = ServerConfig.downloadUrlPrefix + imageName;
        			if (imageRequestUrl != null) {
        				HttpClient client = new DefaultHttpClient();
        				HttpGet get = new HttpGet(imageRequestUrl);
        				try {
        					// 下载愿望图片
        					HttpResponse response = client.execute(get);
        					// A bitmap is added only for HTTP 200 with bytes that decode. Other
        					// status codes, undecodable data, IO errors and out-of-memory errors
        					// add nothing, and the user gets no message.
        					if (response.getStatusLine()
        							.getStatusCode() == HttpStatus.SC_OK) {
        						byte[] data = EntityUtils
        								.toByteArray(response.getEntity());
        						if (data != null) {
        							final Bitmap bitmap = BitmapFactory
        									.decodeByteArray(
        											data, 0,
        											data.length);
        							if (bitmap != null) {
        								// The shared list is written on the UI thread, where the grid
        								// reads it, and not once the screen is gone.
        								handler.post(new Runnable() {
        									public void run() {
        										if (isActivityDead())
        											return;
        										PictureSelectorState.bitmaps.add(bitmap);
        										notifyDataSetChanged();
        									}
        								});
        							}
        							return;
        						}
        					}
        				} catch (IllegalStateException e) {
        					e.printStackTrace();
        				} catch (IOException e) {
        					e.printStackTrace();
        				} catch (OutOfMemoryError e) {
        					e.printStackTrace();
        				} finally {
        					// Runs on every exit, including the early return after a successful
        					// decode, so each thread shuts down its own client.
        					client.getConnectionManager().shutdown();
        				}
        			}
        		}
        	}).start();
        }
        /**
         * 本地加载的所有图片
         */
        public void loadLocalPictures() {
            // loadedCount is a cursor into selectedPaths. Each pass decodes the next unloaded
            // path, appends its bitmap, advances the cursor and asks the handler to refresh the
            // grid.
            new Thread(new Runnable() {
                public void run() {
                    while (PictureSelectorState.loadedCount != PictureSelectorState.selectedPaths.size()) {
                        try {
                            String path = PictureSelectorState.selectedPaths.get(PictureSelectorState.loadedCount);
                            System.out.println(path);
                            Bitmap bitmap = PictureSelectorState.decodeBitmap(path);
                            PictureSelectorState.bitmaps.add(bitmap);
                            String fileName = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
                            String imageName = currentUser.pupilId+ CommonUtils.getUniqueSuffix();
                            PictureSelectorState.loadedCount++;
                            Message message = new Message();
                            message.what = 1;
                            handler.sendMessage(message);
                        } catch (IOException e) {
                            e.printStackTrace();
                            // Removing the failed path shifts the next path into the same index
                            // and shrinks the size, so the loop condition still moves toward
                            // loadedCount equalling the size.
                            PictureSelectorState.selectedPaths.remove(PictureSelectorState.loadedCount);
                        }
                    }
                    // One final refresh is sent even if nothing was loaded, so the grid reflects
                    // the list once the loop finishes.
                    Message message = new Message();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }).start();
        }
    }
}
