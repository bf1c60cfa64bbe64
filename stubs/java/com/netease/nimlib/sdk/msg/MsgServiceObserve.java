package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for the NetEase IM SDK (basesdk): message and recent-contact events. */
public class MsgServiceObserve {

    final List<Observer<List<RecentContact>>> recentContact = new CopyOnWriteArrayList<>();
    final List<Observer<IMMessage>> msgStatus = new CopyOnWriteArrayList<>();
    final List<Observer<RecentContact>> recentContactDeleted = new CopyOnWriteArrayList<>();

    public void observeRecentContact(Observer<List<RecentContact>> observer, boolean register) {
        update(recentContact, observer, register);
    }

    public void observeMsgStatus(Observer<IMMessage> observer, boolean register) {
        update(msgStatus, observer, register);
    }

    public void observeRecentContactDeleted(Observer<RecentContact> observer, boolean register) {
        update(recentContactDeleted, observer, register);
    }

    private static <T> void update(List<Observer<T>> list, Observer<T> observer, boolean register) {
        list.remove(observer);
        if (register) {
            list.add(observer);
        }
    }

    /**
     * The SDK's MsgServiceObserve is an interface; here fire calls each registered observer
     * directly on the calling thread, in registration order.
     */
    static <T> void fire(List<Observer<T>> list, T event) {
        for (Observer<T> observer : list) {
            observer.onEvent(event);
        }
    }
}
