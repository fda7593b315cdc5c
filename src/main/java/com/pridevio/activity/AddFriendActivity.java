/*
 * Shows the add-friend screen, which has four fixed entries (search, scan, invite classmate,
 * invite teacher) above a list of recommended users. Setup asks the server for recommendations and
 * writes two invite images to disk. Each result reaches onResult, which stores or filters data and
 * posts a message whose what equals the result type to the handler, and the handler changes the UI
 * on its own thread. The recommendation list is deduplicated by pupilId before display. Tapping a
 * recommended user's action sends an add-friend request, and tapping an invite entry opens a share
 * dialog that uses the saved images.
 */
package com.pridevio.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.uikit.contact.CommonContactsFragment;
import com.uikit.contact.ContactsCustomization;
import com.uikit.contact.core.item.AbsContactItem;
import com.uikit.contact.core.item.ContactItem;
import com.uikit.contact.core.item.TextItem;
import com.uikit.contact.core.model.ContactDataAdapter;
import com.uikit.contact.core.model.ContactDataList;
import com.uikit.contact.core.model.ContactGroupStrategy;
import com.uikit.contact.core.util.ContactHelper;
import com.uikit.contact.core.viewholder.AbsContactViewHolder;
import com.pridevio.common.Event;
import com.pridevio.common.ServerConfig;
import com.pridevio.common.UserInfo;
import com.pridevio.common.UserInfo2ImInfo;
import com.pridevio.cuotiben.R;
import com.pridevio.log.Logger;
import com.pridevio.request.AddFriendRequest;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.FriendRecommendRequest;
import com.pridevio.utils.BitmapUtils;
import com.pridevio.view.ShareDialog2;
import com.pridevio.zxing.camera.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddFriendActivity extends BaseActivity implements ContactItem.OnActionListener {

    /**
     * Title and back button come from the shared layout and are set up in initViews.
     */
    private TextView titleView;
    private TextView backButton;
    /**
     * Stays null if the layout's fragment slot holds some other type; every handler branch checks
     * for this before showing contacts.
     */
    private CommonContactsFragment contactsFragment;

    /**
     * Written in onResult and read by the handler when message 237 arrives, so it is the state
     * shared between the two.
     */
    private List<UserInfo> friendList;


    /**
     * Local copies of the two drawables, written by saveShareImages and used as the share dialog's
     * local image.
     */
    private static String inviteShareName = "ic_launcher_invite_share.png";
    private static String ctbInviteShareName = "ic_launcher_invite_share_ctb.png";
    private static String inviteSharePath = Event.SHARE_FILES_DIR + inviteShareName;
    private static String ctbInviteSharePath = Event.SHARE_FILES_DIR + ctbInviteShareName;

    private UserInfo currentUser;
    /**
     * Pupil ids already seen while filtering the current recommendation batch; onResult clears it
     * before each pass.
     */
    private Set<Integer> addedPupilIds = new HashSet<Integer>();
    /**
     * These values are used both as result types in onResult and as handler message codes, so the
     * two switches must stay in step.
     */
    private static final int ADD_FRIEND_REQUEST_SEND = 342;
    private static final int ADD_FRIEND_REQUEST_ERROR = 343;

    @Override
    public void onAction(ContactItem bean) {
        // Both checks are needed: rows built without a user, or a screen whose user failed to
        // load, only get a toast.
        if (bean.userInfo!=null&&currentUser!=null){
            UserInfo imInfo = bean.userInfo;
            dispatchRequest(new AddFriendRequest(currentUser.pupilId, imInfo.pupilId, "student", "add friend" ),this);
        } else {
            Toast.makeText(this,"未找到用户信息",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Tells the contacts fragment which fixed entries to show above the contacts, which holder
     * draws them and where their clicks go.
     */
    private ContactsCustomization contactsCallback = new ContactsCustomization() {
        @Override
        public Class<? extends AbsContactViewHolder<? extends AbsContactItem>> getFuncViewHolderClass() {
            return AddFriendItem.AddFriendItemHolder.class;
        }

        @Override
        public List<AbsContactItem> getFuncItems() {
            return AddFriendItem.buildItems();
        }

        @Override
        public void onFuncItemClick(AbsContactItem item) {
            AddFriendItem.handleItemClick(AddFriendActivity.this, item);
        }
    };

    /**
     * A Handler built with no arguments uses the looper of the thread that constructs the
     * activity, so all toasts and list updates below run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case ADD_FRIEND_REQUEST_SEND:
                    Toast.makeText(AddFriendActivity.this,"请求已发出",Toast.LENGTH_SHORT).show();
                    break;
                case ADD_FRIEND_REQUEST_ERROR:
                    Toast.makeText(AddFriendActivity.this,"添加失败",Toast.LENGTH_SHORT).show();
                    break;
                // Shows the filtered recommendations; a null or empty friendList still yields an
                // empty group.
                case 237:
                    showProgress(false);
                    ContactDataList group = buildFriendItems(friendList);

                    if (group!=null&&contactsFragment!=null){
                        contactsFragment.showContacts(group);
                    }
                    break;
                // Shows the recommend group with no contacts and turns off the progress indicator.
                case 238:
                    showProgress(false);
                    ContactDataList newgroup = new ContactDataList(new RecommendGroup());
                    if (contactsFragment!=null){
                        contactsFragment.showContacts(newgroup);
                    }
                    break;
            }
        }
    };

    /**
     * Wraps each UserInfo as a contact row in list order; a null list returns a group with no rows
     * rather than null.
     */
    private ContactDataList buildFriendItems(List<UserInfo> friendList) {
        ContactDataList friendGroup = new ContactDataList(new RecommendGroup());
        if (friendList!=null){
            for (int i=0; i< friendList.size();i++){
                UserInfo childInfo = friendList.get(i);
                UserInfo2ImInfo imInfo = new UserInfo2ImInfo(childInfo);
                ContactItem contact = new ContactItem(ContactHelper.makeContact(imInfo),1) {
                    @Override
                    public String getBelongsGroup() {
                        return "#";
                    }
                };
                // Keeps the original UserInfo on the row so onAction can read the target pupilId.
                contact.userInfo = childInfo;
                contact.actionEnabled = true;
                // Here this is the activity, because the call sits in the method body and not
                // inside the anonymous row class.
                contact.setOnActionListener(this);
                friendGroup.add(contact);
            }

        }
        return friendGroup;
    }

    /**
     * Registers the groups "?" and "#" with the values given here; rows from buildFriendItems only
     * use "#", which carries the recommend heading.
     */
    private static final class RecommendGroup extends ContactGroupStrategy {
        public RecommendGroup() {
            add("?",-1,"");
            add("#",2,"好友推荐");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);

        // Views and the fragment are set up before any request starts, so a result has a fragment
        // to update.
        initViews();
        checkNetwork();
    }

    @Override
    public void initViews() {
        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("添加好友");
        backButton = (TextView)findViewById(R.id.btn_back);
        backButton.setVisibility(View.VISIBLE);
        backButton.setOnClickListener(this);

        FragmentManager fgManager = getSupportFragmentManager();
        Fragment fragment = fgManager.findFragmentById(R.id.common_contract_fragment);
        if (fragment instanceof CommonContactsFragment) {
            contactsFragment = (CommonContactsFragment) fragment;
            contactsFragment.setContactsCustomization(contactsCallback);
            contactsFragment.setCustomMode(true);
        }
    }

    @Override
    public void checkNetwork() {
        currentUser = ClientApplication.getInstance().getDataManager().getUserInfo(this);

        if (currentUser!=null){
            showProgress(true);
            dispatchRequest(new FriendRecommendRequest(currentUser.pupilId, "student"),this);

            saveShareImages();
        }
    }

    /**
     * Creates the share directory when it is missing, then decodes and writes each drawable only
     * if its file does not exist yet.
     */
    private void saveShareImages() {

        File shareDir = new File(Event.SHARE_FILES_DIR);
        if (shareDir.exists() || shareDir.mkdirs()){
            File shareImage = new File(inviteSharePath);
            if (!shareImage.exists()){
                // A failure here is printed and then ignored, so the file stays missing and the
                // next invite tap, which checks for the file, calls this method again.
                try{
                    Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_invite_share);
                    BitmapUtils.saveBitmap(inviteSharePath, thumb);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            File ctbShareImage = new File(ctbInviteSharePath);
            if (!ctbShareImage.exists()){
                try{
                    Bitmap thumb = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_launcher_invite_share_ctb);
                    BitmapUtils.saveBitmap(ctbInviteSharePath, thumb);
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    public void onResult(int type, ApiRequest request) {
        switch (type) {
            case 237:
                friendList = ((FriendRecommendRequest)request).getRecommendations();
                // Filtering only runs on a non-empty list; otherwise friendList keeps the null or
                // empty value and the handler shows no rows.
                if (friendList!=null&&friendList.size()>0){
                    // Clearing first means duplicates are only found within this batch; ids left
                    // over from an earlier load would drop every repeat user.
                    addedPupilIds.clear();
                    List<UserInfo> newList = new ArrayList<UserInfo>();
                    for (int i=0;i<friendList.size();i++){
                        UserInfo info = friendList.get(i);
                        // For pupil ids 5, 7, 5 the first 5 and the 7 are kept and the second 5 is
                        // dropped, giving 5, 7 in the original order.
                        if (!isAlreadyAdded(info)){
                            newList.add(info);
                        }
                    }

                    friendList = newList;
                }
                // friendList is set before the message is posted, so the handler reads the
                // filtered list.
                handler.sendEmptyMessage(237);
                break;
            case 238:
                handler.sendEmptyMessage(238);
                break;
            case ADD_FRIEND_REQUEST_SEND:
                handler.sendEmptyMessage(ADD_FRIEND_REQUEST_SEND);
                break;
            case ADD_FRIEND_REQUEST_ERROR:
                handler.sendEmptyMessage(ADD_FRIEND_REQUEST_ERROR);
                break;
            default:
                break;
        }
    }

    // Remembers the id and reports whether it had been seen before, to drop duplicates.
    private boolean isAlreadyAdded(UserInfo info){
        boolean isAdded = false;
        // The lookup and the insert share one set, so this call changes state and may only be made
        // once per user in each pass.
        if (addedPupilIds.contains(info.pupilId)){
            isAdded = true;
        } else {
            addedPupilIds.add(info.pupilId);
        }
        return isAdded;
    }

    /**
     * Fixed entries shown above the contacts; clicks are matched by comparing the object with
     * these shared static instances, not by content.
     */
    public static final class AddFriendItem extends AbsContactItem {

        static final TextItem searchItem = new TextItem("搜索用户名/手机号");
        static final AddFriendItem scanItem = new AddFriendItem();
        static final AddFriendItem classmateItem = new AddFriendItem();
        static final AddFriendItem teacherItem = new AddFriendItem();
        /**
         * emptyItem and placeholderItem are not returned by buildItems, so they only appear if
         * added somewhere else, and a click on either does nothing.
         */
        static final AddFriendItem emptyItem = new AddFriendItem();
        static final AddFriendItem placeholderItem = new AddFriendItem();



        @Override
        public int getItemType() {
            return 0;
        }

        @Override
        public String getBelongsGroup() {
            return null;
        }

        /**
         * Returns a new list on each call, in display order: search, scan, classmate invite,
         * teacher invite.
         */
        static List<AbsContactItem> buildItems() {
            List<AbsContactItem> functionItems = new ArrayList<AbsContactItem>();
            functionItems.add(searchItem);
            functionItems.add(scanItem);
            functionItems.add(classmateItem);
            functionItems.add(teacherItem);
            return functionItems;
        }


        /**
         * Picks the action by identity: scan opens the capture screen, search opens the search
         * screen over all scopes, and the two invite entries build a share dialog.
         */
        static void handleItemClick(AddFriendActivity activity, AbsContactItem item) {
            if (item == scanItem) {
                Intent scanIntent = new Intent(activity, CaptureActivity.class);
                activity.startActivity(scanIntent);
            } else if (item == classmateItem) {
                if (activity.currentUser!=null){
                    String pupilId = String.valueOf(activity.currentUser.pupilId);

                    if (TextUtils.isEmpty(pupilId)) {
                        return;
                    }
                    // Uses the real name when it is not empty and the username otherwise.
                    String userName = TextUtils.isEmpty(activity.currentUser.pupilRealName)?activity.currentUser.pupilUsername :activity.currentUser.pupilRealName;
                    ShareDialog2 shareDialog = new ShareDialog2(activity);
                    ShareDialog2.ShareInfo shareInfo = new ShareDialog2.ShareInfo();

                    shareInfo.title = activity.getString(R.string.invite_classmate_name) + userName;
                    shareInfo.summary = activity.getString(R.string.invite_classmate_summary);
                    Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher_invite_share);
                    shareInfo.thumb = thumb;
                    String appType = activity.getString(R.string.cth_invite_classmate_appType);
                    // The invite link fills the server template with the pupil id, the role
                    // "student" and the app type from resources; a non-empty download flag is then
                    // added, for example flag 1 adds "&downloadFlag=1".
                    shareInfo.targetUrl = String.format(ServerConfig.addFriendByPhoneUrl, pupilId,"student",appType);
                    String downloadFlag = activity.getString(R.string.cth_invite_classmate_download_flag);
                    if (!TextUtils.isEmpty(downloadFlag))
                        shareInfo.targetUrl = shareInfo.targetUrl + "&downloadFlag=" + downloadFlag;
                    Logger.log("AddFriendActivity--saveShareImg--stu--targetUrl="+shareInfo.targetUrl);
                    // Writes the image again if it is missing, so the dialog gets a local file
                    // path.
                    File shareImage = new File(inviteSharePath);
                    if (!shareImage.exists()){
                        activity.saveShareImages();
                    }
                    shareInfo.imageUrl = inviteSharePath;
                    shareInfo.localImage = true;
                    shareDialog.setShareInfo(shareInfo);
                    shareDialog.show();
                }
            } else if (item == teacherItem) {
                // Same steps as the classmate invite, but with the teacher summary, the other
                // thumbnail and image, a different URL template and no download flag.
                if (activity.currentUser!=null){
                    String pupilId = String.valueOf(activity.currentUser.pupilId);

                    if (TextUtils.isEmpty(pupilId)) {
                        return;
                    }
                    String userName = TextUtils.isEmpty(activity.currentUser.pupilRealName)?activity.currentUser.pupilUsername :activity.currentUser.pupilRealName;
                    ShareDialog2 shareDialog = new ShareDialog2(activity);
                    ShareDialog2.ShareInfo shareInfo = new ShareDialog2.ShareInfo();

                    // The title reuses the classmate name prefix string.
                    shareInfo.title = activity.getString(R.string.invite_classmate_name) + userName;
                    shareInfo.summary = activity.getString(R.string.invite_teacher_summary);
                    Bitmap thumb = BitmapFactory.decodeResource(activity.getResources(), R.drawable.ic_launcher_invite_share_ctb);
                    shareInfo.thumb = thumb;
                    shareInfo.targetUrl = String.format(ServerConfig.ctbFriendUrl, pupilId,"student");
                    Logger.log("AddFriendActivity--saveShareImg--tea-targetUrl="+shareInfo.targetUrl);
                    File shareImage = new File(ctbInviteSharePath);
                    if (!shareImage.exists()){
                        activity.saveShareImages();
                    }
                    shareInfo.imageUrl = ctbInviteSharePath;
                    shareInfo.localImage = true;
                    shareDialog.setShareInfo(shareInfo);
                    shareDialog.show();
                }
            } else if (item == placeholderItem) {
            } else if (item == emptyItem) {
            } else if (item == searchItem) {
                // Searches all scopes rather than only existing contacts.
                SearchContactActivity.SearchOption searchOption = new SearchContactActivity.SearchOption();
                searchOption.searchScope = SearchContactActivity.SearchScope.ALL;
                SearchContactActivity.start(activity,searchOption);
            }
        }

        /**
         * Draws the fixed entries; getFuncViewHolderClass in the activity hands this class to the
         * fragment.
         */
        public static final class AddFriendItemHolder extends AbsContactViewHolder<AddFriendItem> {

            private ImageView iconView;
            private TextView labelView;
            private TextView newMsgLabel;
            private View bottomLine;

            @Override
            public View inflate(LayoutInflater inflater) {
                // Inflated with no parent, so the row is not attached here; the fragment's list
                // adds it.
                View view = inflater.inflate(R.layout.func_contacts_item, null);
                iconView = (ImageView) view.findViewById(R.id.img_head);
                labelView = (TextView) view.findViewById(R.id.tv_func_name);
                newMsgLabel = (TextView) view.findViewById(R.id.tab_new_msg_label);
                bottomLine = view.findViewById(R.id.bottomLine);
                return view;
            }

            @Override
            public void refresh(ContactDataAdapter adapter, int position, AddFriendItem item) {

                // Rows are recycled, so the divider is made visible again before the teacher row,
                // the last entry, hides it.
                bottomLine.setVisibility(View.VISIBLE);
                if (item == AddFriendItem.scanItem) {
                    labelView.setText("扫码加好友");
                    iconView.setImageResource(R.drawable.message_scan);
                    iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                } else if (item == AddFriendItem.classmateItem) {
                    labelView.setText("邀请同学");
                    iconView.setImageResource(R.drawable.message_classmate);
                } else if (item == AddFriendItem.teacherItem) {
                    labelView.setText("邀请老师");
                    iconView.setImageResource(R.drawable.message_teacher);
                    bottomLine.setVisibility(View.GONE);
                }
                
                // The scan row keeps the new-message label visibility it already has, while every
                // other row hides it.
                if (item != AddFriendItem.scanItem){
                    iconView.setScaleType(ImageView.ScaleType.FIT_XY);
                    newMsgLabel.setVisibility(View.GONE);
                }

            }
        }
    }


}
