// Stand-in for the chat UI kit's EaseSmileUtils (the kit and its chat SDK aren't to be had).
// Text with its emoticons; the stand-in has no emoticon set, so the text stays as written.
package com.hyphenate.easeui.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;

public class EaseSmileUtils {
    public static Spannable getSmiledText(Context context, CharSequence text) {
        return new SpannableString(text);
    }
}
