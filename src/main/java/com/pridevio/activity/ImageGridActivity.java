/*
 * Loads pictures from MediaStore on a background thread, then builds the grid on the main thread.
 * scanImageFolders walks the JPEG and PNG rows and makes one ImageFloder per distinct parent
 * directory, with its count of matching files, remembering the directory that has the most. It
 * then posts 0x110, and the handler answers by running initViews. initViews gathers every matching
 * file from every folder into imagePaths and passes them, the folders and the largest directory to
 * ImageGridAdapter. Confirm, reached from either button, copies the adapter's selection into
 * shared PictureSelectorState.
 */
package com.pridevio.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.cuotiben.R;
import com.pridevio.request.ApiRequest;
import com.pridevio.picture.selector.ImageFloder;
import com.pridevio.picture.selector.ImageGridAdapter;
import com.pridevio.picture.selector.ImageItem;
import com.pridevio.picture.selector.ImageSelector;
import com.pridevio.picture.selector.PictureSelectorState;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Image picker. It lists JPEG and PNG images known to MediaStore, grouped by folder, and appends
 * the chosen paths to PictureSelectorState.selectedPaths, keeping at most 9 in total.
 */
public class ImageGridActivity extends BaseActivity {

    public static final String EXTRA_IMAGE_LIST = "imagelist";

    GridView gridView;

    private ProgressDialog progressDialog;

    /**
     * Directories already turned into an ImageFloder. Only the scan thread writes it, and it is
     * dropped once the scan ends.
     */
    private HashSet<String> seenDirs = new HashSet<String>();

    /**
     * Directory with the most matching files. It reaches the adapter as a path, or as null when no
     * folder has a positive count.
     */
    private File currentDir;

    /**
     * Largest count seen so far. A folder replaces currentDir only when its count is strictly
     * larger, so ties keep the earlier one. Example: counts 4, 7, 7 select the second folder.
     */
    private int maxFolderCount;

    private TextView noDataText;

    Button confirmButton;

    private ImageGridAdapter adapter;

    private List<String> imagePaths;

    private TextView titleText;

    private TextView doneButton;

    private TextView backButton;

    /**
     * Sum of matching files over all folders, added up during the scan.
     */
    int totalCount = 0;

    protected List<ImageFloder> folders = new ArrayList<ImageFloder>();

    ImageSelector imageSelector;

    List<ImageItem> imageItems;

    private void scanImageFolders() {
        // Without mounted storage, no dialog is shown and no scan runs. initViews then never runs,
        // and adapter stays null.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
        } else {
            progressDialog = ProgressDialog.show(this, null, "正在加载...");
            new Thread(new Runnable() {

                @Override
                public void run() {
                    Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    ContentResolver mContentResolver = ImageGridActivity.this.getContentResolver();

                    String firstImage = null;
                    // No sort direction is given, so rows come in ascending DATE_MODIFIED order;
                    // that order decides which image becomes each folder's first image.
                    Cursor mCursor = mContentResolver.query(mImageUri, null, MediaStore.Images.Media.MIME_TYPE + "=? or "
                            + MediaStore.Images.Media.MIME_TYPE + "=?", new String[] {
                            "image/jpeg", "image/png"
                    }, MediaStore.Images.Media.DATE_MODIFIED);
                    Log.e("TAG", mCursor.getCount() + "");
                    while (mCursor.moveToNext()) {
                        String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                        if (firstImage == null) {
                            firstImage = path;
                        }
                        File parentFile = new File(path).getParentFile();
                        // A path with no parent directory is skipped.
                        if (parentFile == null) {
                            continue;
                        }
                        String mDirPath = parentFile.getAbsolutePath();
                        // Each directory is listed once, on its first row; later rows from the
                        // same directory are skipped.
                        if (seenDirs.contains(mDirPath)) {
                            continue;
                        }
                        seenDirs.add(mDirPath);
                        ImageFloder mImageFloder = new ImageFloder();
                        mImageFloder.setDir(mDirPath);
                        mImageFloder.setFirstImagePath(path);
                        // Counts files by name suffix, matched case-sensitively. list returns null
                        // when the directory cannot be read, and that counts as 0.
                        String[] imageNames = parentFile.list(new FilenameFilter() {

                            @Override
                            public boolean accept(File dir, String filename) {
                                if (filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg")) {
                                    return true;
                                }
                                return false;
                            }
                        });
                        int picSize;
                        if (imageNames != null) {
                            picSize = imageNames.length;
                            totalCount += picSize;
                        } else {
                            picSize = 0;
                        }

                        mImageFloder.setCount(picSize);
                        folders.add(mImageFloder);

                        if (picSize > maxFolderCount) {
                            maxFolderCount = picSize;
                            currentDir = parentFile;
                        }
                    }
                    mCursor.close();
                    // Released after the scan; nothing later in this class reads it.
                    seenDirs = null;
                    // Hands the results to the main thread. handleMessage can only run there after
                    // onCreate has returned.
                    handler.sendEmptyMessage(0x110);
                }

            }).start();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_grid);
        imageSelector = ImageSelector.getInstance();
        imageSelector.init(getApplicationContext());
        ImageFloder imageFloder = (ImageFloder) getIntent().getSerializableExtra(ImageGridActivity.EXTRA_IMAGE_LIST);
        // Starts the scan before the buttons are found; the results reach initViews later through
        // the handler.
        scanImageFolders();
        confirmButton = (Button) findViewById(R.id.bt);
        confirmButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // adapter is null until initViews runs, so confirming before the scan finishes
                // does nothing.
                if (adapter == null) {
                    return;
                }
                ArrayList<String> list = new ArrayList<String>();
                Log.d("applog", "--------------select size:" + adapter.selectedItems.size());
                list.addAll(adapter.selectedItems);
                
