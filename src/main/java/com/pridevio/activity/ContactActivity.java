/*
 * Shows the contact list through a hosted ContactsFragment, with header rows above the contacts
 * for search, friend requests, discussion groups and "my teacher". initViews hands the fragment
 * the contactsCallback customization, and each time the fragment asks for header rows, buildItems
 * is called with filterMode. buildItems also copies that mode into the static
 * FunctionItem.currentFilter, which FunctionViewHolder reads while binding. Tapping the teacher
 * row switches the activity to TEACHER_ONLY with a contact filter; the title-bar back button and
 * the hardware back key switch it back to ALL. A system-message observer is registered in onCreate
 * and removed in onDestroy; each AddFriend message refreshes the unread total in ReminderManager,
 * and the friend-request row's callback listens there to update its badge.
 */
package com.pridevio.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.friend.FriendService;
import com.netease.nimlib.sdk.msg.SystemMessageObserver;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.uikit.contact.ContactsFragment;
import com.uikit.contact.ContactsCustomization;
import com.uikit.contact.core.item.ContactItemFilter;
import com.uikit.contact.core.item.TextItem;
import com.uikit.reminder.ReminderItem;
import com.pridevio.common.UserInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.ApiRequest;
import com.pridevio.view.CustomAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity {

    /**
     * Assigned in initViews only when the fragment at R.id.contract_fragment is a
     * ContactsFragment; switching into and out of teacher mode calls it directly.
     */
    private ContactsFragment contactsFragment;
    private TextView titleView;
    private TextView backButton;
    private UserInfo currentUser;
    /**
     * ALL shows every header row and an unfiltered list; TEACHER_ONLY leaves only the search row
     * in the header and keeps only contacts that pass the filter set in handleItemClick.
     */
    private enum FilterMode {
        ALL,
        TEACHER_ONLY,
    }

    /**
     * Read by the back handlers and by getFuncItems; the nested FunctionItem.handleItemClick
     * writes it through its activity reference.
     */
    private FilterMode filterMode = FilterMode.ALL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        // initViews runs first because it finds titleView and contactsFragment, which later steps
        // use; the observer registered next is removed again in onDestroy.
        initViews();
        checkNetwork();
        observeSystemMessages(true);
    }

    /**
     * filterMode is read when getFuncItems() is called, not captured here, so each rebuild of the header uses
     * the mode current at that moment.
     */
    private ContactsCustomization contactsCallback = new ContactsCustomization() {
        @Override
        public Class<? extends com.uikit.contact.core.viewholder.AbsContactViewHolder<? extends com.uikit.contact.core.item.AbsContactItem>> getFuncViewHolderClass() {
            return FunctionItem.FunctionViewHolder.class;
        }

        @Override
        public List<com.uikit.contact.core.item.AbsContactItem> getFuncItems() {
            return FunctionItem.buildItems(filterMode);
        }

        @Override
        public void onFuncItemClick(com.uikit.contact.core.item.AbsContactItem item) {
            FunctionItem.handleItemClick(ContactActivity.this, item);
        }
    };

    /**
     * Header row model; rows are told apart only by identity against the static singletons below,
     * so every ContactActivity shares the same three row objects.
     */
    public static final class FunctionItem extends com.uikit.contact.core.item.AbsContactItem {
        /**
         * 主界面滚动的联系人列表顶部的功能项：搜索和三个功能项目
         */
        static final TextItem SEARCH_ITEM = new TextItem("");
        /**
         * refresh and handleItemClick compare items with == against these instances, not by
         * content.
         */
        static final FunctionItem FRIEND_REQUEST_ITEM = new FunctionItem();
        static final FunctionItem GROUP_ITEM = new FunctionItem();
        static final FunctionItem TEACHER_ITEM = new FunctionItem();

        /**
         * Copy of the mode passed to the most recent buildItems call; it is static so the view
         * holder can read it without a reference to the activity.
         */
        static FilterMode currentFilter = FilterMode.ALL;

        /**
         * The single unread callback currently registered by a friend-request row, or null.
         */
        static com.uikit.reminder.ReminderManager.UnreadNumChangedCallback unreadNumChangedCallback;

        @Override
        public String getBelongsGroup() {
            return null;
        }

        @Override
        public int getItemType() {
            return 0;
        }


        /**
         * Binds one header row; inflate finds the child views once, and refresh picks the text,
         * icon, divider and badge by comparing data with the row singletons.
         */
        public static final class FunctionViewHolder extends com.uikit.contact.core.viewholder.AbsContactViewHolder<FunctionItem> {

            private ImageView icon;
            private TextView title;
            private TextView badge;
            private View bottomLine;

            @Override
            public View inflate(LayoutInflater inflater) {
                View view = inflater.inflate(R.layout.func_contacts_item, null);
                icon = (ImageView) view.findViewById(R.id.img_head);
                title = (TextView) view.findViewById(R.id.tv_func_name);
                badge = (TextView) view.findViewById(R.id.tab_new_msg_label);
                bottomLine = view.findViewById(R.id.bottomLine);
                return view;
            }

            /**
             * Besides holding the AddFriend type, a non-null list means this holder has already
             * queried the unread count, so the direct query runs only on the first friend-request
             * bind.
             */
            private List<SystemMessageType> systemMessageTypes;


            @Override
            public void refresh(com.uikit.contact.core.model.ContactDataAdapter container, int position, FunctionItem data) {
                // Made visible on every bind so that only the teacher row can end up with its
                // divider hidden.
                bottomLine.setVisibility(View.VISIBLE);
                if (data == FRIEND_REQUEST_ITEM) {
                    title.setText("好友请求");
                    icon.setImageResource(R.drawable.message_friend_request);
                    icon.setScaleType(ImageView.ScaleType.FIT_XY);

                    if (systemMessageTypes == null) {
                        systemMessageTypes = new ArrayList<>();
                        systemMessageTypes.add(SystemMessageType.AddFriend);
                        // Example: if 3 AddFriend messages are unread on the first bind,
                        // updateBadge(3) shows "3"; if 0 are unread, updateBadge is not called and
                        // the badge keeps its current state.
                        int unReadNum = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountByType(systemMessageTypes);

                        if (unReadNum>0){
                            updateBadge(unReadNum);
                        }
                    }



                    // Each bind of this row replaces the previously registered callback, and
                    // onDestroy unregisters the last one. Only reminder items with id 1 change the badge.
                    if (unreadNumChangedCallback != null) {
                        com.uikit.reminder.ReminderManager.getInstance().unregisterUnreadNumChangedCallback(unreadNumChangedCallback);
                    }
                    unreadNumChangedCallback = new com.uikit.reminder.ReminderManager.UnreadNumChangedCallback() {
                        @Override public void onUnreadNumChanged(ReminderItem item) {
                            if (item.getId() == 1) {
                                updateBadge(item.getUnread());
                            }
                        }
                    };
                    com.uikit.reminder.ReminderManager.getInstance().registerUnreadNumChangedCallback(unreadNumChangedCallback);

                } else if (data == GROUP_ITEM) {
                    title.setText("讨论组");
                    icon.setImageResource(R.drawable.message_group);
                } else if (data == TEACHER_ITEM) {
                    title.setText("我的老师");
                    icon.setImageResource(R.drawable.message_teacher);
                    // Under ALL the teacher row is the last header row added by buildItems, so its
                    // bottom line is hidden.
                    if (currentFilter == FilterMode.ALL) {
                        bottomLine.setVisibility(View.GONE);
                    }
                }


                // Every row except the friend-request row hides its badge; the friend-request row
                // keeps whatever updateBadge last set.
                if (data != FRIEND_REQUEST_ITEM) {
                    icon.setScaleType(ImageView.ScaleType.FIT_XY);
                    badge.setVisibility(View.GONE);
                }
            }


            /**
             * Shows the count only when it is positive and this holder's title still reads "好友请求";
             * otherwise it hides the badge. Example: 5 gives a visible "5", 0 hides it. The
             * reminder callback can call this at any time, which is why the title is checked.
             */
            private void updateBadge(int count) {
                if (count > 0 && title.getText().toString().equals("好友请求")) {
                    badge.setVisibility(View.VISIBLE);
                    badge.setText(count + "");
                } else {
                    badge.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Returns a new list on each call and also stores mode in currentFilter. ALL gives four
         * rows (search, friend request, group, teacher); TEACHER_ONLY gives only the search row.
         */
        static List<com.uikit.contact.core.item.AbsContactItem> buildItems(FilterMode mode) {
            List<com.uikit.contact.core.item.AbsContactItem> items = new ArrayList<>();
            currentFilter = mode;
            items.add(SEARCH_ITEM);
            if (mode == FilterMode.ALL) {
                items.add(FRIEND_REQUEST_ITEM);
                items.add(GROUP_ITEM);
                items.add(TEACHER_ITEM);
            }
            return items;
        }

        /**
         * Dispatches a header tap by identity: friend request and group open their list screens,
         * teacher filters this screen in place, and search opens SearchContactActivity. Any other
         * item does nothing.
         */
        static void handleItemClick(ContactActivity baseActivity, com.uikit.contact.core.item.AbsContactItem item) {
            if (item == FRIEND_REQUEST_ITEM) {
                baseActivity.startActivity(new Intent(baseActivity, FriendRequstListActivity.class));
            } else if (item == GROUP_ITEM) {
                baseActivity.startActivity(new Intent(baseActivity, TeamListActivity.class));
            } else if (item == TEACHER_ITEM) {
                // Sets mode, title, filter, then reload(true). Both back paths undo these steps in the
                // same order.
                baseActivity.filterMode = FilterMode.TEACHER_ONLY;
                baseActivity.titleView.setText(R.string.title_my_teacher);
                // 只看我的老师
                baseActivity.contactsFragment.setContactItemFilter(new ContactItemFilter() {
                    @Override
                    public boolean filter(com.uikit.contact.core.item.AbsContactItem item) {
                        // Anything not of this contact type returns false. A contact returns true
                        // only when the string from getContact().getContactId() contains "student".
                        if (item instanceof com.uikit.contact.core.item.ContactItem) {
                            com.uikit.contact.core.item.ContactItem contact = (com.uikit.contact.core.item.ContactItem) item;
                            if ((contact.getContact().getContactId().contains("student"))) {
                                return true;
                            }
                            return false;
                        }

                        return false;
                    }
                });

                // filterMode is already TEACHER_ONLY at this point, so any header rebuild that
                // this reload causes returns only the search row.
                baseActivity.contactsFragment.reload(true);
            } else if (item == SEARCH_ITEM) {
                SearchContactActivity.start(baseActivity, new SearchContactActivity.SearchOption());
                Logger.log("ContactActivity== SEARCH_ITEM=" + SEARCH_ITEM);

            }
        }
    }

    /**
     * Runs the same unread query as FunctionViewHolder.refresh, but on every call.
     */
    private int getUnreadFriendRequestCount() {
        List<SystemMessageType> systemMessageTypes = new ArrayList<>();
        systemMessageTypes.add(SystemMessageType.AddFriend);
        int unReadNum = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountByType(systemMessageTypes);
        return unReadNum;
    }

    /**
     * Observer handed to NIMClient; the same instance must be passed again with false to
     * unregister it.
     */
    Observer<SystemMessage> systemMessageObserver = new Observer<SystemMessage>() {
        @Override
        public void onEvent(SystemMessage systemMessage) {
            handleSystemMessage(systemMessage);
        }
         public void handleSystemMessage(SystemMessage systemMessage) {
            onSystemMessage(systemMessage);
        }
    };

    private void observeSystemMessages(boolean register) {
        NIMClient.getService(SystemMessageObserver.class).observeReceiveSystemMsg(systemMessageObserver, register);
    }
    /**
     * Only AddFriend messages are handled. The total is re-queried from the service instead of
     * being incremented, so ReminderManager receives the service's current unread count.
     */
    private void onSystemMessage(SystemMessage message) {
        if (message.getType() == SystemMessageType.AddFriend) {
            com.uikit.reminder.ReminderManager.getInstance().updateSystemMessageUnreadCount(getUnreadFriendRequestCount());
        }
    }

    @Override
    public void initViews() {
        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(R.string.title_contact);
        backButton = (TextView)findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        // The title-bar back button and the add button both go to this activity's onClick.
        backButton.setOnClickListener(this);
        ImageView addButton = (ImageView)findViewById(R.id.btn_message);
        addButton.setVisibility(View.VISIBLE);
        addButton.setImageResource(R.drawable.message_add);
        addButton.setOnClickListener(this);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contract_fragment);
        if (fragment instanceof ContactsFragment) {
             contactsFragment = (ContactsFragment) fragment;
            contactsFragment.setContactsCustomization(contactsCallback);

            contactsFragment.setContactEventListener(new com.uikit.contact.ContactEventListener() {
        @Override
        public void onContactClick(Context context, String mAccount) {
            // An empty or null account is ignored. An account containing "student" opens the
            // student detail screen, for example "student_7"; any other account opens the teacher
            // detail screen.
            if (!TextUtils.isEmpty(mAccount)) {
                if(mAccount.contains("student")){
                    IMStudentDetailActivity.start(context,mAccount);
                } else {
                    IMTeacherDetailActivity.start(context,mAccount);
                }
            }
        }

        @Override
        public void onContactLongClick(Context context, String mAccount) {
            // A long press offers to remove the friend.
            showDeleteFriendDialog(mAccount);
        }

        @Override
        public void onAvatarClick(Context context, String mAccount) {
        }

        @Override
        public void onSubItemClick(Context context, String mAccount) {

        }
    });
        }
    }

    @Override
    public void checkNetwork() {
        // Only loads the signed-in user into currentUser.
        currentUser = ClientApplication.getInstance().getDataManager().getUserInfo(this);
        if (currentUser != null) {
        } else {
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                if (filterMode == FilterMode.TEACHER_ONLY) {
                    filterMode = FilterMode.ALL;
                    titleView.setText(R.string.title_contact);
                    contactsFragment.setContactItemFilter(null);
                    contactsFragment.reload(true);
                } else if (filterMode == FilterMode.ALL) {
                    finish();
                }
                break;
            case R.id.btn_message:
                // The add button opens AddFriendActivity; other ids are ignored.
                startActivity(new Intent(this, AddFriendActivity.class));
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Unlike the title-bar button, the system back key leaves the activity through super
        // whenever the mode is not TEACHER_ONLY.
        if (filterMode == FilterMode.TEACHER_ONLY) {
            filterMode = FilterMode.ALL;
            titleView.setText(R.string.title_contact);
            contactsFragment.setContactItemFilter(null);
            contactsFragment.reload(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onResult(int type, ApiRequest result) {

    }

    private void showDeleteFriendDialog(final String friendAccount) {
        // On confirm, FriendService.deleteFriend runs and each outcome is only logged; this method
        // does not reload the list or show a message. Cancel just closes the dialog.
        final CustomAlertDialog alertDialog = new CustomAlertDialog.AlertBuilder(this).setTitle("提示").setMessage(" 确定要解除与此好友的绑定吗?").setPositiveButton(R.string.buttonOK, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 删除好友
                NIMClient.getService(FriendService.class).
                        deleteFriend(friendAccount).setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        Logger.log("ContactActivity--onSuccess="+param);
                    }
                    @Override
                    public void onFailed(int code) {
                        Logger.log("ContactActivity--onFailed="+code);
                    }
                    @Override
                    public void onException(Throwable exception) {
                        Logger.log("ContactActivity--onException="+exception);
                    }
                });
            }
        }).setNegativeButton(R.string.buttonCancle, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).build();
        alertDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing false removes the observer that onCreate registered with true.
        observeSystemMessages(false);
        if (FunctionItem.unreadNumChangedCallback != null) {
            com.uikit.reminder.ReminderManager.getInstance().unregisterUnreadNumChangedCallback(FunctionItem.unreadNumChangedCallback);
            // Cleared so that the next friend-request bind in a new activity does not unregister
            // it a second time.
            FunctionItem.unreadNumChangedCallback = null;
        }
    }
}
