/*
 * Registration screen that collects a portrait, a nickname and a gender. A tap on the portrait
 * opens a context menu for the camera or the gallery. onActivityResult then pushes a
 * PortraitCropFragment, giving it the picked image and a new output file in app-private storage.
 * When the user navigates back, onCreateView runs again and shows that file if the crop wrote it.
 * mPortraitFile, mPhotoUri and mSelectedGender live on the fragment instance, so they survive that
 * view rebuild. basicInfoDone queues a UserInfoJob and shows a blocking dialog; the result comes
 * back over EventBus to onEventMainThread, which opens LauncherActivity on success.
 */
package com.dalvano.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.activity.LauncherActivity;
import com.dalvano.http.result.HttpResultRegister;
import com.dalvano.jobs.UserInfoJob;
import com.dalvano.pref.UserPref;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.DialogUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.io.File;

/**
 * 基本信息填写的界面
 */
public class BasicInfoFragment extends UmengAnalyticsFragment {
    private static final String TAG = "BasicInfoFragment";
    /**
     * Only a suffix: callers put the current millisecond time in front of it, so a time of
     * 1234567890123 gives "1234567890123.jpg".
     */
    private static final String PORTRAIT_IMAGE_NAME = ".jpg";
    /**
     * Request codes that let onActivityResult tell a gallery pick from a camera shot.
     */
    private static final int ACTIVITY_RESULT_SELECT_IMAGE = 1000;
    private static final int ACTIVITY_RESULT_TAKE_PHOTO = 2000;
    @Bind(R.id.iv_portrait)
    SimpleDraweeView mIvPortrait;
    @Bind(R.id.tv_nike_name)
    TextView mTvNikeName;
    @Bind(R.id.tv_gender_female)
    TextView mTvFemale;
    @Bind(R.id.tv_gender_male)
    TextView mTvMale;
    private static final int GENDER_MALE = 1;
    private static final int GENDER_FEMALE = 2;