                // One-shot flag: each time it is set, PublishedActivity is started once and the
                // flag is cleared.
                if(PictureSelectorState.launchPublish){
                    Intent intent = new Intent(ImageGridActivity.this,PublishedActivity.class);
                    // PublishedActivity answers the screen that opened this picker for result.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    PictureSelectorState.launchPublish = false;
                    
                }
                // Adds paths in order until the shared list holds 9. Example: with 7 stored and 4
                // picked, the first 2 are added and the other 2 are dropped.
                for (int i = 0; i < list.size(); i++) {
                    if( PictureSelectorState.selectedPaths.size() < 9){
                        PictureSelectorState.selectedPaths.add(list.get(i));
                    }
                }
                adapter.selectedItems.clear();
                setResult(RESULT_OK);
                finish();
            }
        });

        titleText = (TextView) findViewById(R.id.txt_title);
        titleText.setText(R.string.pick_picture);
        titleText.setVisibility(View.VISIBLE);

        backButton = (TextView) findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        doneButton = (TextView) findViewById(R.id.btn_common);
        doneButton.setVisibility(View.VISIBLE);
        doneButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_common:
                // Sends the title-bar button through the same confirm logic as the bottom button.
                confirmButton.performClick();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // The activity can close while the scan is still running. A dialog left showing past
        // onDestroy leaks its window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResult(int what, ApiRequest apiRequest) {

    }

    @Override
    public void initViews() {
        // Only reached through the 0x110 message, which is sent after the dialog was shown.
        progressDialog.dismiss();
        gridView = (GridView) findViewById(R.id.gridview);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        if (folders != null) {
            for (int i = 0; i < folders.size(); i++) {

                // imagePaths is created only when at least one folder exists, so it reaches the
                // adapter as null when there are none.
                if (imagePaths == null) {
                    imagePaths = new ArrayList<String>();
                }
                File f = new File(folders.get(i).getDir());
                // The unfiltered list() call guards the filtered one against a null array. Each
                // picture is added with its folder, since the pictures come from every folder.
                if (f.list() != null) {
                    for (String name : f.list(new FilenameFilter() {

                        @Override
                        public boolean accept(File dir, String filename) {
                            // Lower-casing with Locale.ROOT keeps the suffix check independent of
                            // the device language and accepts upper-case extensions.
                            String lower = filename.toLowerCase(Locale.ROOT);
                            if (lower.endsWith(".jpg") || lower.endsWith(".png") || lower.endsWith(".jpeg"))
                                return true;
                            return false;
                        }
                    })) imagePaths.add(new File(f, name).getAbsolutePath());
                }
            }
        }
        noDataText = (TextView) findViewById(R.id.no_data);
        adapter = new ImageGridAdapter(getApplicationContext(), imagePaths, R.layout.item_image_grid, currentDir == null ? null : currentDir
                .getAbsolutePath());
        Intent intent = getIntent();
        if (intent != null) {
            // multiple_choice defaults to true when the extra is absent.
            boolean multipleChoice = intent.getBooleanExtra("multiple_choice", true);
            adapter.setMultipleChoice(multipleChoice);
        }
        // The empty-state text appears only when the scan found no folder.
        if (folders == null || folders.size() <= 0) {
            noDataText.setVisibility(View.VISIBLE);
        }
        adapter.setFolders(folders);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    public void checkNetwork() {

    }

    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Drops any message that arrives once isActivityDead reports true.
            if (isActivityDead()) {
                return;
            }
            switch (msg.what) {
                case 0x110:
                    initViews();
                    break;
                case 0:
                    Toast.makeText(ImageGridActivity.this, "最多选择9张图片", 400).show();
                    break;
            }
        };
    };
}
