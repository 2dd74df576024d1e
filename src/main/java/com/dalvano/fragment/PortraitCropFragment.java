package com.dalvano.fragment;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.cropimage.CropImageView;
import com.dalvano.cropimage.CropUtil;
import com.dalvano.umeng.UmengAnalyticsFragment;

import java.io.File;

/**
 * 头像裁剪界面: shows the picked picture with its centered square marked. "确定" writes that square
 * as JPEG to outputFile and returns to the screen below on the back stack, which reads the file.
 */
public class PortraitCropFragment extends UmengAnalyticsFragment implements View.OnClickListener {
    /**
     * The picture is decoded no larger than this, and the portrait written no larger than
     * OUTPUT_SIZE square.
     */
    private static final int DECODE_MAX_SIZE = 1024;
    private static final int OUTPUT_SIZE = 480;
    private static final int JPEG_QUALITY = 90;

    /**
     * Both must be set before the fragment is shown; the caller sets them directly or through the
     * setters.
     */
    public Uri sourceUri;
    public File outputFile;

    private CropImageView mCropImageView;
    private Bitmap mBitmap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // In SubContentActivity the title bar still carries the previous screen's button.
        if (getActivity() instanceof SubContentActivity) {
            SubContentActivity activity = (SubContentActivity) getActivity();
            activity.setPageName(getString(R.string.portrait_crop_title));
            activity.clearNavigationStatus();
        }
        View layout = inflater.inflate(R.layout.fragment_portrait_crop, container, false);
        mCropImageView = (CropImageView) layout.findViewById(R.id.iv_crop_image);
        layout.findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
        layout.findViewById(R.id.btn_crop_done).setOnClickListener(this);

        if (mBitmap == null) {
            mBitmap = CropUtil.decodeBitmap(getActivity(), sourceUri, DECODE_MAX_SIZE);
        }
        if (mBitmap != null) {
            mCropImageView.setImageBitmap(mBitmap);
        } else {
            Toast.makeText(getActivity(), "图片读取失败！", Toast.LENGTH_SHORT).show();
        }
        return layout;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop_done:
                if (mBitmap != null) {
                    Bitmap portrait = CropUtil.cropCenterSquare(mBitmap, OUTPUT_SIZE);
                    if (!CropUtil.saveJpeg(portrait, outputFile, JPEG_QUALITY)) {
                        Toast.makeText(getActivity(), "头像保存失败！", Toast.LENGTH_SHORT).show();
                    }
                }
                getFragmentManager().popBackStack();
                break;
            case R.id.btn_crop_cancel:
                getFragmentManager().popBackStack();
                break;
        }
    }

    public void setSourceUri(Uri sourceUri) {
        this.sourceUri = sourceUri;
    }

    public void setOutputFile(File outputFile) {
        this.outputFile = outputFile;
    }
}
