/*
 * Collects a new post for one category: a title, body text and up to MAX_IMAGES pictures, taken
 * from the gallery or the camera. The add button and each thumbnail share one context menu, which
 * either adds a picture or removes the tapped one, and showImages rebuilds the strip from mImages
 * after every change. Publishing hands a copy of the picture list to DataUpdateManager and shows a
 * blocking dialog. The answer comes back over EventBus as HttpPublishResult and is used only while
 * mIsPublishing is true; a 15 s timer makes the dialog cancellable, and cancelling it clears that
 * flag.
 */
package com.dalvano.fragment.post;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dalvano.DataUpdateManager;
import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.http.result.HttpPublishResult;
import com.dalvano.model.PostCategory;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.DialogUtils;
import com.dalvano.utils.FrescoUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * 发帖界面: title, text and pictures for one category, published through PostsJob. On success the
 * activity returns RESULT_CODE_POST_CREATED to PostFragment, which reloads the category.
 */
public class PostCreateFragment extends UmengAnalyticsFragment implements View.OnClickListener {
    /**
     * Result code passed to setResult when the post is published, before the activity finishes.
     */
    private static final int RESULT_CODE_POST_CREATED = 3000;

    /**
     * Request codes for startActivityForResult; onActivityResult uses them to tell a gallery pick
     * from a camera capture.
     */
    private static final int ACTIVITY_RESULT_SELECT_IMAGE = 1000;
    private static final int ACTIVITY_RESULT_TAKE_PHOTO = 2000;
    /**
     * Upper bound on attached pictures; the add button hides at this count and onActivityResult
     * drops any picture beyond it.
     */
    private static final int MAX_IMAGES = 9;

    private PostCategory mPostCategory;

    private EditText mEtTitle;
    private EditText mEtContent;
    private LinearLayout mLayoutImages;
    private View mBtnAddImage;

    /**
     * Picked pictures in order; they outlive the view.
     */
    private List<Uri> mImages = new LinkedList<>();
    /**
     * Each camera request overwrites this, so only the most recent capture's file can be added
     * when a camera result arrives.
     */
    private Uri mLastPhotoRequestUri;
    /**
     * The picture whose context menu is open, null for the add button's menu.
     */
    private Uri mImageSelected;

    /**
     * Created in onCreateView on the main thread, so the timeout runnable it posts also runs on
     * the main thread.
     */
    private Handler mHandler;
    private ProgressDialog mWaitingDialog;
    /**
     * True from sending until the publish result arrives, so other publish results are ignored.
     */
    private boolean mIsPublishing;

