/*
 * Caches emoji drawables by code point, loading each from the asset emojis/<lowercase hex>.png on
 * first request; for example, 0x263a is read from emojis/263a.png. A missing asset yields null and
 * is not cached, so it is retried on every call. Hits return one shared Drawable instance.
 */
package com.dalvano.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.io.IOException;
import java.io.InputStream;

public class EmojiFactory {

    private static SparseArray<Drawable> sEmojis = new SparseArray<>();

    public static Drawable getEmoji(Context context, int codePoint) {
        Drawable emoji = sEmojis.get(codePoint);
        if (emoji == null) {
            try {
                InputStream in = context.getAssets().open("emojis/" + Integer.toHexString(codePoint) + ".png");
                emoji = Drawable.createFromStream(in, "");
                in.close();
                sEmojis.put(codePoint, emoji);
            } catch (IOException e) {
                // ignore
            }
        }
        return emoji;
    }

}
