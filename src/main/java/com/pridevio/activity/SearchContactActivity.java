/*
 * Searches contacts from a typed keyword and shows the matches in an embedded contacts fragment. A
 * text watcher keeps the trimmed keyword in a field, and the confirm click reads it. In LOCAL
 * scope the click filters the fragment directly. In ALL scope it dispatches a SearchRequest;
 * onResult stores the returned lists in fields and posts a handler message, and the handler
 * rebuilds and shows the list. A contact click either asks for confirmation and returns the
 * account to the caller, or opens a student or teacher detail screen. The activity must be started
 * with a SearchOption extra, and onCreate throws without one.
 */
package com.pridevio.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.netease.nimlib.sdk.uinfo.UserInfoProvider;
import com.uikit.contact.CommonContactsFragment;
import com.uikit.contact.ContactEventListener;
import com.uikit.contact.core.item.AbsContactItem;
import com.uikit.contact.core.item.ContactItem;
import com.uikit.contact.core.model.AbsContactDataList;
import com.uikit.contact.core.model.ContactDataList;
import com.uikit.contact.core.model.ContactDataTask;
import com.uikit.contact.core.model.ContactGroupStrategy;
import com.uikit.contact.core.provider.ContactDataProvider;
import com.uikit.contact.core.query.ContactQuery;
import com.uikit.contact.core.query.IContactDataProvider;
import com.uikit.contact.core.util.ContactHelper;
import com.pridevio.common.ClassDetailInfo;
import com.pridevio.common.UserInfo;
import com.pridevio.common.UserInfo2ImInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.SearchRequest;
import com.pridevio.view.CustomAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * <ul>
 * <li>所有好友的搜索，请设置
 * {@link com.pridevio.activity.SearchContactActivity.SearchOption#searchScope}为{@link com.pridevio.activity.SearchContactActivity.SearchScope#LOCAL}</li>
 * <li>全局用户的搜索，请设置{@link com.pridevio.activity.SearchContactActivity.SearchOption#searchScope}为{@link com.pridevio.activity.SearchContactActivity.SearchScope#ALL}
 * </li>
 * <li>开启弹框，需要设置属性：
 * <ol type="1">
 * <li>{@link SearchContactActivity.SearchOption#isShowDialog}为true</li>
 * <li>{@link SearchContactActivity.SearchOption#dialogContent}设置弹框内容</li>
 * <li>自行处理onActivityResult的结果</li>
 * </ol>
 * </li>
 * </ul>
 */

public class SearchContactActivity extends BaseActivity implements ContactEventListener {
    /**
     * Intent key for the SearchOption that start and startForResult put in and onCreate reads back
     * as a Serializable extra.
     */
    public static final String EXTRA_OPTION_KEY = "EXTRA_OPTION";
    /**
     * Key of the string list that the confirm dialog puts into the result intent.
     */
    public static final String EXTRA_RESULT_KEY = "EXTRA_RESULT";
    public enum SearchScope {
        /**
         * 本地好友的搜索
         */
        LOCAL,
        /**
         * 全局用户的搜索
         */
        ALL
    }

    /**
     * Travels inside the intent as a Serializable extra, so the activity gets it back through
     * getSerializableExtra.
     */
    public final static class SearchOption implements Serializable {
        /**
         * Package-private, so only code in this package can set it; when left unset the search
         * runs in LOCAL scope.
         */
        SearchScope searchScope = SearchScope.LOCAL;
        /**
         * When true, clicking a contact opens a confirm dialog and returns a result instead of
         * opening a detail screen.
         */
        public boolean isShowDialog = false;
        /**
         * Message shown in the confirm dialog.
         */
        public String dialogContent;
    }

    private SearchOption searchOption;

    /**
     * The option must not be null, because onCreate throws when the extra is missing.
     */
    public static void start(Context context, SearchOption option) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_OPTION_KEY, option);
        intent.setClass(context, SearchContactActivity.class);
        context.startActivity(intent);
    }

    /**
     * The context is cast to Activity, so a non-Activity context throws ClassCastException here;
     * the caller receives EXTRA_RESULT_KEY in onActivityResult once the dialog is confirmed.
     */
    public static void startForResult(Context context, SearchOption option,int requestCode) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_OPTION_KEY, option);
        intent.setClass(context, SearchContactActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private TextView confirmButton;
    private TextView noUserTip;
    private EditText searchInput;

    /**
     * Grouping strategy that SearchTask uses for the list it fills in the background.
     */
    CategoryProvider categoryProvider = new CategoryProvider();
    /**
     * Item source for the ContactDataTask that runSearch creates.
     */
    IContactDataProvider itemProvider = new ContactDataProvider(1, 2);

    /**
     * Stays null when the layout's fragment is not a CommonContactsFragment; the handler and
     * SearchTask check for null before using it.
     */
    private CommonContactsFragment contactsFragment;

    private UserInfo loginUser;
    /**
     * Written by textWatcher on every edit and read by the confirm click; it is null until the
     * first edit, which TextUtils.isEmpty treats as empty.
     */
    private String keyword;

    /**
     * 网络结果
     */
    private List<UserInfo> localUsers;
    /**
     * Set together with localUsers in onResult before the handler message is sent, so the handler
     * always reads the pair from the same response.
     */
    private List<ClassDetailInfo> remoteUsers;

    /**
     * Lets runSearch cancel earlier searches; each task removes itself when it finishes or is
     * cancelled.
     */
    private final List<SearchTask> runningTasks = new ArrayList<SearchTask>();

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Reached after onResult stored both result lists, so it reads them on the
                // thread that created the handler. The tip shows only when both lists are null or
                // empty.
                case 239: {
                    // buildLocalContacts always returns a list, even when localUsers is null, so
                    // the remote items are appended after the local ones in one list.
                    ContactDataList datas = buildLocalContacts(localUsers);
                    addRemoteContacts(datas, remoteUsers);
                    if(datas != null && contactsFragment != null) {
                        contactsFragment.showContacts(datas);
                    }
                    if((localUsers == null || localUsers.isEmpty()) &&
                            (remoteUsers == null || remoteUsers.isEmpty())) {
                        noUserTip.setVisibility(View.VISIBLE);
                    }else {
                        noUserTip.setVisibility(View.GONE);
                    }
                    break;
                }
                case 240: {
                    // Shows only the local part, built from whatever localUsers holds (an empty
                    // list if it was never set), and always reveals the no-user tip.
                    ContactDataList datas = buildLocalContacts(localUsers);
                    if(datas != null && contactsFragment != null) {
                        contactsFragment.showContacts(datas);
                    }
                    noUserTip.setVisibility(View.VISIBLE);
                }
                default:
                    break;
            }
        }
    };

    @Override
    public void onContactClick(Context context, String account) {
        if (!TextUtils.isEmpty(account)) {
            // In dialog mode the single account is wrapped in a list, because the result extra is
            // a string array list.
            if (searchOption != null && searchOption.isShowDialog) {
                ArrayList<String> results = new ArrayList<>();
                results.add(account);
                showConfirmDialog(results);
            } else {
                // An account containing "student" opens the student detail screen; every other
                // account opens the teacher screen.
                if(account.contains("student")) {
                    IMStudentDetailActivity.start(context,account);
                }else {
                    IMTeacherDetailActivity.start(context, account);
                }
            }
        }
    }

    @Override
    public void onContactLongClick(Context context, String account) {

    }

    @Override
    public void onAvatarClick(Context context, String account) {

    }

    @Override
    public void onSubItemClick(Context context, String account) {

    }

    /**
     * The positive button returns the accounts with RESULT_OK and finishes the activity; the
     * negative button only closes the dialog, so the user can pick again.
     */
    private void showConfirmDialog(final ArrayList<String> results) {
        new CustomAlertDialog.AlertBuilder(this).setTitle("提醒")
                .setMessage(searchOption.dialogContent)
                .setPositiveButton(R.string.str_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent data = new Intent();
                        data.putStringArrayListExtra(EXTRA_RESULT_KEY, results);
                        setResult(RESULT_OK, data);
                        finish();
                    }
                }).setNegativeButton(R.string.str_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).build().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_contact);
        // The option extra has to be read before initViews, because the input hint depends on its
        // scope.
        this.searchOption = (SearchOption) getIntent().getSerializableExtra(EXTRA_OPTION_KEY);
        if(this.searchOption == null) {
            throw new IllegalArgumentException("请指定搜索选项 SearchOption");
        }
        initViews();

        // Here this only loads the logged-in user into loginUser.
        checkNetwork();

        // Gives focus to the input so the user can type at once.
        requestFocusDelayed(searchInput);
    }

    @Override
    public void initViews() {
        confirmButton = (TextView) findViewById(R.id.search_confirm);
        searchInput = (EditText) findViewById(R.id.et_search_contact);
        searchInput.addTextChangedListener(textWatcher);
        confirmButton.setOnClickListener(this);
        noUserTip = (TextView) findViewById(R.id.tip_no_user);
        // ALL scope uses a hint without the name wording; any other scope uses the default hint.
        if (searchOption != null && SearchScope.ALL == searchOption.searchScope) {
            searchInput.setHint(R.string.search_contact_item_tips_without_name);
        } else {
            searchInput.setHint(R.string.search_contact_item_tips);
        }
        // Registering this activity as listener routes the fragment's clicks to onContactClick.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.common_contract_fragment);
        if(fragment instanceof CommonContactsFragment) {
            contactsFragment = (CommonContactsFragment)fragment;
            contactsFragment.setContactEventListener(this);
        }
    }

    @Override
    public void checkNetwork() {
        loginUser = ClientApplication.getInstance().getDataManager().getUserInfo(this);
    }

    private ContactDataList buildLocalContacts(List<UserInfo> localContacts) {
        // DefaultCategory puts every item into its single "?" group, so the results appear without
        // friend/team sections.
        ContactDataList datas = new ContactDataList(new DefaultCategory());
        if(localContacts != null) {
            for (int i = 0; i< localContacts.size(); i++){
                UserInfo userInfo = localContacts.get(i);
                UserInfo2ImInfo imInfo = new UserInfo2ImInfo(userInfo);
                // Each local user becomes an item of type 1 and keeps its UserInfo for later use.
                ContactItem item = new ContactItem(ContactHelper.makeContact(imInfo), 1);
                item.userInfo = userInfo;
                item.checked = false;
                datas.add(item);
            }
        }
        return datas;
    }

    private void addRemoteContacts(ContactDataList datas, List<ClassDetailInfo> remoteContacts) {
        if(remoteContacts != null && datas != null) {
            for (int i = 0; i< remoteContacts.size(); i++){
                ClassDetailInfo detailInfo = remoteContacts.get(i);
                // SearchUserInfo adapts the remote record to the interface that
                // ContactHelper.makeContact expects.
                SearchUserInfo imInfo = new SearchUserInfo(detailInfo);
                ContactItem item = new ContactItem(ContactHelper.makeContact(imInfo), 1);
                item.detailInfo = detailInfo;
                item.checked = false;
                datas.add(item);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_confirm:

                // Shows a toast and stops without searching when the trimmed keyword is empty.
                if (TextUtils.isEmpty(keyword)) {
                    Toast.makeText(SearchContactActivity.this, "请输入搜索内容", Toast.LENGTH_SHORT).show();
                    return;
                }

                if (searchOption != null && SearchScope.ALL == searchOption.searchScope) {
                    // The phone check runs only for all-digit keywords of exactly 11 digits. For
                    // example, "13812345678" matches the pattern and is searched, "12012345678"
                    // fails it and only shows a toast, and a 10-digit number skips the check.
                    if (keyword.matches("^\\d+$")) {
                        Pattern p;
                        Matcher m;
                        String regEx = "^((13[0-9])|(15[^4,\\D])|(18[0-9]))\\d{8}$"; //手机匹配的正则表达式
                        //将正则表达式编译成正则模式对象
                        p = Pattern.compile(regEx);
                        //创建matcher对象，用于将输入数据与模式匹配
                        m = p.matcher(keyword);
                        // Breaking here leaves the switch before the keyboard is hidden and before
                        // any search is sent.
                        if (keyword.length() == 11 && !m.matches()) {
                            showToast("请检查手机号是否正确");
                            break;
                        }
                    }
                }
                /**
                 * 隐藏键盘
                 */
                toggleKeyboard(false);
                // LOCAL filters the fragment's own data. ALL sends a network request with this
                // activity as callback, so the answer comes back through onResult.
                if(SearchScope.LOCAL ==  searchOption.searchScope) {
                    contactsFragment.search(keyword);
                } else if (SearchScope.ALL ==  searchOption.searchScope) {
                    SearchRequest req = new SearchRequest(keyword);
                    dispatchRequest(req, this);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Stores the response fields first and only then posts the message, so the handler never reads
     * lists from an older response.
     */
    @Override
    public void onResult(int type, ApiRequest request) {
        switch (type) {
            case 239: {
                SearchRequest searchRequest = (SearchRequest)request;
                localUsers = searchRequest.getUserList();
                remoteUsers = searchRequest.getDetailList();
                handler.sendEmptyMessage(239);
                break;
            }
            case 240: {
                handler.sendEmptyMessage(240);
                break;
            }
            default:
                break;
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Trimming makes a whitespace-only input count as empty, and clearing the input also
            // hides the no-user tip.
            keyword = s.toString().trim();
            if(TextUtils.isEmpty(keyword)) {
                noUserTip.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before the default back handling closes the activity.
        toggleKeyboard(false);
        super.onBackPressed();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Also hides the keyboard when the activity leaves the screen in another way.
        toggleKeyboard(false);
    }

    /**
     * A single catch-all group "?", set up with order -1 and a default order of 0.
     */
    private static final class DefaultCategory extends ContactGroupStrategy {
        public DefaultCategory() {
            this.add("?", -1, "");
            this.setDefaultOrder(0);
        }
    }

    /**
     * Sorts items into "?", TEAM and FRIEND groups with orders 0, 1 and 2.
     */
    private static class CategoryProvider extends ContactGroupStrategy {
        public static final String CATEGORY_FRIEND = "FRIEND";
        public static final String CATEGORY_TEAM = "TEAM";

        CategoryProvider() {
            this.add("?", 0, "");
            this.add("TEAM", 1, "群组");
            this.add("FRIEND", 2, "好友");
        }

        @Override
        public String getGroup(AbsContactItem contactItem) {
            String type = null;
            switch (contactItem.getItemType()) {
                case 1:
                    type = CATEGORY_FRIEND;
                    break;
                case 2:
                    type = CATEGORY_TEAM;
                    break;
            }
            return type;
        }
    }

    /**
     * Exposes a remote ClassDetailInfo as an IM user, so it can be turned into a contact item in
     * the same way as a local user.
     */
    class SearchUserInfo implements UserInfoProvider.UserInfo {
        ClassDetailInfo contact;
        public SearchUserInfo(ClassDetailInfo detailInfo) {
            contact = detailInfo;
        }
        @Override
        public String getAccount() {
            return contact.imAccount;
        }

        @Override
        public String getName() {
            // Uses displayName when it is non-empty and otherwise falls back to userName.
            return !TextUtils.isEmpty(contact.displayName) ? contact.displayName : contact.userName;
        }

        @Override
        public String getAvatar() {
            // Turns the avatar field into text with String.valueOf.
            return String.valueOf(contact.avatar);
        }
    }

    /**
     * Runs a ContactDataTask off the main thread; the loader's progress callbacks are republished
     * to the main thread, where the fragment is refreshed.
     */
    private class SearchTask extends AsyncTask<Void, Object, Void> implements ContactDataTask.Callback {
        final ContactDataTask dataLoader;

        SearchTask(ContactDataTask dataLoader) {
            // The callback is set before the loader is stored, so every progress report from run
            // reaches this task.
            dataLoader.setCallback(this);
            this.dataLoader = dataLoader;
        }

        public void onLoadProgress(ContactDataTask loader, AbsContactDataList datas, boolean partial, int index) {
            // The list and the partial flag are packed into one Object array, and onProgressUpdate
            // unpacks them in the same order.
            this.publishProgress(new Object[]{datas, Boolean.valueOf(partial)});
        }

        public boolean shouldCancel(ContactDataTask loader) {
            // Lets the loader stop early once cancel has been called on this task.
            return this.isCancelled();
        }

        protected void onPreExecute() {
        }

        protected Void doInBackground(Void... v) {
            // Fills a new list grouped by categoryProvider, and the loader reports its progress
            // through onLoadProgress.
            this.dataLoader.run(new ContactDataList(categoryProvider));
            return null;
        }

        protected void onProgressUpdate(Object... progress) {
            // The partial flag is unpacked but not used; every update replaces the fragment's
            // list.
            AbsContactDataList datas = (AbsContactDataList) progress[0];
            boolean partial = ((Boolean) progress[1]).booleanValue();
            if(contactsFragment != null) {
                contactsFragment.showContacts(datas);
            }
            Logger.debug("SearchContactActivity--onProgressUpdate--datas" + datas);
        }

        protected void onPostExecute(Void continueQueue) {
            this.onSearchFinished(continueQueue);
        }

        protected void onSearchFinished(Void v) {
            // Finishing removes the task from runningTasks, so the list keeps only searches that
            // are still active.
            removeTask(this);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task removes itself here, because onPostExecute is not called after a
            // cancel.
            removeTask(this);
        }
    }

    /**
     * With cancelPrevious set, every tracked task is cancelled first; those tasks stay in
     * runningTasks until their onCancelled runs.
     */
    private void runSearch(ContactQuery query, boolean cancelPrevious) {
        if(cancelPrevious) {
            for (SearchTask runningTask : this.runningTasks) {
                runningTask.cancel(true);
            }
        }
        SearchTask task = new SearchTask(new ContactDataTask(query, itemProvider, null));
        this.runningTasks.add(task);
        // The new task is tracked before it starts, so a later runSearch can cancel it.
        task.execute(new Void[0]);
    }

    private void removeTask(SearchTask task) {
        this.runningTasks.remove(task);
    }


}
