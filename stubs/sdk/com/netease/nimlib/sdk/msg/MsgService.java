/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Sending and reading messages. Sent messages are kept in memory for this run of the app and
 * handed to the observers registered with MsgServiceObserve; none goes anywhere else.
 */
public class MsgService {

    private final List<IMMessage> messages = new ArrayList<IMMessage>();

    /** resend: the message was sent before and is not kept a second time. */
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        synchronized (messages) {
            if (!resend || !messages.contains(message)) {
                messages.add(message);
            }
        }
        NIMClient.getService(MsgServiceObserve.class).notifyMessage(message);
        return InvocationFuture.succeeded(null);
    }

    /** The messages of the conversation with this account, oldest first. */
    public List<IMMessage> queryMessages(String account) {
        List<IMMessage> result = new ArrayList<IMMessage>();
        synchronized (messages) {
            for (IMMessage message : messages) {
                if (message.getSessionId() != null && message.getSessionId().equals(account)) {
                    result.add(message);
                }
            }
        }
        return result;
    }
}
