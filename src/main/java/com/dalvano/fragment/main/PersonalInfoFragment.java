/*
 * Edits the signed-in user's profile. bindData fills the form from the stored User. Picker
 * activities and a crop fragment change the fields and the portrait, and the "完成" navigation
 * button sends the changes. updateUserInfoLocal compares the form with mUser, copies differences
 * into mUser and records them in mChangedInfo. updateUserInfoRmote then submits mChangedInfo
 * through UserInfoJob behind a progress dialog. The reply arrives as an HttpJobResult over
 * EventBus; on success the User is saved and the page closes.
 */
package com.dalvano.fragment.main;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvano.R;
import com.dalvano.activity.AddressPickerActivity;
import com.dalvano.activity.BirthdayPickerActivity;
import com.dalvano.activity.GenderPickerActivity;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.events.HttpJobResult;
import com.dalvano.fragment.PortraitCropFragment;
import com.dalvano.jobs.UserInfoJob;
import com.dalvano.model.User;
import com.dalvano.pref.UserPref;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.AddressUtils;
import com.dalvano.utils.DialogUtils;
import com.dalvano.utils.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;

import retrofit.mime.TypedFile;

public class PersonalInfoFragment extends UmengAnalyticsFragment {
	/**
	 * Suffix added to a millisecond timestamp to name the camera and crop files, giving names like
	 * <millis>.jpg.
	 */
	private static final String PORTRAIT_IMAGE_NAME = ".jpg";

	/**
	 * Request codes for startActivityForResult, matched in onActivityResult. They must stay
	 * distinct.
	 */
	private static final int ACTIVITY_RESULT_SELECT_IMAGE = 1000;
	private static final int ACTIVITY_RESULT_TAKE_PHOTO = 2000;
	private static final int ACTIVITY_RESULT_SELECT_GENDER = 3000;
	private static final int ACTIVITY_RESULT_SELECT_HOMETOWN = 4000;
	private static final int ACTIVITY_RESULT_SELECT_BIRTHDAY = 5000;

	@Bind(R.id.et_nike_name) EditText et_nikeName;
	@Bind(R.id.tv_gender) TextView tv_gender;
	@Bind(R.id.tv_hometown) TextView tv_hometown;
	@Bind(R.id.tv_birthday) TextView tv_birthday;
	@Bind(R.id.et_factory) EditText et_factory;
	@Bind(R.id.et_description) EditText et_description;
	@Bind(R.id.iv_portrait) SimpleDraweeView iv_portrait;

	private User mUser;
	/**
	 * Output file of the portrait crop. While it is non-null, a new portrait is pending, and the
	 * context menu shows the undo item.
	 */
	private File mPortraitFile;
	/**
	 * Where the camera writes its photo. It is kept between launching the camera and reading its
	 * result.
	 */
	private Uri mPhotoUri;

	private Handler mHandler;
	private ProgressDialog mWaitingDialog;

	/**
	 * Maps server field names to new values. Only values that differ from mUser are added. Entries
	 * are removed only for avatarFile on undo, so after a failed upload they stay for the next
	 * attempt.
	 */
	private HashMap<String, Object> mChangedInfo = new HashMap<>();

