package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.ResponseCode;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the NetEase IM SDK (basesdk): the message store of every account in this
 * process. Each account sees its own sessions: a deleted recent contact stays hidden until a newer
 * message, cleared history is gone for that account only, and incoming messages are unread until
 * the session is read.
 */
public class MsgService {

    private final List<IMMessage> messages = new ArrayList<>();
    /** account/contact to the time before which the recent contact is hidden, or the history cleared. */
    private final Map<String, Long> deletedBefore = new HashMap<>();
    private final Map<String, Long> clearedBefore = new HashMap<>();
    /** account/uuid of each received message that its account has read. */
    private final Set<String> read = new HashSet<>();

    public InvocationFuture<List<RecentContact>> queryRecentContacts() {
        return new InvocationFuture<List<RecentContact>>() {
            @Override
            public void setCallback(final RequestCallback<List<RecentContact>> callback) {
                NIMClient.post(new Runnable() {
                    @Override
                    public void run() {
                        if (NIMClient.getAccount().isEmpty()) {
                            callback.onFailed(ResponseCode.RES_EUNAUTHORIZED);
                        } else {
                            callback.onSuccess(recentContacts(NIMClient.getAccount()));
                        }
                    }
                });
            }
        };
    }

    public synchronized void deleteRecentContact(RecentContact contact) {
        deletedBefore.put(NIMClient.getAccount() + "/" + contact.getContactId(), System.currentTimeMillis());
        MsgServiceObserve.fire(NIMClient.getService(MsgServiceObserve.class).recentContactDeleted, contact);
    }

    public synchronized void clearChattingHistory(String account, SessionTypeEnum sessionType) {
        clearedBefore.put(NIMClient.getAccount() + "/" + account, System.currentTimeMillis());
    }

    /** Sends a text from the signed-in account; the sender's recent contacts follow. */
    public void sendMessage(String toAccount, String text) {
        IMMessage message = new IMMessage(NIMClient.getAccount(), toAccount, SessionTypeEnum.P2P, text);
        synchronized (this) {
            messages.add(message);
        }
        MsgServiceObserve observe = NIMClient.getService(MsgServiceObserve.class);
        MsgServiceObserve.fire(observe.recentContact, Collections.singletonList(recentContact(NIMClient.getAccount(), toAccount)));
        message.setStatus(MsgStatusEnum.success);
        MsgServiceObserve.fire(observe.msgStatus, message);
    }

    /** The session's history as the signed-in account sees it; the messages it received there become read. */
    public synchronized List<IMMessage> readSession(String contact) {
        List<IMMessage> session = new ArrayList<>();
        for (IMMessage m : messages) {
            if (visible(NIMClient.getAccount(), contact, m, clearedBefore)) {
                session.add(m);
                if (contact.equals(m.getFromAccount())) {
                    read.add(NIMClient.getAccount() + "/" + m.getUuid());
                }
            }
        }
        return session;
    }

    private synchronized List<RecentContact> recentContacts(String account) {
        Map<String, RecentContact> byContact = new HashMap<>();
        for (IMMessage m : messages) {
            String contact = account.equals(m.getFromAccount()) ? m.getToAccount() : m.getFromAccount();
            if (visible(account, contact, m, deletedBefore) && !byContact.containsKey(contact)) {
                RecentContact recent = recentContact(account, contact);
                if (recent != null) {
                    byContact.put(contact, recent);
                }
            }
        }
        return new ArrayList<>(byContact.values());
    }

    private synchronized RecentContact recentContact(String account, String contact) {
        IMMessage latest = null;
        int unread = 0;
        for (IMMessage m : messages) {
            if (visible(account, contact, m, clearedBefore) && visible(account, contact, m, deletedBefore)) {
                latest = m;
                if (contact.equals(m.getFromAccount()) && !read.contains(account + "/" + m.getUuid())) {
                    unread++;
                }
            }
        }
        return latest == null ? null : new RecentContact(contact, SessionTypeEnum.P2P, latest, unread);
    }

    private static boolean visible(String account, String contact, IMMessage m, Map<String, Long> hiddenBefore) {
        boolean inSession = (account.equals(m.getFromAccount()) && contact.equals(m.getToAccount()))
                || (contact.equals(m.getFromAccount()) && account.equals(m.getToAccount()));
        Long before = hiddenBefore.get(account + "/" + contact);
        return inSession && (before == null || m.getTime() > before);
    }
}
