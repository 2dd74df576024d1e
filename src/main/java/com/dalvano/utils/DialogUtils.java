/*
 * Builds an indeterminate progress dialog and a chooser for a portrait image, from the gallery or
 * the camera. showPortritSelectDialog fixes a timestamped file URI in the public Pictures folder
 * before the dialog opens, and returns it. The camera branch hands that same file to the camera
 * app through FileProvider. The caller keeps the returned URI to read the photo when
 * onActivityResult sees ACTIVITY_RESULT_TAKE_PHOTO. Gallery picks arrive under
 * ACTIVITY_RESULT_SELECT_IMAGE, with the chosen content in the result intent.
 */
package com.dalvano.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;

/**
 * 对话框工具类
 */
public class DialogUtils {
    /**
     * Suffix appended to a millisecond timestamp, so file names look like 12345.jpg.
     */
    public static final String PORTRAIT_IMAGE_NAME = ".jpg";
    /**
     * Request codes 10001 and 10002, which let onActivityResult tell a camera result from a
     * gallery result.
     */
    public static final int ACTIVITY_RESULT_TAKE_PHOTO = 0x2711;
    public static final int ACTIVITY_RESULT_SELECT_IMAGE = 0x2712;

    /**
     * 获取进度框
     */
    public static ProgressDialog getProgressDialog(Context context, String msg, boolean cancelable) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setMessage(msg);
        pd.setCancelable(cancelable);
        // Indeterminate mode shows a spinner with no progress value; the dialog is returned
        // unshown.
        pd.setIndeterminate(true);
        return pd;
    }


    public static Uri showPortritSelectDialog(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Computed once per dialog, so the returned URI and the camera target name the same file;
        // the file is not created here.
        final Uri photoUri = getExternalImageUri();
        builder.setItems(new String[]{"从相册选择", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Item 0 is the gallery entry; any other index opens the camera.
                if (which == 0) {
                    Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                    galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                    galleryIntent.setType("image/*");
                    activity.startActivityForResult(galleryIntent, DialogUtils.ACTIVITY_RESULT_SELECT_IMAGE);
                } else {
                    // camera
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraOutputUri(activity, photoUri));
                    cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    activity.startActivityForResult(cameraIntent, DialogUtils.ACTIVITY_RESULT_TAKE_PHOTO);
                }
            }
        });
        builder.setCancelable(true);
        builder.create().show();
        return photoUri;
    }

    /**
     * The camera gets the photo file through the app's FileProvider: a file URI handed to another
     * app throws FileUriExposedException from Android 7 on. Callers keep the file URI to read it.
     */
    public static Uri getCameraOutputUri(Context context, Uri fileUri) {
        // The authority must match a FileProvider declared for the app, or getUriForFile throws.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(fileUri.getPath()));
    }

    private static Uri getExternalImageUri() {
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                System.currentTimeMillis() + PORTRAIT_IMAGE_NAME);
        return Uri.fromFile(target);
    }

    public static File getPortraitImageFile(Activity activity) {
        // App-private internal storage, separate from the public Pictures target used for the
        // camera.
        return new File(activity.getFilesDir(), System.currentTimeMillis() + PORTRAIT_IMAGE_NAME);
    }
}