    /**
     * After 15 s without an answer the waiting dialog can be dismissed.
     */
    private Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            // Guarded because the runnable may run before publish has ever created the dialog.
            if (mWaitingDialog != null) {
                mWaitingDialog.setMessage("发布超时，请稍后再试！");
                // Once cancellable the user can back out; the cancel listener set in publish then
                // clears mIsPublishing.
                mWaitingDialog.setCancelable(true);
            }
        }
    };

    /**
     * Must be set before the view is built: with null the title shows no category name and publish
     * refuses to send.
     */
    public void setPostCategory(PostCategory category) {
        this.mPostCategory = category;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SubContentActivity activity = (SubContentActivity) getActivity();
        activity.setPageName(mPostCategory == null ? getString(R.string.post_create_title)
                : getString(R.string.post_create_title) + " · " + mPostCategory.getCategoryName());
        // The title bar's next button is the only way publish is called.
        activity.setupNavigationNext(getString(R.string.post_create_publish), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });

        View layout = inflater.inflate(R.layout.fragment_post_create, container, false);
        mEtTitle = (EditText) layout.findViewById(R.id.et_post_title);
        mEtContent = (EditText) layout.findViewById(R.id.et_post_content);
        mLayoutImages = (LinearLayout) layout.findViewById(R.id.layout_post_images);
        mBtnAddImage = layout.findViewById(R.id.iv_add_image);
        mBtnAddImage.setOnClickListener(this);
        // Needed so openContextMenu in onClick can show the menu for the add button; a long press
        // opens the same menu.
        registerForContextMenu(mBtnAddImage);

        mHandler = new Handler();
        // Registered again on every view creation and unregistered in onDestroyView, so the two
        // stay paired.
        EventBus.getDefault().register(this);
        // mImages outlives the view, so a rebuilt view shows the pictures already picked.
        showImages();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Stops the timeout from touching a dialog after the view is gone.
        mHandler.removeCallbacks(mTimeout);
        if (mWaitingDialog != null) {
            mWaitingDialog.dismiss();
        }
    }

    /**
     * Rebuilds the thumbnails before the add button, which hides once MAX_IMAGES are picked.
     */
    private void showImages() {
        // This also detaches the add button, which is added back last so it always ends the row.
        mLayoutImages.removeAllViews();
        int size = getResources().getDimensionPixelSize(R.dimen.product_portrait_size_big);
        for (Uri image : mImages) {
            SimpleDraweeView drawee = new SimpleDraweeView(getActivity());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
            // The right margin is 8 raw pixels, not density-independent pixels.
            lp.setMargins(0, 0, 8, 0);
            drawee.setLayoutParams(lp);
            FrescoUtils.setResizeController(drawee, image, size, size);
            // The Uri tag is how onClick and onCreateContextMenu tell a thumbnail apart from the
            // add button, which has no tag.
            drawee.setTag(image);
            drawee.setOnClickListener(this);
            registerForContextMenu(drawee);
            mLayoutImages.addView(drawee);
        }
        mLayoutImages.addView(mBtnAddImage);
        // Example: with 8 pictures the button shows; with 9 it is GONE.
        mBtnAddImage.setVisibility(mImages.size() < MAX_IMAGES ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        hideSoftInput();
        if (v == mBtnAddImage) {
            // A tap on the add button opens the same menu a long press would.
            getActivity().openContextMenu(v);
        } else if (v.getTag() instanceof Uri) {
            ((SubContentActivity) getActivity()).showImage((Uri) v.getTag());
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // For the add button the inflated menu is left as it is; for a thumbnail the next lines
        // reduce it to one removal item.
        getActivity().getMenuInflater().inflate(R.menu.portrait_fragment_context, menu);
        // A thumbnail offers only its removal; the add button offers camera and gallery.
        if (v.getTag() instanceof Uri) {
            mImageSelected = (Uri) v.getTag();
            menu.findItem(R.id.context_take_photo).setVisible(false);
            menu.findItem(R.id.context_select_from_gallery).setVisible(false);
            menu.findItem(R.id.context_undo).setVisible(true);
            menu.findItem(R.id.context_undo).setTitle("删除该图片");
        } else {
            // Clearing the selection makes a stray undo from the add button's menu do nothing.
            mImageSelected = null;
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.context_select_from_gallery: {
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(galleryIntent, ACTIVITY_RESULT_SELECT_IMAGE);
                return true;
            }
            case R.id.context_take_photo: {
                // Kept in a field because the camera writes to EXTRA_OUTPUT and returns no Uri.
                mLastPhotoRequestUri = Uri.fromFile(new File(OliveApplication.getInstance().getImageTempDirExternal(),
                        "gege" + System.currentTimeMillis() + ".jpg"));
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera receives the Uri returned by DialogUtils.getCameraOutputUri, while
                // the plain file Uri in the field is what gets added to mImages.
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, DialogUtils.getCameraOutputUri(getActivity(), mLastPhotoRequestUri));
                cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(cameraIntent, ACTIVITY_RESULT_TAKE_PHOTO);
                return true;
            }
            case R.id.context_undo:
                if (mImageSelected != null) {
                    // LinkedList.remove drops only the first equal Uri, so a picture picked twice
                    // loses one copy per removal.
                    mImages.remove(mImageSelected);
                    mImageSelected = null;
                    showImages();
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and captures change nothing.
        if (resultCode == Activity.RESULT_OK) {
            Uri image = null;
            if (requestCode == ACTIVITY_RESULT_SELECT_IMAGE) {
                // A gallery result can arrive without data; then nothing is added.
                image = data != null ? data.getData() : null;
            } else if (requestCode == ACTIVITY_RESULT_TAKE_PHOTO) {
                image = mLastPhotoRequestUri;
            }
            // Checked again because a result can arrive after the strip is already full.
            if (image != null && mImages.size() < MAX_IMAGES) {
                mImages.add(image);
                showImages();
            }
        }
    }

    private void publish() {
        // Ignores further taps while a post is in flight.
        if (mIsPublishing) {
            return;
        }
        // Only the title is trimmed, so a title of spaces is rejected while the content is sent
        // exactly as typed.
        String title = mEtTitle.getText().toString().trim();
        String content = mEtContent.getText().toString();
        if (title.length() == 0) {
            Toast.makeText(getActivity(), "请输入标题！", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mPostCategory == null) {
            Toast.makeText(getActivity(), "该分类不存在！", Toast.LENGTH_SHORT).show();
            return;
        }
        hideSoftInput();
        // Set before sending, so onEventMainThread accepts the answer to this request.
        mIsPublishing = true;
        // A copy, so pictures picked after sending do not join this post.
        DataUpdateManager.getInstance().publishPost(title, content, mPostCategory.getCategoryId(),
                new LinkedList<Uri>(mImages));

        // The dialog is created once and reused for later attempts; its cancel listener is
        // attached only at creation.
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(getActivity());
            mWaitingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mIsPublishing = false;
                }
            });
        }
        mWaitingDialog.setIndeterminate(true);
        mWaitingDialog.setCancelable(false);
        mWaitingDialog.setMessage("发布中...");
        mWaitingDialog.show();
        // After 15000 ms without an answer mTimeout makes the dialog cancellable.
        mHandler.postDelayed(mTimeout, 15000);
    }

    /**
     * The publish answer, on the main thread. Success closes the screen with the result code.
     */
    public void onEventMainThread(HttpPublishResult result) {
        // Drops answers that arrive after the user cancelled the dialog, or while nothing is being
        // published.
        if (!mIsPublishing) {
            return;
        }
        mIsPublishing = false;
        mHandler.removeCallbacks(mTimeout);
        mWaitingDialog.dismiss();
        // A result code of 0 means success; any other code shows the server's message and leaves
        // the form as it is.
        if (result.getResultCode() == 0) {
            Toast.makeText(getActivity(), "发布成功！", Toast.LENGTH_SHORT).show();
            getActivity().setResult(RESULT_CODE_POST_CREATED);
            getActivity().finish();
        } else {
            Toast.makeText(getActivity(), result.getResultMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    private void hideSoftInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the title field's window token, which belongs to the same window as the content
        // field.
        imm.hideSoftInputFromWindow(mEtTitle.getWindowToken(), 0);
    }
}
