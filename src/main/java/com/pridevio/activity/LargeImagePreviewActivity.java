/*
 * Shows one picture full screen in a zoomable TouchImageView, choosing its source from the
 * launching intent's extras: a server download, a file-id download, or a local cache file looked
 * up by a derived or raw name. A long press opens a bottom menu for saving or cancelling. Taps on
 * the image or the close button, and the back key, first close that menu if it is open and only
 * otherwise leave the screen. Saving writes the bitmap currently shown into
 * Event.LOCAL_PICTURE_DIR and asks the media scanner to index the new file.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.pridevio.request.ApiRequest;
import com.pridevio.common.Event;
import com.pridevio.common.ServerConfig;
import com.pridevio.cuotiben.R;
import com.pridevio.utils.ImageCache;
import com.pridevio.utils.BitmapUtils;
import com.pridevio.view.TouchImageView;

import java.io.File;
import java.io.IOException;

/**
 * 图片预览界面
 */
public class LargeImagePreviewActivity extends BaseActivity {

    /**
     * The only view that shows the picture; its current drawable is what the save action writes,
     * so saving needs a finished load.
     */
    private TouchImageView touchImageView;

    /**
     * Its visibility is the state that every click handler and the back key check first: shown
     * means a tap or back press only closes the menu.
     */
    private RelativeLayout    bottomMenu;
    private TextView          cancelMenuText;
    private TextView          savePictureText;
    private ImageCache        imageCache;
    /**
     * Raw "image_url" extra; depending on the flags it is used unchanged, passed through
     * ImageCache.getFileName, or sent as a file_id query value.
     */
    private String imageUrl;

