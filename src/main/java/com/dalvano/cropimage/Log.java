/*
 * Sends this package's error messages to the Android log under one fixed tag, with or without a
 * throwable.
 */
package com.dalvano.cropimage;

class Log {
  private static final String TAG = "portrait-crop";

  public static void e(String msg) {
    android.util.Log.e(TAG, msg);
  }
  public static void e(String msg, Throwable e) {
    android.util.Log.e(TAG, msg, e);
  }

}