	/**
	 * Posted 5 seconds after an upload starts. It lets the user dismiss the dialog if no reply has
	 * come; onEventMainThread removes it.
	 */
	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			if (mWaitingDialog != null) {
				mWaitingDialog.setCancelable(true);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		// Assumes the hosting activity is a SubContentActivity; the title and the "完成" button live
		// there.
		SubContentActivity activity = (SubContentActivity) getActivity();
		activity.setPageName("编辑个人信息");

		activity.setupNavigationNext("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				updateUserInfoRmote();
			}
		});

		View layout = inflater.inflate(R.layout.fragment_personal_info, container, false);
		// Must run before bindData, which writes into the bound views.
		ButterKnife.bind(this, layout);
		// Registered here so the upload reply reaches onEventMainThread; onDestroyView unregisters
		// it.
		EventBus.getDefault().register(this);

		bindData();

		mHandler = new Handler();

		return layout;
	}

	/**
	 * Also called before leaving for the gallery or camera. Edits then live in mUser, and bindData
	 * restores them when the view is rebuilt after cropping.
	 */
	private void updateUserInfoLocal(){
		// With an empty nickname only the toast is shown, and nothing is recorded.
		if(et_nikeName.length() == 0) {
			Toast.makeText(getActivity(), "请输入昵称！", Toast.LENGTH_SHORT).show();
		}else{
			// The avatar entry is re-added on each call while the crop file exists, replacing the
			// same key.
			if(mPortraitFile != null && mPortraitFile.exists()) {
				mChangedInfo.put("avatarFile", new TypedFile("image/jpeg", mPortraitFile));
			}

			String nikeName = et_nikeName.getText().toString();
			if(!nikeName.equals(mUser.getNickname())){
				mChangedInfo.put("nickname", nikeName);
				mUser.setNickname(nikeName);
			}

			// The tag holds the Integer set by bindData or the gender picker. Example: stored
			// gender 1, picker returns 2; then "gender"→2 is recorded and mUser is updated.
			if(mUser.getGender() != (int) tv_gender.getTag()){
				mChangedInfo.put("gender", tv_gender.getTag());
				mUser.setGender((int) tv_gender.getTag());
			}

			if(mUser.getHometownId() !=(int)tv_hometown.getTag()){
				mUser.setHometownId((int) tv_hometown.getTag());
				mChangedInfo.put("hometownId", tv_hometown.getTag());
			}

			String company  = et_factory.getText().toString();
			if(!company.equals(mUser.getCompany())){
				mChangedInfo.put("company", company);
				mUser.setCompany(company);
			}

			String intro = et_description.getText().toString();
			if(!intro.equals(mUser.getIntro())){
				mChangedInfo.put("intro", intro);
				mUser.setIntro(intro);
			}

			// Compares the displayed text, which the birthday picker sets from its formatted
			// string.
			String birthday = tv_birthday.getText().toString();
			if(!birthday.equals(mUser.getBirthday())){
				mChangedInfo.put("birthday", birthday);
				mUser.setBirthday(birthday);
			}
		}
	}

	/**
	 * With nothing changed, the page closes without a request. An empty nickname keeps the page
	 * open, with the toast updateUserInfoLocal shows.
	 */
	private void updateUserInfoRmote(){
		updateUserInfoLocal();
		// updateUserInfoLocal returns no status, so the empty-nickname case is checked again here.
		if(et_nikeName.length() == 0) {
			return;
		}
		if(mChangedInfo.size() > 0) {
			UserInfoJob.requestUpdatePersonalInfo(mChangedInfo);

			// The dialog cannot be cancelled until mRunnable fires or a failure reply arrives.
			mWaitingDialog = new ProgressDialog(getActivity());
			mWaitingDialog.setMessage("资料上传中...");
			mWaitingDialog.setCancelable(false);
			mWaitingDialog.setIndeterminate(true);
			mWaitingDialog.show();

			//5秒钟没有收到任何回复，用户自己决定是否取消对话框
			mHandler.postDelayed(mRunnable, 5*1000);
		}else{
			getActivity().onBackPressed();
		}
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEventMainThread(HttpJobResult result){
		// Removed for any HttpJobResult, before the job type is checked, so the timer cannot make
		// a closed dialog cancelable.
		mHandler.removeCallbacks(mRunnable);

		switch(result.getJobType()){
			case UserInfoJob.TYPE_UPDATE_USER_INFO:{
				int resultCode = result.getResult().getResultCode();
				// A result code of 0 counts as success.
				if(resultCode == 0){
					mWaitingDialog.dismiss();

					// mUser already holds the new values from updateUserInfoLocal; save persists
					// them.
					mUser.save();
					getActivity().onBackPressed();
				}else{
					// On failure the dialog stays open with an error and becomes cancelable.
					// mChangedInfo keeps its entries.
					mWaitingDialog.setMessage("用户信息上传失败！");
					mWaitingDialog.setCancelable(true);
				}
			}
			break;
		}
	}

	private void bindData(){
		// Loaded only once per fragment instance. A rebuilt view therefore shows the in-memory
		// edits, not the stored copy.
		if(mUser == null){
			mUser = User.getUser(UserPref.getUserPref().getUid());
		}

		// A pending crop file takes precedence over the stored avatar URL.
		if(mPortraitFile != null && mPortraitFile.exists()){
			iv_portrait.setImageURI(Uri.fromFile(mPortraitFile));
		}
		else if(mUser.getAvatar() != null){
			iv_portrait.setImageURI(Uri.parse(mUser.getAvatar()));
		}

		// Needed so that tapping the portrait in itemClick can open this menu.
		registerForContextMenu(iv_portrait);

		et_nikeName.setText(mUser.getNickname());
		tv_birthday.setText(mUser.getBirthday());
		// Gender 1 shows as 男 and any other value as 女. The tag keeps the raw int for the
		// comparison in updateUserInfoLocal.
		tv_gender.setText(mUser.getGender() == 1 ? "男":"女");
		tv_gender.setTag(mUser.getGender());
		et_description.setText(mUser.getIntro());
		et_factory.setText(mUser.getCompany());
		tv_hometown.setText(AddressUtils.getAddressStr(getActivity(), mUser.getHometownId()));
		tv_hometown.setTag(mUser.getHometownId());
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
		EventBus.getDefault().unregister(this);
	}

	@OnClick(value={R.id.iv_portrait, R.id.tv_gender, R.id.tv_hometown, R.id.tv_birthday})
	public void itemClick(View view){
		Intent intent;

		switch (view.getId()){
			case R.id.iv_portrait:{
				getActivity().openContextMenu(iv_portrait);
			}
			break;

			case R.id.tv_gender:{
				intent = GenderPickerActivity.newIntent(getActivity());
				// The current gender goes out under "extra_gender", the key onActivityResult reads
				// back.
				intent.putExtra("extra_gender", (int) tv_gender.getTag());
				startActivityForResult(intent, ACTIVITY_RESULT_SELECT_GENDER);
			}
			break;

			case R.id.tv_hometown:{
				intent = AddressPickerActivity.newIntent(getActivity(), -1);
				startActivityForResult(intent, ACTIVITY_RESULT_SELECT_HOMETOWN);
			}
			break;

			case R.id.tv_birthday:{
				// The picker is seeded with a fixed date parsed with the yyyy-MM-dd pattern,
				// independent of tv_birthday.
				intent = BirthdayPickerActivity.newIntent(getActivity(),
						TimeUtils.timeStrToMills("1990-01-01", "yyyy-MM-dd"));
				startActivityForResult(intent, ACTIVITY_RESULT_SELECT_BIRTHDAY);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK is handled, so a cancelled picker leaves the form unchanged.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode){
				case ACTIVITY_RESULT_SELECT_IMAGE:
				case ACTIVITY_RESULT_TAKE_PHOTO:{
					Uri originPortrait = null;
					// A gallery result carries its URI in data. The camera wrote to mPhotoUri, so
					// data is not read.
					if(requestCode == ACTIVITY_RESULT_SELECT_IMAGE) {
						originPortrait = data.getData();
					}else if(requestCode == ACTIVITY_RESULT_TAKE_PHOTO) {
						originPortrait = mPhotoUri;
					}

					FragmentTransaction ft = getFragmentManager().beginTransaction();
					PortraitCropFragment fragment = new PortraitCropFragment();

					// Each crop gets a new timestamped file. updateUserInfoLocal uploads it only
					// once the crop fragment has written it.
					mPortraitFile = getPortraitImageFile();
					fragment.setSourceUri(originPortrait);
					fragment.setOutputFile(mPortraitFile);

					// Replacing with a back-stack entry destroys this view. On return onCreateView
					// runs bindData again, which shows the cropped file.
					ft.replace(R.id.layout_fragment, fragment);
					ft.addToBackStack(null);
					ft.commit();
				}
				break;

				case ACTIVITY_RESULT_SELECT_GENDER:{
					// Falls back to 1 when the extra is missing.
					int result = data.getIntExtra("extra_gender", 1);

					tv_gender.setText(UserPref.getGenderStr(result));
					tv_gender.setTag(result);
				}
				break;

				case ACTIVITY_RESULT_SELECT_HOMETOWN:{
					if(resultCode == Activity.RESULT_OK && data != null) {
						// getIntExtra gives 0 when "district_id" is absent. Both the text and the
						// tag come from the same id.
						int homeTownId = data.getIntExtra("district_id", 0);
						tv_hometown.setText(AddressUtils.getAddressStr(getActivity(), homeTownId));
						tv_hometown.setTag(homeTownId);
					}
				}
				break;

				case ACTIVITY_RESULT_SELECT_BIRTHDAY:{
					tv_birthday.setText(data.getStringExtra("extra_format_datetime"));
				}
				break;
			}
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
	                                ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.portrait_fragment_context, menu);
		// The undo item is made visible only while a crop file is pending.
		if(mPortraitFile != null){
			menu.findItem(R.id.context_undo).setVisible(true);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()){
			case R.id.context_select_from_gallery:{
				// Captures form edits into mUser before this view is left, as in the camera case
				// below.
				updateUserInfoLocal();

				Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
				galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
				galleryIntent.setType("image/*");
				startActivityForResult(galleryIntent, ACTIVITY_RESULT_SELECT_IMAGE);
			}
			break;

			case R.id.context_take_photo:{
				// The photo is written to the public Pictures directory, so external storage must
				// be mounted.
				if(isSdcardExisting()) {
					updateUserInfoLocal();

					Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

					// mPhotoUri is kept for onActivityResult. The camera receives the URI that
					// DialogUtils.getCameraOutputUri derives from it.
					mPhotoUri = getExternalImageUri();
					cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, DialogUtils.getCameraOutputUri(getActivity(), mPhotoUri));
					cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
					startActivityForResult(cameraIntent, ACTIVITY_RESULT_TAKE_PHOTO);
				}else{
					Toast.makeText(getActivity(), "请插入sd卡后重试！", Toast.LENGTH_LONG).show();
				}
			}
			break;

			case R.id.context_undo:{
				// Shows the stored avatar again in place of the cropped preview.
				iv_portrait.setImageURI(Uri.parse(mUser.getAvatar() != null? mUser.getAvatar():""));
				// Removes the cropped file, its pending upload, and hides the undo option again.
				mPortraitFile.delete();
				mPortraitFile = null;
				mChangedInfo.remove("avatarFile");
			}
			return false;

			default:
				return false;
		}

		// Reached only by the gallery and camera items, which are reported as handled.
		return true;
	}

	private boolean isSdcardExisting() {
		// MEDIA_MOUNTED means the storage is present and writable.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	private Uri getExternalImageUri(){
		return Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				System.currentTimeMillis() + PORTRAIT_IMAGE_NAME));
	}

	public File getPortraitImageFile(){
		// Crop output goes to the app's private files directory, named by the current time.
		return new File(getActivity().getFilesDir(), System.currentTimeMillis() + PORTRAIT_IMAGE_NAME);
	}
}
