/*
 * Edits a single line of text on a screen configured by intent extras: title, tips, initial
 * "editContent" and a mode under UPDATE_USER_INFO_EXTRA. Confirm first checks the network and
 * non-empty input. In nickname mode it writes the input into currentUser.pupilUsername, shows a
 * progress dialog and dispatches an UpdatePasswordTask. onResult turns result codes into handler
 * messages; handleMessage dismisses the dialog and then either returns the new name or shows
 * errorMessage as a toast. In any other mode, confirm returns the input right away as
 * "editContent" with RESULT_OK.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.data.DataManager;
import com.pridevio.net.NetworkUtils;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.UpdatePasswordTask;
import com.pridevio.utils.DialogUtils;

public class ContentEditActivity extends BaseActivity {

    private TextView titleView;
    private TextView backButton;
    private TextView confirmButton;
    private TextView tipsView;
    private EditText inputView;

    /**
     * Read from the intent in checkNetwork; 0 when the extra is missing, which takes the
     * return-input path.
     */
    private int editMode;

    private DataManager userInfoService;
    private UserInfo currentUser;

    public static final int MAX_LENGTH = 10;
    /**
     * Value callers put under UPDATE_USER_INFO_EXTRA to make confirm save the nickname on the
     * server instead of only returning it.
     */
    public static final int MODE_UPDATE_NICKNAME = 1;
    public static final String UPDATE_USER_INFO_EXTRA = "updateUserInfo";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_edit);

        initViews();
        checkNetwork();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                // The keyboard is hidden before finishing, and the exit slides out to the right.
                toggleKeyboard(false);
                finish();
                overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
                break;
            case R.id.btn_common:
                toggleKeyboard(false);
                // Checked before the input, so with no network an empty field gives the connection
                // toast, not the empty-input toast.
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    Toast.makeText(this, getString(R.string.dlConnectError), Toast.LENGTH_SHORT).show();
                    break;
                }
                String input = inputView.getText().toString();
                if (TextUtils.isEmpty(input)) {
                    Toast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
                    break;
                }
                switch (editMode) {
                    case MODE_UPDATE_NICKNAME:
                        showProgressDialog();
                        // The task is built from the whole user object, so the new name goes into
                        // currentUser before dispatch; the handler's success path returns this
                        // same field.
                        currentUser.pupilUsername = input;
                        UpdatePasswordTask task = new UpdatePasswordTask(this, currentUser);
                        task.setType(1);
                        dispatchRequest(task, this);
                        break;
                    default:
                        // Any mode other than MODE_UPDATE_NICKNAME, including the default 0,
                        // returns the text to the caller without a request.
                        Intent intent = new Intent();
                        intent.putExtra("editContent", input);
                        setResult(RESULT_OK, intent);
                        finish();
                        overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
                        break;
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onResult(int type, ApiRequest result) {
        // Moves each result onto handler, which was created with the activity and so runs its
        // messages on the main thread. 122 sets the timeout text and posts 108, 327 posts success,
        // and 328 takes the task's error text; other codes post nothing and leave the progress
        // dialog up.
        switch (type) {
            case 122:
                errorMessage = "请求超时";
                handler.sendEmptyMessage(108);
                break;
            case 327:
                handler.sendEmptyMessage(327);
                break;
            case 328:
                // If the result is not an UpdatePasswordTask, errorMessage keeps its earlier
                // value.
                if (result instanceof UpdatePasswordTask) {
                    UpdatePasswordTask updateTask = (UpdatePasswordTask) result;
                    errorMessage = updateTask.getErrorMessage();
                }
                handler.sendEmptyMessage(328);
                break;
        }
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Every message first dismisses the progress dialog. 327 returns pupilUsername; 103,
            // 108 and 328 show errorMessage; any other value only dismisses.
            hideProgress();
            switch (msg.what) {
                case 327:
                    Intent intent = new Intent();
                    intent.putExtra("editContent", currentUser.pupilUsername);
                    setResult(RESULT_OK, intent);
                    finish();
                    overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
                    break;
                case 103:
                case 108:
                case 328:
                    Toast.makeText(ContentEditActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    };

    @Override
    public void initViews() {
        backButton = (TextView)findViewById(R.id.btn_back);
        backButton.setText(R.string.btn_cancel);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        confirmButton = (TextView)findViewById(R.id.btn_common);
        confirmButton.setText(R.string.buttonOK);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(this);

        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);

        tipsView = (TextView)findViewById(R.id.edit_tips);

        inputView = (EditText)findViewById(R.id.user_nickname);

        requestFocusDelayed(inputView);
    }

    @Override
    public void checkNetwork() {
        // Runs after initViews because it writes the extras into titleView, tipsView and
        // inputView.
        userInfoService = ClientApplication.getInstance().getDataManager();
        currentUser = userInfoService.getUserInfo(this);
        Intent intent = getIntent();
        if (intent != null) {
            editMode = intent.getIntExtra(UPDATE_USER_INFO_EXTRA, 0);
            String title = intent.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                titleView.setText(title);
            }
            String tips = intent.getStringExtra("tips");
            if (!TextUtils.isEmpty(tips)) {
                tipsView.setText(tips);
            }
            String content = intent.getStringExtra("editContent");
            if (!TextUtils.isEmpty(content)) {
                inputView.setText(content);
                // Posted so that the select-all runs after the current message has finished, once
                // setText and the focus request have been handled.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Selection.selectAll(inputView.getText());
                    }
                });
            }
        }
    }

    /**
     * A non-null value means a dialog has been created and not yet dismissed; showProgressDialog
     * never creates a second one while this is set.
     */
    private Dialog progressDialog;
    private String errorMessage;


    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = DialogUtils.createLoadingDialog(this);
            progressDialog.show();
        }
    }

    public void hideProgress() {
        // A dialog that exists but is not showing is neither dismissed nor cleared, so later
        // showProgressDialog calls do nothing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before the default back handling finishes the activity.
        toggleKeyboard(false);
        super.onBackPressed();
        overridePendingTransition(0, R.anim.anim_activity_finish_translate_to_right);
    }
}
