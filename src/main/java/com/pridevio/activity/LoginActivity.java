/*
 * Signs a user in by phone plus SMS code or by account plus password, and also offers QQ login,
 * retrieving a password and a registration screen. A successful login answer starts two further
 * requests; the answers to those, together with the NetEase IM login, each raise loginCount, and
 * MainActivity opens the moment the count reaches 2. Request results arrive in onResult and are
 * turned into messages for the Handler, which updates the UI: it hides the loading bar, clears the
 * input fields and shows a toast. The Handler also drives the 60-second SMS countdown on the
 * get-code button. The loading animation is stopped on every final outcome and again in onStop.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.uikit.core.ImAccountCache;
import com.uikit.core.ImKitInitializer;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.GiftTask;
import com.pridevio.request.ImTokenRequest;
import com.pridevio.api.request.LoginRequest;
import com.pridevio.request.SmsCodeRequest;
import com.pridevio.common.SubjectManager;
import com.pridevio.cuotiben.R;
import com.pridevio.data.DataManager;
import com.pridevio.fragment.MainActivity;
import com.pridevio.log.Logger;
import com.pridevio.net.NetworkUtils;
import com.pridevio.utils.CommonUtils;

import org.json.JSONObject;

/**
 * 登录 界面
 */
public class LoginActivity extends BaseActivity {

    /**
     * Request code for the retrieve-password screen; a RESULT_OK reply for it clears the phone and
     * password fields.
     */
    private static final int REQUEST_FORGET_PASSWORD = 1;

    private DataManager dataManager;

    private Button qqLoginButton;

    private RelativeLayout loadingLayout;
    private ImageView loadingProgress;
    /**
     * Set by startLoadingAnimation; every stop path checks it for null and running state before
     * cancelling.
     */
    private ObjectAnimator loadingAnimator = null;

    private EditText phoneEdit;
    private RelativeLayout verifyCodeContainer;
    private EditText verifyCodeEdit;
    Button getCodeButton;
    private LinearLayout passwordContainer;
    private EditText passwordEdit;
    private Button usePasswordLoginButton;
    private Button retrievePasswordButton;
    /**
     * True shows the phone-plus-code form, false the account-plus-password form; the login button
     * and the mode toggle both read it.
     */
    private boolean useCodeLogin = true;
    private int userType;
    /**
     * The text kept for the mode that is not showing: savedPhone for code login and savedAccount
     * for password login, so switching modes restores each field's own text.
     */
    private String savedPhone;
    private String savedAccount;

    /**
     * Seconds left before another code can be requested; 0 or less means the button is free.
     */
    int countdown = 0;

    private Runnable countdownTask = new Runnable() {

        @Override
        public void run() {
            // Reaching 0 restores the button and stops rescheduling, which ends the countdown
            // loop.
            if (countdown == 0) {
                getCodeButton.setBackgroundColor(getResources().getColor(
                        R.color.half_white));
                getCodeButton.setText(getResources().getString(
                        R.string.get_verify_code));
            } else {
                getCodeButton.setBackgroundColor(getResources().getColor(
                        R.color.gray));
                getCodeButton
                        .setText(String
                                .format(getResources()
                                        .getString(
                                                R.string.verify_code_sended_format),
                                        countdown--));
                handler.postDelayed(this, 1000);
            }

        }
    };

    /**
     * These same numbers are used as onResult request codes and as Handler message codes; onResult
     * forwards some of them to the Handler unchanged.
     */
    private static final int LOGIN_OK = 101; // 登录请求成功
    private static final int LOGIN_FAIL = 102; // 登录请求失败
    private static final int LOGIN_TIME_OUT = 163; // 登录超时
    private static final int MULTIUSER_LOGIN = 326;
    private static final int LOGIN_FORGETPASSWORD = 325;// 忘记密码

    private String toastMessage;

