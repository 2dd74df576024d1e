/*
 * A TextView that draws emoji code points as images through EmojiTextWatcher. Only the three- and
 * four-argument constructors attach the watcher, which converts later edits. setText(String)
 * converts the whole string itself at the current text size.
 */
package com.dalvano.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {
    private TextWatcher emojiWatcher;

    public EmojiTextView(Context context) {
        super(context);
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addEmojiWatcher();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        addEmojiWatcher();
    }

    private void addEmojiWatcher() {
        // Guarded so the watcher is added at most once.
        if (emojiWatcher == null) {
            emojiWatcher = new EmojiTextWatcher(this);
            addTextChangedListener(emojiWatcher);
        }
    }

    /**
     * An overload, not an override: only calls with a String argument come here, and the spans are
     * set before super.setText displays the text.
     */
    public void setText(String text) {
        SpannableString spannableString = new SpannableString(text);
        EmojiTextWatcher.covertEmojiCode(getContext(), spannableString, 0, text.length(), (int) getTextSize());
        super.setText(spannableString);
    }
}
