// Stand-in for the chat SDK's EMChatManager: the conversations the app has, by conversation id.
package com.hyphenate.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMChatManager {
    private final Map<String, EMConversation> conversations = new LinkedHashMap<>();

    public Map<String, EMConversation> getAllConversations() { return conversations; }

    public boolean deleteConversation(String conversationId, boolean deleteMessages) {
        return conversations.remove(conversationId) != null;
    }
}
