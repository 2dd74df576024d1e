package com.dalvano;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.activeandroid.ActiveAndroid;
import com.dalvano.activity.RegisterActivity;
import com.dalvano.cropimage.CropUtil;
import com.dalvano.pref.SettingsPref;
import com.dalvano.pref.UserPref;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.path.android.jobqueue.JobManager;
import com.path.android.jobqueue.config.Configuration;

import dagger.ObjectGraph;

import io.rong.imkit.RongIM;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The application: creates the dependency graph, the job queue, the image pipeline, the database,
 * the preferences, the IM client and the data manager before any screen starts.
 */
public class OliveApplication extends Application {
    private static final String TAG = "OliveApplication";

    /**
     * Pictures are scaled down so their longer side is at most this many pixels before upload.
     */
    private static final int MAX_IMAGE_SIZE = 1280;
    private static final int JPEG_QUALITY = 80;

    private static OliveApplication sInstance;

    private ObjectGraph mObjectGraph;
    private JobManager mJobManager;
    private final AtomicInteger mTempImageIndex = new AtomicInteger();

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;

        mObjectGraph = ObjectGraph.create(new OliveModule(this));
        inject(this);

        // Preferences first: the jobs and the data manager read the stored uid.
        UserPref.init(this);
        SettingsPref.init(this);

        ActiveAndroid.initialize(this);
        Fresco.initialize(this);
        RongIM.init(this);

        // The jobs inject their services themselves in onRun.
        mJobManager = new JobManager(this, new Configuration.Builder(this).build());

        // Registers the data manager's EventBus handlers and its toast Handler on the main thread.
        DataUpdateManager.getInstance(this);
    }

    public static OliveApplication getInstance() {
        return sInstance;
    }

    public void inject(Object object) {
        mObjectGraph.inject(object);
    }

    public JobManager getJobManager() {
        return mJobManager;
    }

    /**
     * Returns the signed-in uid. With nobody signed in it opens the register screen and returns -1.
     */
    public int checkUid(Context context) {
        int uid = UserPref.getUserPref().getUid();
        if (uid == -1) {
            Intent intent = new Intent(context, RegisterActivity.class);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return uid;
    }

    /**
     * Forgets the signed-in user: uid, IM token, the user's stored info and settings.
     */
    public void logout() {
        UserPref.getUserPref().clear();
        SettingsPref.getSettingsPref().clear();
    }

    /**
     * Directory for camera captures and upload copies, on external storage when there is one.
     */
    public File getImageTempDirExternal() {
        File base = getExternalCacheDir();
        if (base == null) {
            base = getCacheDir();
        }
        File dir = new File(base, "images");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * Writes a scaled-down JPEG copy of the picture into the temp dir and returns it. Runs on the
     * job's worker thread.
     */
    public File compressImageToLocal(Uri image) {
        File output = new File(getImageTempDirExternal(),
                "upload_" + System.currentTimeMillis() + "_" + mTempImageIndex.getAndIncrement() + ".jpg");
        Bitmap bitmap = CropUtil.decodeBitmap(this, image, MAX_IMAGE_SIZE);
        try {
            if (bitmap == null) {
                // Not decodable here: the original bytes go up unchanged.
                copy(image, output);
                return output;
            }
            OutputStream out = new FileOutputStream(output);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            } finally {
                out.close();
            }
            bitmap.recycle();
        } catch (IOException e) {
            Log.e(TAG, "compress image failed: " + image, e);
            throw new IllegalStateException("cannot read image " + image, e);
        }
        return output;
    }

    private void copy(Uri source, File output) throws IOException {
        InputStream in = getContentResolver().openInputStream(source);
        OutputStream out = new FileOutputStream(output);
        try {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
