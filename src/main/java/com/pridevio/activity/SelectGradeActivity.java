/*
 * Lets the user pick a grade on a vertical ruler and saves it with the user's record, either as a
 * plain grade change or as the last step after setting a password. checkNetwork loads the cached
 * grade list or requests it, and the ruler rows are built once a list exists; scroll offsets map
 * to the grade shown in the selected-grade label. Submitting sends the update task, and onResult
 * forwards each request result as a message code to messageHandler, which changes the views. After
 * a password-type save, an IM token request and IM login come before MainActivity opens.
 */
package com.pridevio.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.uikit.core.ImAccountCache;
import com.uikit.core.ImKitInitializer;
import com.pridevio.data.DataManager;
import com.pridevio.common.GradeInfo;
import com.pridevio.common.SubjectManager;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.fragment.MainActivity;
import com.pridevio.log.Logger;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.GradeListRequest;
import com.pridevio.request.ImTokenRequest;
import com.pridevio.request.UpdatePasswordTask;
import com.pridevio.utils.DialogUtils;
import com.pridevio.view.RulerScrollView;

import java.util.ArrayList;
import java.util.List;

public class SelectGradeActivity extends BaseActivity {

    /**
     * Values of the EXTRA_UPDATE_TYPE extra. The password type puts the passed password into
     * userInfo and goes on to IM login after saving; the grade type returns the chosen grade to
     * the caller. A missing extra gives 0, which matches neither.
     */
    public final static int UPDATE_TYPE_PASSWORD    =  1;
    public final static int UPDATE_TYPE_GRADE       =  2;

    public final static String EXTRA_UPDATE_TYPE    =  "updateType";

    private LinearLayout rulerLayout;
    private TextView selectedGradeText;

    private RulerScrollView rulerScrollView;

    /**
     * Display order: after each load the last entry is moved to the front, and both the ruler rows
     * and the scroll index use this order.
     */
    private List<GradeInfo> gradeList = new ArrayList<GradeInfo>();

    private DataManager userDataStore;

    /**
     * Non-null only between showLoading and hideLoading; hideLoading clears it so the next
     * showLoading builds a new dialog.
     */
    private Dialog loadingDialog;

    private UserInfo userInfo;

    private int updateType;

