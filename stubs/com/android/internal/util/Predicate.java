/*
 * Stands in for the platform's hidden com.android.internal.util.Predicate, which Fresco 0.8.1 uses
 * and which Android 15 (the Robolectric android-all this app runs on) no longer ships.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
