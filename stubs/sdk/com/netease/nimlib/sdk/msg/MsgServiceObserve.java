/*
 * Stand-in for the NetEase NIM SDK (an IM cloud that cannot be had here): only what the app calls.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.ArrayList;
import java.util.List;

/** Observers of messages: each registered observer gets every message sent through MsgService. */
public class MsgServiceObserve {

    private final List<Observer<IMMessage>> observers = new ArrayList<Observer<IMMessage>>();

    public synchronized void observeMessage(Observer<IMMessage> observer, boolean register) {
        observers.remove(observer);
        if (register) {
            observers.add(observer);
        }
    }

    void notifyMessage(IMMessage message) {
        List<Observer<IMMessage>> current;
        synchronized (this) {
            current = new ArrayList<Observer<IMMessage>>(observers);
        }
        for (Observer<IMMessage> observer : current) {
            observer.onEvent(message);
        }
    }
}