    private Button closeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.large_image_preview);

        initViews();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancle_menu: // 底部菜单 cancel
                if (bottomMenu.isShown()) {
                    hideBottomMenu();
                }
                break;
            case R.id.touch_imageview:

                // While the menu is open, a tap on the image only closes it; a second tap then
                // finishes the activity.
                if (bottomMenu.isShown()) {
                    hideBottomMenu();
                }else{
                	finish();
                }
                break;
            case R.id.btn_close:

                // Same two-step rule as a tap on the image: close the menu first, finish only when
                // no menu is shown.
                if (bottomMenu.isShown()) {
                    hideBottomMenu();
                }else{
                	finish();
                }
                break;
            case R.id.tv_save_picture: // 底部菜单 保存图片

                touchImageView.setDrawingCacheEnabled(true); // turn on
                // cache,
                // otherwise
                // getDrawingCache
                // return null
                Drawable d = touchImageView.getDrawable();
                // The drawable stays null until some load has displayed an image, so saving before
                // that only shows the "picture does not exist" toast; the cast expects a
                // BitmapDrawable.
                if (d != null) {
                    Bitmap bitmap  = ((BitmapDrawable) d).getBitmap();
                    if (null != bitmap) {
                        // The current time in milliseconds keeps names from clashing between
                        // saves; the toast and the scan path both use this name with ".jpg"
                        // appended.
                        String fileName = "cth_"+System.currentTimeMillis();
                        try {
                            // Only a true result shows the message, triggers the scan and hides
                            // the menu; a false result does nothing visible and leaves the menu
                            // open.
                            if (BitmapUtils.saveBitmap(Event.LOCAL_PICTURE_DIR, fileName, bitmap)) {
                                Toast.makeText(this, "图片已经保存到!" + Event.LOCAL_PICTURE_DIR + fileName + ".jpg", Toast.LENGTH_SHORT).show();
                                //updata gallery
                                Intent intent = new Intent(Intent. ACTION_MEDIA_SCANNER_SCAN_FILE);
                                Uri uri = Uri. fromFile(new File(Event.LOCAL_PICTURE_DIR + fileName + ".jpg"));
                                intent.setData(uri);
                                // The media-scan broadcast lets the gallery index the new file
                                // without a rescan of the whole storage.
                                sendBroadcast(intent);

                                hideBottomMenu();
                            }

                        } catch (IOException e) {
                            Toast.makeText(this, "保存错误，请重试!", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }
                    }
                } else {
                    Toast.makeText(this, "保存错误，图片不存在!", Toast.LENGTH_SHORT).show();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like the close button: an open menu is dismissed and the activity stays.
        if (bottomMenu.isShown()) {
            hideBottomMenu();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResult(int requestCode, ApiRequest request) {
    }

    @Override
    public void checkNetwork() {
    }


    @Override
    public void initViews(){

        touchImageView = (TouchImageView) findViewById(R.id.touch_imageview);
        touchImageView.setOnClickListener(this);
        touchImageView.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View arg0) {
                if (!bottomMenu.isShown()) {
                    showBottomMenu();
                }
                // Returning true consumes the long press, so the image's click listener does not
                // also fire and finish the screen.
                return true;
            }
        });

        // 长按显示下载或取消菜单
        bottomMenu = (RelativeLayout) findViewById(R.id.rl_bottom_menu);
        cancelMenuText = (TextView) findViewById(R.id.tv_cancle_menu);
        cancelMenuText.setOnClickListener(this);
        savePictureText = (TextView) findViewById(R.id.tv_save_picture);
        savePictureText.setOnClickListener(this);
        closeButton = (Button)findViewById(R.id.btn_close);
        closeButton.setOnClickListener(this);

        Intent intent = getIntent();
        if (intent != null) {
            String imageFileName;
            imageCache = new ImageCache(this);
            imageUrl = intent.getStringExtra("image_url");
            imageFileName = imageUrl;

            // The flags are checked in a fixed order, so if both loadNetworkImage and fromCuoTiBao
            // are true, the network branch wins and the others are not tried.
            if(intent.getBooleanExtra("loadNetworkImage", false)){
                //网络
                String path = ServerConfig.downloadUrlPrefix + ImageCache.getFileName(imageUrl);
                // Derived name appended to the download prefix, loaded with ImageLoader's default
                // options.
                ImageLoader.getInstance().displayImage(path, touchImageView);
            }else if(intent.getBooleanExtra("fromCuoTiBao",false)){
                //是错题报中的图片
                DisplayImageOptions options=new DisplayImageOptions.Builder()
                        .cacheInMemory(true)
                        .cacheOnDisk(true)
                        .considerExifParams(false)
                        .build();
                // Here the extra is sent unchanged as the file_id parameter, cached in memory and
                // on disk, with EXIF orientation ignored.
                String s1= ServerConfig.fileDownloadUrl+"?file_id="+imageFileName;
                ImageLoader.getInstance().displayImage(s1, touchImageView,options,null);
            }else if(!intent.getBooleanExtra("notByMd5Encrypted",false)) {
                /** 先找TEMP_DIR，找不到再找缓存目录*/
                if (!TextUtils.isEmpty(imageUrl)) {
                    // TEMP_DIR is used when the derived cache name exists there, then
                    // TOPIC_INFO_CACHE_DIR; a downloaded topic's picture is in neither and comes
                    // from the server. An empty image_url loads nothing.
                    String tempPath = Event.TEMP_DIR
                            + ImageCache.getFileName(imageUrl);
                    boolean exist = new File(tempPath).exists();
                    if (exist) {
                        // 本地保存
                        imageCache.setCacheDir(Event.TEMP_DIR);
                        imageCache.loadImage(imageUrl, touchImageView);
                    }else{
                        imageCache.setCacheDir(Event.TOPIC_INFO_CACHE_DIR);
                        // Only this branch checks loadImage's boolean result; a false result means
                        // the file was not in TOPIC_INFO_CACHE_DIR and triggers the server
                        // download.
                        if (!imageCache.loadImage(imageUrl, touchImageView)) {
                            ImageLoader.getInstance().displayImage(ServerConfig.downloadUrlPrefix + ImageCache.getFileName(imageUrl), touchImageView);
                        }
                    }
                }
            } else { //图片没有经过md5加密
                if(!TextUtils.isEmpty(imageFileName)){
                    // This is the same lookup as above, but the extra is used as the file name
                    // unchanged instead of going through getFileName.
                    String tempPath = Event.TEMP_DIR
                            + imageFileName;
                    boolean exist = new File(tempPath).exists();
                    if (exist) {
                        // 本地保存
                        imageCache.setCacheDir(Event.TEMP_DIR);
                        imageCache.loadImage(imageFileName, touchImageView);
                    }else{
                        imageCache.setCacheDir(Event.TOPIC_INFO_CACHE_DIR);
                        // Unlike the derived-name path, there is no server fallback here, so a
                        // file missing from both directories leaves the view empty.
                        imageCache.loadImage(imageFileName, touchImageView);
                    }
                }
            }

        }
    }
    /**
     * 显示底部菜单
     */
    private void showBottomMenu() {
        // Acts only from GONE, so repeated long presses do not restart the fade-in.
        if (bottomMenu.getVisibility() == View.GONE) {
            bottomMenu.setVisibility(View.VISIBLE);
            Animation inAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.anim_fade_in);
            bottomMenu.setAnimation(inAnimation);
        }
    }

    /**
     * 隐藏底部菜单
     */
    private void hideBottomMenu() {
        if (bottomMenu.getVisibility() == View.VISIBLE) {
            Animation outAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.anim_fade_out);
            // The fade-out is attached before switching to GONE so the menu animates out instead
            // of vanishing.
            bottomMenu.setAnimation(outAnimation);
            bottomMenu.setVisibility(View.GONE);
        }
    }

}
