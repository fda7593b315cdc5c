/*
 * Stand-in for the NetEase NIM UI kit (the IM screens and contact lists that come with the IM cloud,
 * which cannot be had here): only what the app calls.
 */
package com.uikit.contact.core.provider;

import android.text.TextUtils;

import com.pridevio.activity.ClientApplication;
import com.pridevio.common.UserInfo;
import com.pridevio.common.UserInfo2ImInfo;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.FriendListRequest;
import com.pridevio.request.TaskListener;
import com.pridevio.request.ThreadPoolManager;
import com.uikit.contact.core.item.AbsContactItem;
import com.uikit.contact.core.item.ContactItem;
import com.uikit.contact.core.model.AbstractContact;
import com.uikit.contact.core.query.ContactQuery;
import com.uikit.contact.core.query.IContactDataProvider;
import com.uikit.contact.core.util.ContactHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The kit's own contacts: the signed-in user's friends. The IM cloud holds the friend relations
 * that the app's server keeps, so the stand-in loads them with the app's FriendListRequest.
 */
public class ContactDataProvider implements IContactDataProvider {

    private static List<UserInfo> friends = new ArrayList<UserInfo>();
    private static final List<Runnable> observers = new ArrayList<Runnable>();

    public ContactDataProvider(int... itemTypes) {
    }

    /** The observer runs on the main thread each time the friends were loaded, until unregistered. */
    public static void observe(Runnable observer, boolean register) {
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /** Loads the friends again; then done (may be null) and the observers run on the main thread. */
    public static void reload(final Runnable done) {
        ClientApplication app = ClientApplication.getInstance();
        UserInfo me = app.getDataManager().getUserInfo(app);
        FriendListRequest request = new FriendListRequest(me == null ? -1 : me.pupilId, "student", FriendListRequest.TYPE_FRIENDS);
        request.setListener(new TaskListener() {
            @Override
            public void onResult(int event, ApiRequest result) {
                List<UserInfo> found = ((FriendListRequest) result).getFriends();
                friends = event == 233 && found != null ? found : new ArrayList<UserInfo>();
                if (done != null) {
                    done.run();
                }
                for (Runnable observer : new ArrayList<Runnable>(observers)) {
                    observer.run();
                }
            }
        });
        ThreadPoolManager.getInstance().execute(request);
    }

    /** The friend with this IM account, or null. */
    public static UserInfo friend(String account) {
        for (UserInfo friend : friends) {
            if (friend.account != null && friend.account.equals(account)) {
                return friend;
            }
        }
        return null;
    }

    /** The friends (as last loaded) whose name or account holds the query's text; all for no text. */
    @Override
    public List<AbsContactItem> provide(ContactQuery query) {
        List<AbsContactItem> items = new ArrayList<AbsContactItem>();
        for (UserInfo friend : friends) {
            AbstractContact contact = ContactHelper.makeContact(new UserInfo2ImInfo(friend));
            if (query == null || TextUtils.isEmpty(query.text) || contains(contact.getDisplayName(), query.text)
                    || contains(contact.getContactId(), query.text)) {
                ContactItem item = new ContactItem(contact, 1);
                item.userInfo = friend;
                items.add(item);
            }
        }
        return items;
    }

    private static boolean contains(String text, String part) {
        return text != null && text.contains(part);
    }
}
