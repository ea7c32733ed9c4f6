// Stand-in for the chat SDK's EMConversation: the messages the app has with one peer.
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String conversationId;
    /**
     * Nothing here fills this list, so the counts stay 0 and getLastMessage gives null, unlike the
     * SDK's conversation with its stored messages.
     */
    private final List<EMMessage> messages = new ArrayList<>();

    public EMConversation(String conversationId) {
        this.conversationId = conversationId;
    }

    public String conversationId() { return conversationId; }

    public int getAllMsgCount() { return messages.size(); }

    public int getUnreadMsgCount() {
        int n = 0;
        for (EMMessage m : messages) if (m.isUnread()) n++;
        return n;
    }

    public EMMessage getLastMessage() { return messages.isEmpty() ? null : messages.get(messages.size() - 1); }
}
