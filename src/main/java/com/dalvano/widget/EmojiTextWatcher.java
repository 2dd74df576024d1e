/*
 * Replaces emoji code points in a Spannable with ImageSpans sized to the text. As a TextWatcher,
 * it records the changed range in onTextChanged and converts only that range in afterTextChanged.
 * When the text size has changed, the whole text is redone instead, so the spans match the new
 * size. Drawables come from a static map of code point to resource id, built once from the
 * parallel arrays emoji_code and emoji_res.
 */
package com.dalvano.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.SparseArray;
import android.widget.TextView;

import com.dalvano.R;

public class EmojiTextWatcher implements TextWatcher {
    private TextView parent;
    private int start, end;
    private int textSize;
    /**
     * Shared by all instances and filled lazily by getEmojiDrawable.
     */
    private static SparseArray<Integer> emojiResource = new SparseArray<>();

    public EmojiTextWatcher(TextView textView) {
        parent = textView;
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        this.start = start;
        // For example, two characters inserted at index 5 give the range 5 to 7.
        end = start + count;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        int size = (int) parent.getTextSize();
        // textSize starts at 0, so the first change converts the full text.
        if (this.textSize != size) {
            start = 0;
            end = editable.length();
            this.textSize = size;
        }
        covertEmojiCode(parent.getContext(), editable, start, end, textSize);
    }

    public static Drawable getEmojiDrawable(Context context, int code) {
        if (emojiResource.size() == 0) {
            int[] codes = context.getResources().getIntArray(R.array.emoji_code);
            TypedArray emojis = context.getResources().obtainTypedArray(R.array.emoji_res);
            for (int i = 0; i < codes.length; i++) {
                int id = emojis.getResourceId(i, 0);
                // Entries whose resource id is 0 are left out, so those codes get no image.
                if (id != 0) {
                    emojiResource.append(codes[i], id);
                }
            }
            emojis.recycle();
        }
        Integer id = emojiResource.get(code);
        return id == null ? null : context.getResources().getDrawable(id);
    }

    public static void covertEmojiCode(Context context, Spannable editable, int start, int end, int textSize) {
        // Steps by code point, so a character above 0xFFFF is read from its surrogate pair and
        // spanned as two chars.
        for (int i = start, codePoint; i < end; i += Character.charCount(codePoint)) {
            codePoint = Character.codePointAt(editable, i);
            Drawable drawable = getEmojiDrawable(context, codePoint);
            if (drawable != null) {
                int padding = 5;
                // Padding of 5 on each side: a text size of 40 gives bounds of 50 by 50.
                drawable.setBounds(0, 0, textSize + padding * 2, textSize + padding * 2);
                ImageSpan imageSpan = new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM);
                // Setting a span doesn't change the text, so it does not fire the watcher again.
                // Exclusive-exclusive keeps text typed at either edge out of the span.
                editable.setSpan(imageSpan, i, i + Character.charCount(codePoint),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