    /**
     * Created while the activity is constructed, so it uses that thread's looper and all UI
     * changes below happen on the main thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOGIN_OK:
                    loadingLayout.setVisibility(View.GONE);
                    if (loadingAnimator != null && loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                        ObjectAnimator.clearAllAnimations();
                    }
                    // Reached from enterMainIfReady 500 ms after MainActivity was started, so the
                    // login screen closes behind it.
                    finish();
                    break;
                case LOGIN_FAIL:
                    loadingLayout.setVisibility(View.GONE);
                    if (loadingAnimator != null && loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                        ObjectAnimator.clearAllAnimations();
                    }
                    // A failed login clears both secret fields; the phone or account text is kept
                    // for a retry.
                    passwordEdit.setText("");
                    verifyCodeEdit.setText("");
                    Toast.makeText(LoginActivity.this, toastMessage, Toast.LENGTH_SHORT).show();
                    break;
                case LOGIN_TIME_OUT:

                    loadingLayout.setVisibility(View.GONE);
                    if (loadingAnimator != null && loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                        ObjectAnimator.clearAllAnimations();
                    }
                    // A timeout clears only the password, leaving any typed SMS code in place.
                    passwordEdit.setText("");
                    Toast.makeText(LoginActivity.this,
                            getString(R.string.login_time_out),
                            Toast.LENGTH_SHORT).show();
                    break;

                case LOGIN_FORGETPASSWORD:
                    Intent intent = new Intent(LoginActivity.this,
                            PasswordActivity.class);
                    // The only branch that opens a screen instead of updating this one; it does
                    // not touch the loading bar.
                    intent.putExtra("notifyType", 1);
                    startActivity(intent);
                    break;
                case MULTIUSER_LOGIN:
                    loadingLayout.setVisibility(View.GONE);
                    if (loadingAnimator != null && loadingAnimator.isRunning()) {
                        loadingAnimator.cancel();
                        ObjectAnimator.clearAllAnimations();
                    }
                    loadingLayout.setVisibility(View.GONE);
                    Toast.makeText(
                            LoginActivity.this,
                            getResources()
                                    .getString(
                                            R.string.tip_phone_number_contains_more_account),
                            Toast.LENGTH_LONG).show();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);

        dataManager = ClientApplication.getInstance().getDataManager();
        initViews();
    }

    public static QQAuth qqAuth;

    private static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    @Override
    public void initViews() {
        // Both QQ SDK objects are created here; loginQq uses both, and fetchQqUserInfo reads the
        // static qqAuth.
        qqAuth = QQAuth.createInstance(QQ_APP_ID, getApplicationContext());
        tencent = Tencent.createInstance(QQ_APP_ID, this);

        qqLoginButton = (Button) findViewById(R.id.login_qq);
        qqLoginButton.setOnClickListener(this);
        findViewById(R.id.login_container).setOnClickListener(this);
        loadingLayout = (RelativeLayout) findViewById(R.id.login_loading);
        loadingProgress = (ImageView) findViewById(R.id.load_progress_2);

        phoneEdit = (EditText) findViewById(R.id.et_phone_number);
        verifyCodeContainer = (RelativeLayout) findViewById(R.id.rl_verifity_code_container);
        verifyCodeEdit = (EditText) findViewById(R.id.et_input_code);
        getCodeButton = (Button) findViewById(R.id.btn_get_code);
        getCodeButton.setOnClickListener(this);
        passwordContainer = (LinearLayout) findViewById(R.id.ll_password_container);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        usePasswordLoginButton = (Button) findViewById(R.id.btn_use_password_login);
        usePasswordLoginButton.setOnClickListener(this);
        retrievePasswordButton = (Button) findViewById(R.id.btn_retrieve_password);
        retrievePasswordButton.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.ll_service_container).setOnClickListener(this);
    }

    private Tencent tencent;

    final void onQqLogoutDone() {
    }

    private void startLoadingAnimation() {
        loadingLayout.setVisibility(View.VISIBLE);
        PropertyValuesHolder progress0 = PropertyValuesHolder.ofFloat("scaleX",
                new float[]{0, 0.25f, 0.5f, 0.75f, 1.0f});
        // A pivotX of 0 makes the scale grow from the left edge, so the bar fills left to right.
        PropertyValuesHolder namePholder = PropertyValuesHolder.ofFloat("pivotX", new float[]{
                0
        });
        loadingAnimator = ObjectAnimator.ofPropertyValuesHolder(loadingProgress, progress0,
                namePholder);
        // Each pass takes 4000 ms and repeat count 2 adds two more passes, so without cancellation
        // the bar runs about 12 seconds.
        loadingAnimator.setDuration(4000);
        loadingAnimator.setRepeatCount(2);
        loadingAnimator.start();
    }

    @Override
    public void checkNetwork() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_container:
                hideKeyboard(v);
                break;
            case R.id.btn_get_code:
                // Leading and trailing spaces are trimmed for the code request here, but the login
                // branch below uses the phone text untrimmed.
                String phone = phoneEdit.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    CommonUtils.showError(getApplicationContext(),
                            phoneEdit);
                    return;
                }
                if (!CommonUtils.isPhoneNumber(phone)) {
                    Toast.makeText(
                            LoginActivity.this,
                            getResources().getString(
                                    R.string.phonenumber_error_toast),
                            Toast.LENGTH_SHORT).show();
                    return;
                }
                // startCountdown sends the SMS request only when no countdown is running, so taps
                // during the 60 seconds neither resend nor restart it.
                startCountdown(phone);

                break;
            case R.id.btn_retrieve_password:
                Intent forgetIntent = new Intent(this, RetrievePasswordActivity.class);
                startActivityForResult(forgetIntent, REQUEST_FORGET_PASSWORD);
                break;
            case R.id.ll_service_container:
                startActivity(new Intent(this, RegisterLawEventActivity.class));
                break;
            case R.id.btn_login:
                // The network check comes before field validation, so an offline user sees the
                // no-network toast even with empty fields.
                if (!NetworkUtils
                        .isNetworkAvailable(LoginActivity.this)) {
                    Toast.makeText(
                            LoginActivity.this,
                            getResources().getString(
                                    R.string.no_network),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                String phonenumber = phoneEdit.getText()
                        .toString();
                if (TextUtils.isEmpty(phonenumber)) {
                    CommonUtils.showError(getApplicationContext(),
                            phoneEdit);
                    return;
                }

                if (useCodeLogin) {
                    String verifyCode = verifyCodeEdit.getText()
                            .toString();
                    if (TextUtils.isEmpty(verifyCode)) {
                        CommonUtils.showError(
                                getApplicationContext(),
                                verifyCodeEdit);
                        return;
                    }
                    dispatchRequest(
                            new LoginRequest(
                                    LoginActivity.this,
                                    phonenumber,
                                    verifyCode), LoginActivity.this);
                } else {
                    String password = passwordEdit.getText().toString();
                    if (TextUtils.isEmpty(password)) {
                        CommonUtils
                                .showError(getApplicationContext(),
                                        passwordEdit);

                        return;
                    }
                    // The three-argument constructor carries the code, the four-argument one the
                    // password, with the extra 1 as given.
                    dispatchRequest(new LoginRequest(LoginActivity.this,
                            phonenumber, password, 1), LoginActivity.this);
                }
                // The keyboard is hidden and the loading bar started only after a request was
                // dispatched; each validation failure returns earlier without them.
                hideKeyboard(v);
                startLoadingAnimation();
                break;
            case R.id.btn_use_password_login:
                // The field's current text is saved under the mode being left, then the other
                // mode's saved text is put back and the input type is switched between digits and
                // free text.
                useCodeLogin = !useCodeLogin;
                if (useCodeLogin) {
                    phoneEdit.setHint(getString(R.string.phone_number));
                    savedAccount = phoneEdit.getText().toString();
                    phoneEdit.setText("");
                    phoneEdit.setText(savedPhone);
                    phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                    verifyCodeContainer.setVisibility(View.VISIBLE);
                    getCodeButton.setVisibility(View.VISIBLE);
                    passwordContainer.setVisibility(View.GONE);
                    retrievePasswordButton.setVisibility(View.GONE);
                    usePasswordLoginButton
                            .setText(getString(R.string.text_use_password_to_login));
                } else {
                    phoneEdit.setHint("账号");
                    savedPhone = phoneEdit.getText().toString();
                    phoneEdit.setText("");
                    phoneEdit.setText(savedAccount);
                    phoneEdit.setInputType(InputType.TYPE_CLASS_TEXT);
                    // INVISIBLE rather than GONE keeps the button's space in the layout while
                    // password login is shown.
                    getCodeButton.setVisibility(View.INVISIBLE);
                    verifyCodeContainer.setVisibility(View.GONE);
                    passwordContainer.setVisibility(View.VISIBLE);
                    retrievePasswordButton.setVisibility(View.VISIBLE);
                    usePasswordLoginButton
                            .setText(getString(R.string.text_use_code_to_login));
                }
                break;
            case R.id.login_qq:
                loginQq();
                break;
        }
    }

    private void hideKeyboard(View v) {
        // The keyboard is hidden only when the window's soft-input state is unspecified; any other
        // configured state leaves it alone.
        if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    private void startCountdown(String phoneNumber) {
        if (countdown <= 0) {
            sendVerifyCode(phoneNumber);
            // Set before posting the task; the first run reads 60 at once, so the button changes
            // on the same frame.
            countdown = 60;
            handler.post(countdownTask);
        }
    }

    private void sendVerifyCode(String phoneNumber) {
        SmsCodeRequest smsCodeRequest = new SmsCodeRequest(phoneNumber);
        // Every code requested from this screen carries the biz type "cth".
        smsCodeRequest.setBizType("cth");
        dispatchRequest(smsCodeRequest, LoginActivity.this);

    }

    private void loginQq() {
        // Without a valid session both SDK objects start a login with the same listener; with a
        // valid session qqAuth is logged out and a user-info fetch is tried.
        if (!qqAuth.isSessionValid()) {
            QqListener qqListener = new QqListener() {
                @Override
                protected void onLoginInfo(JSONObject response) {
                    fetchQqUserInfo();// 获取用户信息
                    onQqLogoutDone();
                }
            };

            qqAuth.login(LoginActivity.this, "all", qqListener);
            tencent.login(LoginActivity.this, "all", qqListener);

        } else {
            qqAuth.logout(LoginActivity.this);
            fetchQqUserInfo();// 获取用户信息
            onQqLogoutDone();
        }
    }

    public void logoutTencent() {
        tencent.logout(LoginActivity.this);

    }

    final void fetchQqUserInfo() {
        // Returns before building any request when qqAuth is missing or has no valid session.
        if (qqAuth == null || !qqAuth.isSessionValid()) {
            return;
        }
        IUiListener listener = new IUiListener() {
            @Override
            public void onError(UiError e) {
            }

            @Override
            public void onComplete(final Object response) {
            }

            @Override
            public void onCancel() {
            }
        };
        UserInfo info = new UserInfo(this, qqAuth.getQQToken());
        info.getUserInfo(listener);
    }

    class QqListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
            // The response is cast to JSONObject before the hook runs, so onLoginInfo overrides
            // receive it already typed.
            onLoginInfo((JSONObject) response);
        }

        protected void onLoginInfo(JSONObject response) {
        }

        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen always stops the loading bar, so it does not stay visible on return.
        loadingLayout.setVisibility(View.GONE);
        if (loadingAnimator != null && loadingAnimator.isRunning()) {
            loadingAnimator.cancel();
            ObjectAnimator.clearAllAnimations();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending countdown step so the task does not keep rescheduling itself after
        // the activity is destroyed.
        handler.removeCallbacks(countdownTask);
    }

    @Override
    public void onResult(int requestCode, ApiRequest request) {
        switch (requestCode) {
            case LOGIN_OK:
            // 101 and 162 are both handled as a login answer: a userId of 0 or less counts as
            // failure, anything else resets loginCount and sends the two follow-up requests.
            case 162:

                int userId = 0;
                if (request instanceof LoginRequest) {
                    userId = ((LoginRequest) request).getUserId();
                    userType = ((LoginRequest) request).getUserType();

                    if (userId <= 0) {
                        toastMessage = "登录失败，请重新登录";
                        handler.sendEmptyMessage(LOGIN_FAIL);
                    } else {
                        // Reset before the follow-ups so steps from an earlier attempt cannot add
                        // up with the new ones.
                        loginCount = 0;
                        dispatchRequest(new ImTokenRequest(userId, "student"), this);

                        dispatchRequest(new GiftTask(LoginActivity.this, userId, null, 0), LoginActivity.this);
                    }
                }

                break;
            case LOGIN_FAIL:
                if (request instanceof LoginRequest) {
                    // Only a LoginRequest supplies the server message; for other request types the
                    // previous toastMessage is shown again.
                    toastMessage = ((LoginRequest) request).getMessage();
                }
                handler.sendEmptyMessage(LOGIN_FAIL);
                break;
            case 113:
                loginCount++;
                // With userType 1 the check runs at once; for other types it waits 2000 ms, so
                // MainActivity opens at least two seconds after this answer.
                if (userType == 1) {
                    enterMainIfReady();
                } else {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enterMainIfReady();
                        }
                    }, 2000);
                }

                break;
            case 114:
                loginCount++;
                enterMainIfReady();
                break;
            case 340:
                // The IM login runs only when this result arrives, using the account and token
                // held by cache.
                loginNim();
                break;
            case LOGIN_TIME_OUT:
                handler.sendEmptyMessage(LOGIN_TIME_OUT);
                break;
            case LOGIN_FORGETPASSWORD:
                handler.sendEmptyMessage(LOGIN_FORGETPASSWORD);
                break;
            case MULTIUSER_LOGIN:
                handler.sendEmptyMessage(MULTIUSER_LOGIN);
                break;
            case 341:
                loginCount++;
                enterMainIfReady();
                break;
        }
    }

    private void loginNim() {
        // 登录
        LoginInfo info = new LoginInfo(cache.getImAccount(), cache.getImToken());
        RequestCallback<LoginInfo> callback = new RequestCallback<LoginInfo>() {

            @Override
            public void onSuccess(LoginInfo param) {
                onLoginSuccess(param);
            }

            @Override
            public void onFailed(int code) {
                Logger.log("---------onFailed = " + code);
                // A failed or throwing IM login still counts as a step, so the user can reach
                // MainActivity without an IM session.
                loginCount++;
                enterMainIfReady();
            }

            @Override
            public void onException(Throwable exception) {
                loginCount++;
                Logger.log("---------onException = " + exception.getMessage());
                enterMainIfReady();
            }
        };

        NIMClient.getService(AuthService.class).login(info).setCallback(callback);
    }

    private void onLoginSuccess(LoginInfo loginInfo) {
        Logger.log("---------onSuccess");
        loginCount++;

        // Notification settings are applied before the account is stored and the UI kit is
        // initialised, and all of this happens before the step is counted toward entering
        // MainActivity.
        NIMClient.toggleNotification(cache.isNotificationEnabled());
        NIMClient.updateStatusBarNotificationConfig(SubjectManager.getInstance().getStatusBarNotificationConfig());

        // 保存
        ImAccountCache.setAccount(loginInfo.getAccount());
        // init
        ImKitInitializer.init();

        // login ok, enter main
        enterMainIfReady();
    }

    /**
     * Counts completed login steps. A login answer (101/162) resets it before its two follow-up
     * requests.
     */
    private int loginCount;

    /**
     * The check is for exactly 2: the step that makes the count 2 opens MainActivity once, and
     * later steps that push it past 2 do not open it again.
     */
    private void enterMainIfReady() {
        if (loginCount == 2) {
            startActivity(new Intent(LoginActivity.this, MainActivity.class));
            handler.sendEmptyMessageDelayed(LOGIN_OK, 500);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result leaves the fields untouched; only a successful retrieve-password
        // return clears them.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_FORGET_PASSWORD:
                    phoneEdit.setText("");
                    passwordEdit.setText("");
                    break;
            }
        }
    }
}