    /**
     * Created with the activity on the main thread, so codes sent from onResult are handled there.
     * Every message first hides the loading dialog, whatever its code.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hideLoading();
            switch (msg.what) {
                // The grade list was re-read and reordered in onResult; build the ruler rows from
                // it.
                case 305:
                    addRulerViews();
                    break;

                case 306:
                    Toast.makeText(SelectGradeActivity.this, "获取年级失败", Toast.LENGTH_SHORT).show();
                    break;

                case 122:
                    Toast.makeText(SelectGradeActivity.this, getString(R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                    break;

                case 327:
                    // UPDATE_TYPE_PASSWORD never gets here, because onResult sends it on to
                    // the IM token request instead. With type 0 (no extra) this only hides the
                    // dialog.
                    switch (updateType) {
                        // Returns the chosen grade to the caller under the key grade, then closes.
                        case UPDATE_TYPE_GRADE:
                            Intent intent = new Intent();
                            intent.putExtra("grade", userInfo.grade);
                            setResult(RESULT_OK, intent);
                            finish();
                            break;
                    }
                    break;

                case 328:
                    Toast.makeText(SelectGradeActivity.this, "修改信息失败", Toast.LENGTH_SHORT).show();
                    break;

                // 340 starts the IM login; 341 skips it and opens MainActivity directly.
                case 340:
                    loginToNim();
                    break;
                case 341:
                    goToMain();
                    break;

            }

        }
    };

    /**
     * 云信登陆
     */
    private void loginToNim(){
        // Uses the IM account and token from cache. Failure and exception are logged and then open
        // MainActivity, the same as a failed IM token request.
        NIMClient.getService(AuthService.class).login(new LoginInfo(cache.getImAccount(), cache.getImToken()))
                .setCallback(new RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        LoginInfo info = (LoginInfo) o;

                        Logger.debug("---------onSuccess");

                        // The notification switch and status bar settings are applied and the
                        // account recorded before the IM kit is initialized.
                        NIMClient.toggleNotification(cache.isNotificationEnabled());
                        NIMClient.updateStatusBarNotificationConfig(SubjectManager.getInstance().getStatusBarNotificationConfig());
                        ImAccountCache.setAccount(info.getAccount());
                        ImKitInitializer.init();

                        goToMain();
                    }

                    @Override
                    public void onFailed(int i) {
                        Logger.debug("---------onFailed = " + i);
                        messageHandler.sendEmptyMessage(341);
                    }

                    @Override
                    public void onException(Throwable throwable) {
                        Logger.debug("---------onException = " + throwable.getMessage());
                        messageHandler.sendEmptyMessage(341);
                    }
                });
    }

    /**
     * finish removes this screen, so back from MainActivity does not return to grade selection.
     */
    private void goToMain(){
        Intent intent = new Intent(SelectGradeActivity.this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_grade);
        initViews();
        checkNetwork();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_select_subject_back:
                finish();
                break;
            case R.id.btn_submit_subject:

                // The saved grade is the label text written by the scroll listener; an empty label
                // only gives a prompt toast and sends no request.
                String selectedGrade = selectedGradeText.getText().toString();
                if (!TextUtils.isEmpty(selectedGrade)) {
                    userInfo.grade = selectedGrade;
                    showLoading();
                    dispatchRequest(new UpdatePasswordTask(this, userInfo), this);
                } else {
                    Toast.makeText(this, getString(R.string.text_select_my_grade),
                            Toast.LENGTH_SHORT).show();
                }

                break;
        }
    }

    @Override
    public void onResult(int requestId, ApiRequest request) {
        switch (requestId) {
            case 305:
                // Reordered the same way as the cached path in checkNetwork before the ruler is
                // built.
                gradeList = userDataStore.getGradeList(this);
                moveLastGradeToFront();
                messageHandler.sendEmptyMessage(305);
                break;
            case 306:
                messageHandler.sendEmptyMessage(306);
                break;
            case 122:
                messageHandler.sendEmptyMessage(122);
                break;
            case 327:
                // Only the password flow continues with an IM token request for the pupil; other
                // types report success through the handler.
                if (updateType == UPDATE_TYPE_PASSWORD) {
                    dispatchRequest(new ImTokenRequest(userInfo.pupilId,
                            "student"), this);
                } else {
                    messageHandler.sendEmptyMessage(327);
                }
                break;
            case 328:
                messageHandler.sendEmptyMessage(328);
                break;

            case 340:
                messageHandler.sendEmptyMessage(340);
                break;
            case 341:
                messageHandler.sendEmptyMessage(341);
                break;
        }
    }

    @Override
    public void initViews() {

        findViewById(R.id.iv_select_subject_back).setOnClickListener(this);
        findViewById(R.id.btn_submit_subject).setOnClickListener(this);

        selectedGradeText = (TextView) findViewById(R.id.tv_selected_grade);
        rulerScrollView = (RulerScrollView) findViewById(R.id.sv_ruler);
        rulerLayout = (LinearLayout) findViewById(R.id.vruler_layout);

        // One ruler unit is 8dp in pixels and each grade spans ten units. Example: at density 2 a
        // unit is 16px, so a 350px scroll gives position 21; with three grades the cap is 20, so
        // index 2 is shown.
        final int unitPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8f, getResources().getDisplayMetrics());

        rulerScrollView.setRulerScrollListener(new RulerScrollView.RulerScrollListener() {

            @Override
            public void onScrollChanged(int scrollDistance) {
                //滚动的位置
                final int position = scrollDistance / unitPx;
                final int maxPosition = gradeList.size() - 1;
                //当滑动出界时，下面会出现数组越界
                int scrollPosition = position > maxPosition * 10 ? maxPosition * 10: position;
                // Integer division by ten maps units 0 to 9 to the first grade, 10 to 19 to the
                // second, and so on.
                int selectedIndex = scrollPosition / 10;
                // With an empty list maxPosition is -1 and the index could be negative, so the
                // label is set only when a grade exists.
                if (gradeList != null && gradeList.size() > 0) {
                    selectedGradeText.setText(gradeList.get(selectedIndex).name);
                }
            }
        });
    }

    @Override
    public void checkNetwork() {
        userDataStore = ClientApplication.getInstance().getDataManager();
        gradeList = userDataStore.getGradeList(this);
        userInfo = userDataStore.getUserInfo(this);
        Intent intent = getIntent();
        if (intent != null) {
            int type = intent.getIntExtra(EXTRA_UPDATE_TYPE, 0);
            updateType = type;
            switch (type) {
                // The new password goes into userInfo here so the update task on submit saves it
                // together with the grade.
                case UPDATE_TYPE_PASSWORD:
                    String password = intent.getStringExtra("password");
                    userInfo.pupilPassword = password;
                    break;
            }
        }

        // With a cached list the ruler is built after 300 ms, before onResume's 400 ms scroll on
        // the same handler; otherwise the list is fetched and the ruler is built when code 305
        // arrives.
        if (gradeList != null && gradeList.size() > 0) {
            moveLastGradeToFront();
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addRulerViews();
                }
            }, 300);
        } else {
            showLoading();
            dispatchRequest(new GradeListRequest(this), SelectGradeActivity.this);
        }

    }

    // 把列表最后一项移到最前面
    public void moveLastGradeToFront() {
        if ((gradeList != null) && (gradeList.size() > 0)) {
            // Example: [A, B, C] becomes [C, A, B, C] after the insert and [C, A, B] after
            // removing the old last entry. A one-item list ends unchanged.
            gradeList.add(0, gradeList.get(gradeList.size() - 1));
            gradeList.remove(gradeList.size() - 1);
        }
    }

    /**
     * Appends a spacer, one row per grade in list order, and a second spacer, each spacer half the
     * scroll view's height. Before layout getHeight returns 0, so the spacers would shrink to
     * their margins.
     */
    private void addRulerViews() {
        int viewH = rulerScrollView.getHeight();
        rulerLayout.addView(createSpacerView(viewH));

        //add viewruler
        for (int i = 0; i < gradeList.size(); i++) {
            View view = LayoutInflater.from(this).inflate(R.layout.vrulerunit, null);
            TextView rulerText = (TextView) view.findViewById(R.id.vrulerunit);
            rulerText.setText(gradeList.get(i).name);

            rulerLayout.addView(view);
        }
        rulerLayout.addView(createSpacerView(viewH));
    }

    @Override
    protected void onResume() {
        super.onResume();
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Scrolls to a fixed offset of 1300 px on every resume; the longer delay lets the
                // cached ruler rows be added first.
                rulerScrollView.smoothScrollTo(0, 1300);
            }
        }, 400);
    }

    private View createSpacerView(int height) {
        View view = new View(this);

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, height / 2);
        lp.topMargin = 20;
        lp.bottomMargin = 20;
        view.setLayoutParams(lp);
        return view;
    }

    public void showLoading() {
        // A second call while a dialog exists does nothing, so dialogs never stack.
        if (loadingDialog == null) {
            loadingDialog = DialogUtils.createLoadingDialog(this);
            loadingDialog.show();
        }
    }

    public void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

}
