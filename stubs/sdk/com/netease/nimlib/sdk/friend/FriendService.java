/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk.friend;

import com.netease.nimlib.sdk.InvocationFuture;
import com.pridevio.activity.ClientApplication;
import com.pridevio.common.UserInfo;
import com.pridevio.request.AddFriendRequest;
import com.pridevio.request.ApiRequest;
import com.pridevio.request.TaskListener;
import com.pridevio.request.ThreadPoolManager;
import com.uikit.contact.core.provider.ContactDataProvider;

/**
 * Friend relations. The IM cloud's friend relations are those the app's server keeps (see
 * ContactDataProvider), so a removal goes to that server; then the kit's contacts are loaded again.
 */
public class FriendService {

    public InvocationFuture<Void> deleteFriend(String account) {
        ClientApplication app = ClientApplication.getInstance();
        UserInfo me = app.getDataManager().getUserInfo(app);
        UserInfo friend = ContactDataProvider.friend(account);
        if (me == null || friend == null) {
            return InvocationFuture.failed(404);
        }
        final InvocationFuture<Void> future = InvocationFuture.pending();
        AddFriendRequest request = new AddFriendRequest(me.pupilId, friend.pupilId, friend.imUserType);
        request.setListener(new TaskListener() {
            @Override
            public void onResult(int event, ApiRequest result) {
                future.settle(event == 344, event);
                if (event == 344) {
                    ContactDataProvider.reload(null);
                }
            }
        });
        ThreadPoolManager.getInstance().execute(request);
        return future;
    }
}
