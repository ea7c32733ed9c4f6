// Stand-in for the chat SDK's EMClient (the SDK and its servers aren't to be had): the one client.
package com.hyphenate.chat;

public class EMClient {
    private static final EMClient INSTANCE = new EMClient();
    private final EMChatManager chatManager = new EMChatManager();

    public static EMClient getInstance() { return INSTANCE; }

    public EMChatManager chatManager() { return chatManager; }
}
