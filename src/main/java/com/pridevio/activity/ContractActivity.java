/*
 * Shows the wish wall: initViews loads the current user, attaches an adapter over the empty wishes
 * list and dispatches a WishWallTask, and onResult fills or clears wishes and posts message 2 so
 * handler rebuilds the adapter. When the user has a parent username, the create button toggles a
 * fade-animated selector overlay with gallery, camera and cancel. The gallery goes to
 * ImageGridActivity with the shared PictureSelectorState.launchPublish flag set. The camera writes
 * a timestamped JPEG into the wish cache directory, adds it to PictureSelectorState.selectedPaths
 * and opens PublishedActivity. A successful return under REQUEST_GALLERY or REQUEST_WISH_DETAIL
 * reloads the wishes, and the cache directory is cleared in onDestroy.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.adapter.WishWallAdapter;
import com.pridevio.common.Event;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.common.WishWallInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.DataManager;
import com.pridevio.picture.selector.PictureSelectorState;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.WishWallTask;
import com.pridevio.utils.ImageCache;
import com.pridevio.view.CustomListView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ContractActivity extends BaseActivity {

    /**
     * These codes sort results in onActivityResult. REQUEST_GALLERY is also used when
     * PublishedActivity is opened after a camera capture, so a successful publish reloads the list
     * too.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_WISH_DETAIL = 2;
    private static final int REQUEST_CAMERA = 3;

    private TextView titleView;
    private TextView backButton;
    private UserInfo currentUser;
    private LinearLayout headerLayout;
    private RelativeLayout createWishSelector;
    private LinearLayout createWishButton;
    private Button galleryButton;
    private CustomListView wishListView;
    /**
     * onResult may replace this list with a new object from the task or clear it, which is why
     * handler builds a new adapter each time.
     */
    private List<WishWallInfo> wishes = new ArrayList<WishWallInfo>();
    private WishWallAdapter wishAdapter;
    private Button cancelSelectButton;
    private Button captureButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contract_activity);

        initViews();
        checkNetwork();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.create_wish_wall_selector:
            // Tapping the overlay background or the cancel button fades the overlay out; it is set
            // to GONE straight after the animation starts.
            case R.id.btn_cancel_select:
                Animation hiddenAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
                createWishSelector.startAnimation(hiddenAnimation);
                createWishSelector.setVisibility(View.GONE);
                break;
            case R.id.btn_select_gallery:
                // The picker goes on to PublishedActivity, whose result comes back here.
                PictureSelectorState.launchPublish = true;
                Intent selectorIntent = new Intent(this, ImageGridActivity.class);
                startActivityForResult(selectorIntent, REQUEST_GALLERY);
                break;
            case R.id.create_wish_wall:
                // Without a parent username the toast is shown and the method returns before the
                // overlay is touched.
                if (TextUtils.isEmpty(currentUser.parentUsername)) {
                    Toast.makeText(this, "未绑定家长信息，不能创建愿望。你可以通知家长"+ "注册账号并绑定你的信息后再创建愿望！", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The same button toggles the overlay: fade out if it is showing, otherwise show
                // it and fade it in.
                if (createWishSelector.isShown()) {
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
                    createWishSelector.startAnimation(animation);
                    createWishSelector.setVisibility(View.GONE);
                } else {
                    createWishSelector.setVisibility(View.VISIBLE);
                    Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_in);
                    createWishSelector.startAnimation(animation);
                }
                break;
            case R.id.btn_capture:
                openCamera();
                break;
            default:
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // A new adapter is built from the current wishes, so the list shows whichever
                    // list object onResult last left in the field.
                    wishAdapter = new WishWallAdapter(ContractActivity.this, wishes);
                    wishListView.setAdapter(wishAdapter);
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This clears the camera captures written by openCamera as well.
        ImageCache.clearDirectory(Event.WISH_INFO_CACHE_DIR);
    }

    public void openCamera(){
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The file name is the current time in milliseconds; its path is kept in capturedImagePath
        // because the camera app writes to EXTRA_OUTPUT and onActivityResult needs the path.
        File file = new File(Event.WISH_INFO_CACHE_DIR, String.valueOf(System.currentTimeMillis()) + ".jpg");
        File imageDir = new File(Event.WISH_INFO_CACHE_DIR);
        // mkdirs also makes the missing parents of WISH_INFO_CACHE_DIR.
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }
        capturedImagePath = file.getPath();
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    public void onResult(int type, ApiRequest result) {
        switch (type) {
            // 144 empties the list and 146 replaces it with the task's wishes; both then post the
            // adapter rebuild. A 146 whose result is not a WishWallTask changes nothing.
            case 144:
                if (wishes != null) {
                    wishes.clear();
                }
                handler.sendEmptyMessage(2);
                break;
            case 146:
                if (result instanceof WishWallTask) {
                    WishWallTask wishWallTask = (WishWallTask) result;
                    wishes = wishWallTask.getWishes();
                    handler.sendEmptyMessage(2);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the overlay first; only a second press, with the overlay hidden, leaves the
        // screen.
        if (createWishSelector.isShown()) {
            Animation hiddenAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            createWishSelector.startAnimation(hiddenAnimation);
            createWishSelector.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the overlay when the screen goes to the background, so it is closed when the user
        // comes back.
        if (createWishSelector.isShown()) {
            Animation hiddenAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_fade_out);
            createWishSelector.startAnimation(hiddenAnimation);
            createWishSelector.setVisibility(View.GONE);
        }
    }

    @Override
    public void initViews() {
        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setText(R.string.contract_title);
        titleView.setVisibility(View.VISIBLE);
        backButton = (TextView)findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        ClientApplication application = ClientApplication.getInstance();
        DataManager dataManager = application.getDataManager();
        currentUser = dataManager.getUserInfo(this);

        createWishSelector = (RelativeLayout) findViewById(R.id.create_wish_wall_selector);
        createWishSelector.setOnClickListener(this);
        createWishButton = (LinearLayout) findViewById(R.id.create_wish_wall);
        createWishButton.setOnClickListener(this);

        galleryButton = (Button) findViewById(R.id.btn_select_gallery);
        galleryButton.setOnClickListener(this);
        cancelSelectButton = (Button) findViewById(R.id.btn_cancel_select);
        cancelSelectButton.setOnClickListener(this);

        wishListView = (CustomListView) findViewById(R.id.wish_list);
        wishListView.setOnItemClickListener(itemClickListener);
        wishAdapter = new WishWallAdapter(this, wishes);
        wishListView.setAdapter(wishAdapter);

        // First load of the wish list; the result arrives through onResult.
        WishWallTask task = new WishWallTask(null, 2, currentUser);
        dispatchRequest(task, this);
        captureButton = (Button) findViewById(R.id.btn_capture);
        captureButton.setOnClickListener(this);
    }

    @Override
    public void checkNetwork() {
        // Here this only initializes SubjectManager.
        SubjectManager.initialize();
    }

    /**
     * Set by openCamera and read when the camera result returns.
     */
    private String capturedImagePath = "";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A picker left without picking must not open PublishedActivity next time.
        PictureSelectorState.launchPublish = false;
        // Non-OK results do nothing beyond resetting the flag above.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_GALLERY) {
                WishWallTask task = new WishWallTask(null, 2, currentUser);
                dispatchRequest(task, this);
            }
            if (requestCode == REQUEST_WISH_DETAIL) {
                WishWallTask task = new WishWallTask(null, 2, currentUser);
                dispatchRequest(task, this);
            }
            if (requestCode == REQUEST_CAMERA) {
                // selectedPaths holds at most 9 entries here. With 9 already present the capture
                // is not added, but PublishedActivity still opens.
                if (PictureSelectorState.selectedPaths.size() < 9
                        && resultCode == RESULT_OK){
                    PictureSelectorState.selectedPaths.add(capturedImagePath);
                }
                Intent intent2 = new Intent(this, PublishedActivity.class);
                // The publish screen reports back under REQUEST_GALLERY, so a successful publish
                // reloads the wish list.
                startActivityForResult(intent2, REQUEST_GALLERY);
            }
        }
    }

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent(ContractActivity.this, WishDetailActivity.class);
            Bundle bundle = new Bundle();
            // Expects the tapped row view to carry its WishWallInfo under the tag_second tag; the
            // detail result comes back as REQUEST_WISH_DETAIL and reloads the list on success.
            bundle.putSerializable("wishInfo", (WishWallInfo) view.getTag(R.id.tag_second));
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_WISH_DETAIL);
        }
    };
}