    //头像文件
    private File mPortraitFile;
    //从照相机获取照片时，标记图片地址
    private Uri mPhotoUri;
    /**
     * Male by default; onCreateView reapplies whichever gender is stored here to the rebuilt
     * views.
     */
    private int mSelectedGender = GENDER_MALE;
    private ProgressDialog mWaitingDialog;
    /**
     * Created in onCreateView and used by basicInfoDone to post the 5-second timeout.
     */
    private Handler mHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_basic_info, container, false);
        ButterKnife.bind(this, root);
        // Registered once per view and unregistered in onDestroyView, so the pair repeats on every
        // trip to the crop screen and back.
        EventBus.getDefault().register(this);
        // Needed so that openContextMenu in selectPortrait has a menu to show for this view.
        registerForContextMenu(mIvPortrait);
        // When the user comes back from the crop screen, this shows the cropped file, but only if
        // the crop actually wrote it.
        if (mPortraitFile != null && mPortraitFile.exists()) {
            mIvPortrait.setImageURI(Uri.fromFile(mPortraitFile));
        }

        // Restores the gender highlight by calling the click handlers. These also log an analytics
        // event and hide the keyboard on every view rebuild.
        if (mSelectedGender == GENDER_MALE) {
            maleSelected();
        } else {
            femaleSelected();
        }
        //删除上次拍摄的图片
        clearTempImage(mPhotoUri);
        // Recreated while the camera was open: onActivityResult reads the photo location saved here.
        if (savedInstanceState != null) {
            mPhotoUri = savedInstanceState.getParcelable("photo_uri");
        }
        mHandler = new Handler();
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera activity can outlive this fragment. Without this, a recreated fragment would
        // not know where the photo was written.
        outState.putParcelable("photo_uri", mPhotoUri);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
        //离开该页面时删除保存的头像文件
        if (mPortraitFile != null) {
            mPortraitFile.delete();
        }
    }

    @OnClick(R.id.iv_portrait)
    public void selectPortrait() {
        // Shows the menu registered in onCreateView; the chosen item is handled in
        // onContextItemSelected.
        getActivity().openContextMenu(mIvPortrait);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.portrait_fragment_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Logged for every menu item, including ones that fall through to default.
        MobclickAgent.onEvent(getActivity(), "kRegPageUploadHead");
        switch (item.getItemId()) {
            case R.id.context_take_photo:
                //拍照
                if (isSdcardExisting()) {
                    //如果SD卡存在：保存到sd卡
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // A new timestamped file in the public Pictures directory. It is kept in the
                    // field because the camera branch of onActivityResult reads the location from
                    // here, not from the result Intent.
                    mPhotoUri = getExternalImageUri();
                    Log.d(TAG, mPhotoUri.toString());
                    // The camera receives whatever DialogUtils.getCameraOutputUri returns.
                    // mPhotoUri itself stays the plain file URI that cropping and clearTempImage
                    // use.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, DialogUtils.getCameraOutputUri(getActivity(), mPhotoUri));
                    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                    startActivityForResult(intent, ACTIVITY_RESULT_TAKE_PHOTO);
                } else {
                    //如果sd卡不存在，提示用户
                    Toast.makeText(getActivity(), "请插入sd卡后重试！", Toast.LENGTH_LONG).show();
                }
                // Returns true even without an SD card, so the item still counts as handled after
                // the toast.
                return true;
            case R.id.context_select_from_gallery:
                //从相册中获取图片
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");
                startActivityForResult(intent, ACTIVITY_RESULT_SELECT_IMAGE);
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed result does nothing, so any earlier portrait stays in place.
        if (resultCode == Activity.RESULT_OK) {
            // If requestCode matches neither code, this stays null and the crop fragment still
            // opens with a null source.
            Uri originPortrait = null;
            if (requestCode == ACTIVITY_RESULT_SELECT_IMAGE) {
                //拿到从相册中选取的图片地址
                originPortrait = data.getData();
            } else if (requestCode == ACTIVITY_RESULT_TAKE_PHOTO) {
                //拿到从照相机中拿到的图片地址
                originPortrait = mPhotoUri;
            }
            //跳转到头像裁剪界面
            Log.d(TAG, originPortrait != null ? originPortrait.toString() : "");
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            PortraitCropFragment fragment = new PortraitCropFragment();
            // A fresh output file for every pick. The crop fragment writes to it, and
            // basicInfoDone checks that it exists.
            mPortraitFile = getPortraitImageFile();
            fragment.sourceUri = originPortrait;
            fragment.outputFile = mPortraitFile;
            // Replacing with addToBackStack makes back navigation return here, which rebuilds this
            // view through onCreateView.
            ft.replace(R.id.layout_fragment, fragment);
            ft.addToBackStack(null);
            ft.commit();
        }
    }

    /**
     * 点击填写昵称的输入框
     */
    @OnClick(R.id.tv_nike_name)
    public void nikeNameClicked() {
        MobclickAgent.onEvent(getActivity(), "kRegPageNickEnter");
    }

    /**
     * 选中“男”
     */
    @OnClick(R.id.tv_gender_male)
    public void maleSelected() {
        MobclickAgent.onEvent(getActivity(), "kRegPageMaleBtn");
        // Highlights the chosen option and greys out the other; femaleSelected mirrors this.
        mTvMale.setBackgroundResource(R.color.foreground_color_main);
        mTvMale.setTextColor(getResources().getColor(R.color.activity_body_bg));
        mTvFemale.setBackgroundResource(R.color.bg_white);
        mTvFemale.setTextColor(getResources().getColor(android.R.color.tertiary_text_light));
        mSelectedGender = GENDER_MALE;
        // Hides a keyboard that may still be open from the nickname field.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTvMale.getWindowToken(), 0);
    }

    /**
     * 选中"女"
     */
    @OnClick(R.id.tv_gender_female)
    public void femaleSelected() {
        MobclickAgent.onEvent(getActivity(), "kRegPageFemaleBtn");
        mTvFemale.setBackgroundResource(R.color.foreground_color_main);
        mTvFemale.setTextColor(getResources().getColor(R.color.activity_body_bg));
        mTvMale.setBackgroundResource(R.color.bg_white);
        mTvMale.setTextColor(getResources().getColor(android.R.color.tertiary_text_light));
        mSelectedGender = GENDER_FEMALE;
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mTvFemale.getWindowToken(), 0);
    }

    /**
     * 完成基本信息填写，开始注册
     */
    @OnClick(R.id.btn_commit_basic_info)
    public void basicInfoDone() {
        // The field is set when a picture is picked; the file exists only once it was cropped.
        if (mPortraitFile == null || !mPortraitFile.exists()) {
            //没有设定头像
            Toast.makeText(getActivity(), "请设置一个头像!", Toast.LENGTH_SHORT).show();
        } else {
            MobclickAgent.onEvent(getActivity(), "kRegPageFinishBtn");
            //修改用户信息
            int uid = UserPref.getUserPref().getUserInfoInt("user_id");
            // The job runs in the application's job manager, and its outcome arrives later as an
            // HttpResultRegister.
            OliveApplication.getInstance().getJobManager()
                    .addJob(new UserInfoJob(uid, mTvNikeName.getText().toString(), mSelectedGender, mPortraitFile));
            // Created on the first tap and then reused, so repeated taps show the same dialog.
            if (mWaitingDialog == null) {
                mWaitingDialog = new ProgressDialog(getActivity());
            }
            mWaitingDialog.setIndeterminate(true);
            mWaitingDialog.setCancelable(false);
            mWaitingDialog.setMessage("注册中...");
            mWaitingDialog.show();
            //延时5秒，注册失败并释放注册进度等待框
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mWaitingDialog.setMessage("注册失败！");
                    mWaitingDialog.setCancelable(true);
                }
            }, 5000);
        }
    }

    /**
     * EventBus calls this on the main thread for each HttpResultRegister posted while this view is
     * registered. Both job types behave the same: a result code of 0 opens LauncherActivity and
     * finishes this activity.
     */
    public void onEventMainThread(HttpResultRegister event) {
        // The dialog is dismissed first, for every event, including failures and unknown types.
        mWaitingDialog.dismiss();
        switch (event.getType()) {
            case UserInfoJob.TYPE_POST_BASIC_INFO:
                //注册成功，跳转到应用打开页面
                if (event.getResultCode() == 0) {
                    Intent intent = new Intent(getActivity(), LauncherActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                break;
            case UserInfoJob.TYPE_UPDATE_PORTRAIT:
                if (event.getResultCode() == 0) {
                    Intent intent = new Intent(getActivity(), LauncherActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
                break;
        }
        // Any non-zero code shows the server message, whatever the event type.
        if (event.getResultCode() != 0) {
            Toast.makeText(getActivity(), event.getResultMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 判断sd卡是否存在
     *
     * @return true代表sd卡存在
     */
    private boolean isSdcardExisting() {
        String state = Environment.getExternalStorageState();
        // Only a fully mounted card counts; a read-only mount returns false.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }
        return false;
    }

    /**
     * 获取外部存储的图片文件
     *
     * @return 外部存储的图片文件地址
     */
    private Uri getExternalImageUri() {
        String name = System.currentTimeMillis() + PORTRAIT_IMAGE_NAME;
        return Uri.fromFile(new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                , name));
    }

    /**
     * @return 获取头像文件地址，该文件存放在APP私有内部存储中
     */
    public File getPortraitImageFile() {
        // Unlike camera photos, which go to public Pictures, the cropped portrait lives in the
        // app-private files directory.
        return new File(getActivity().getFilesDir(), System.currentTimeMillis() + PORTRAIT_IMAGE_NAME);
    }

    /**
     * 删除临时拍摄的图片
     *
     * @param imageFileUri 临时图片的地址
     */
    private void clearTempImage(Uri imageFileUri) {
        if (imageFileUri != null) {
            // mPhotoUri is built with Uri.fromFile, so its path is the file path on disk.
            File image = new File(imageFileUri.getPath());
            if (image.exists()) {
                image.delete();
            }
        }
    }
}
