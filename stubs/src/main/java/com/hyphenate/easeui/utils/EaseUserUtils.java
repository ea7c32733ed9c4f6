// Stand-in for the chat UI kit's EaseUserUtils (the kit and its chat SDK aren't to be had).
// The app gives the kit no user profiles, so a peer shows under its user name with the default avatar.
package com.hyphenate.easeui.utils;

import android.widget.ImageView;
import android.widget.TextView;

public class EaseUserUtils {
    public static void setUserInfo(String username, TextView nameView, ImageView avatarView) {
        if (nameView != null) nameView.setText(username);
    }
}
