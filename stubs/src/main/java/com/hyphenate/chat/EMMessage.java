// Stand-in for the chat SDK's EMMessage (the SDK and its servers aren't to be had): a text message and its time.
package com.hyphenate.chat;

public class EMMessage {
    private final String text;
    private final long msgTime;
    private final boolean unread;

    public EMMessage(String text, long msgTime, boolean unread) {
        this.text = text;
        this.msgTime = msgTime;
        this.unread = unread;
    }

    public String getText() { return text; }

    public long getMsgTime() { return msgTime; }

    public boolean isUnread() { return unread; }
}
