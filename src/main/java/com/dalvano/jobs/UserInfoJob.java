/*
 * Queues and runs user-account network requests, with one request kind per job chosen by the type
 * code. The public constructors cover the three registration steps. The static request methods
 * build a job through the no-argument constructor, set its type and inputs, and add it to the
 * application's job manager. When the job runs, onRun picks a UserHttpService call by type and
 * posts the reply on the default EventBus: registration and open-id replies go out as
 * HttpResultRegister with the type stamped, follow, unfollow and personal-info kinds post the job
 * itself with getResult holding the reply, some kinds post their reply object, and the push-info
 * and settings kinds post nothing.
 */
package com.dalvano.jobs;

import android.util.Log;

import com.dalvano.OliveApplication;
import com.dalvano.events.HttpJobResult;
import com.dalvano.http.HttpServiceTemplate;
import com.dalvano.http.result.HttpResult;
import com.dalvano.http.result.HttpResultFollower;
import com.dalvano.http.result.HttpResultFollowing;
import com.dalvano.http.result.HttpResultImToken;
import com.dalvano.http.result.HttpResultMyAllPostComments;
import com.dalvano.http.result.HttpResultPraise;
import com.dalvano.http.result.HttpResultProfile;
import com.dalvano.http.result.HttpResultRegister;
import com.dalvano.http.result.HttpResultSettings;
import com.dalvano.http.service.UserHttpService;
import com.dalvano.model.User;
import com.dalvano.pref.SettingsPref;
import com.dalvano.pref.UserPref;
import com.dalvano.utils.JsonUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.inject.Inject;

import retrofit.mime.TypedFile;

/*
 * define a User info job. 
 * the job type selects the request, among others:
 * 
 * 1.post phone number for requesting authentication code
 * 2.post authentication code and phone number for account
 * 3.post the basic info of user, such as portrait, username and gender
 * 
 * further types cover portrait, personal info, push info, IM token,
 * profiles, followers, comments, praise, open id and settings.
 */

public class UserInfoJob extends HttpNetworkJob implements HttpJobResult{
	
	private static final String TAG = "UserInfoJob";
	

	/**
	 * getJobType returns these values and result events carry them.
	 */
	public static final int TYPE_POST_PHONE_NUM = 1;
	public static final int TYPE_POST_AUTH_CODE = 2;
	public static final int TYPE_POST_BASIC_INFO = 3;
	public static final int TYPE_UPDATE_PORTRAIT = 4;
	public static final int TYPE_UPDATE_USER_INFO = 5;
	public static final int TYPE_POST_PUSH_INFO = 6;
	public static final int TYPE_GET_IM_TOKEN = 7;
	public static final int TYPE_GET_PROFILE = 8;
	public static final int TYPE_GET_FOLLOWER = 9;
	public static final int TYPE_GET_FOLLOWING = 10;
	public static final int TYPE_GET_ALL_COMMENTS = 11;
	public static final int TYPE_GET_ALL_PRAISE = 12;
	public static final int TYPE_GET_OTHERS_PROFILE = 13;
	public static final int TYPE_POST_FOLLOWING_USER = 14;
	public static final int TYPE_CANCEL_FOLLOWING_USER = 15;
	public static final int TYPE_POST_OPEN_ID = 16;
    public static final int TYPE_GET_SETTINGS = 17;
    public static final int TYPE_POST_SETTINGS = 18;
	
	/**
	 * Left non-private because the injection adapter assigns it directly. It is set by
	 * OliveApplication.inject in the public constructors and again at the start of onRun.
	 */
	@Inject
	HttpServiceTemplate httpService;
	
	/**
	 * Holds the reply only for the kinds that post the job itself (follow, cancel follow, personal
	 * info). For every other kind it stays null, so getResult returns null.
	 */
	private HttpResult result;

	private String phoneNum;
	private String authCode;
	/**
	 * The no-argument constructor loads this from the stored "user_id". The phone and auth-code
	 * constructors call super() instead, so for them it stays 0, and the basic-info constructor
	 * takes it from its argument.
	 */
	private int uid;
	/**
	 * The other user in a follow or cancel-follow request; the follower sent alongside it is uid.
	 */
	private int targetUid;
	private int type;
	/**
	 * Only requestOthersProfile sets this, so the profile, follower, following, comment and praise
	 * calls all send 0.
	 */
	private long timestamp;
	private int pageNum;
	private int pageSize;
	
	private User user;
	private String nikeName;
	private int gender;
	private File photoPath;	
	/**
	 * Holds the caller's map by reference, so entries added later, such as "uid" in the push-info
	 * path, show up in the caller's map as well.
	 */
	private Map<String, Object> userInfo;

	
	// post phone number for register
	public UserInfoJob(String phone){
		super();
		
		this.type = TYPE_POST_PHONE_NUM;
		this.phoneNum = phone;
		// Injects at once so httpService is ready, whereas jobs built by the static methods get it
		// only when onRun runs.
		OliveApplication.getInstance().inject(this);
	}
	
	// post authentication code for account
	public UserInfoJob(String phone, String code) {
		super();
		
		this.type = TYPE_POST_AUTH_CODE;
		this.phoneNum = phone;
		this.authCode = code;
		OliveApplication.getInstance().inject(this);
	}
	
	// post basic information of user
	public UserInfoJob(int uid, String nikeName, int gender, File path) {
		super();
		
		this.type = TYPE_POST_BASIC_INFO;
		this.uid = uid;
		this.nikeName = nikeName;
		this.photoPath = path;
		this.gender = gender;
		OliveApplication.getInstance().inject(this);
	}
		
	// request IM token
	public static void requestImToken(){
		// The type is assigned after construction but before addJob, so it is already in place
		// when the job manager takes the job.
		UserInfoJob job = new UserInfoJob();
		job.type = TYPE_GET_IM_TOKEN;
		OliveApplication.getInstance().getJobManager().addJob(job);
	}
	
	// push information to server by post
	public static void requestPostPushInfo(HashMap<String, Object> map){
		UserInfoJob job = new UserInfoJob();
		job.type = TYPE_POST_PUSH_INFO;
		job.userInfo = map;
		OliveApplication.getInstance().getJobManager().addJob(job);
	}
	
	//get Others Profile
	public static void requestOthersProfile(int uid, long lastFeedTimestamp){
		UserInfoJob job = new UserInfoJob();
		job.type = TYPE_GET_OTHERS_PROFILE;
		job.uid = uid;
		job.timestamp = lastFeedTimestamp;
		OliveApplication.getInstance().getJobManager().addJob(job);
	}
	
	// request personal info
	public static void requestProfile(){
		UserInfoJob job = new UserInfoJob();
		job.type = TYPE_GET_PROFILE;
		// uid was read from the stored "user_id" in the constructor. When that value is 0, the
		// method returns without queuing anything.
		if(job.uid != 0){
			OliveApplication.getInstance().getJobManager().addJob(job);
		}
	}
	
	// get follower
	public static void requestFollower(long lastFeedTimestamp,int pageNum,int pageSize){
		UserInfoJob job = new UserInfoJob();
		job.type = TYPE_GET_FOLLOWER;
		job.uid = UserPref.getUserPref().getUserInfoInt("user_id");
		job.pageNum = pageNum;
		job.pageSize = pageSize;
		OliveApplication.getInstance().getJobManager().addJob(job);
	}
	
	// get following
	public static void requestFollowing(long lastFeedTimestamp, int pageNum, int pageSize) {
		UserInfoJob job = new UserInfoJob();
		job.type = TYPE_GET_FOLLOWING;
		job.uid = UserPref.getUserPref().getUserInfoInt("user_id");
		job.pageNum = pageNum;
		job.pageSize = pageSize;
		OliveApplication.getInstance().getJobManager().addJob(job);
		
	}
	
	//get all comments of posts from me
	public static void requestAllComments(long lastFeedTimestamp, int pageNum, int pageSize){
		UserInfoJob job = new UserInfoJob();
		job.type = TYPE_GET_ALL_COMMENTS;
		job.uid = UserPref.getUserPref().getUserInfoInt("user_id");
		job.pageNum = pageNum;
		job.pageSize = pageSize;
		OliveApplication.getInstance().getJobManager().addJob(job);		
	}
	
	//get all favors of my posts 
	public static void requestAllPraise(long lastFeedTimestamp, int pageNum, int pageSize){
		UserInfoJob job = new UserInfoJob();
		job.type = TYPE_GET_ALL_PRAISE;
		job.uid = UserPref.getUserPref().getUserInfoInt("user_id");
		job.pageNum = pageNum;
		job.pageSize = pageSize;
		OliveApplication.getInstance().getJobManager().addJob(job);		
	}
	
	// update portrait
	public static void requestUpdatePhoto(File path){
		UserInfoJob job = new UserInfoJob();
		job.type = TYPE_UPDATE_PORTRAIT;
		job.uid = UserPref.getUserPref().getUserInfoInt("user_id");
		job.photoPath = path;
		OliveApplication.getInstance().getJobManager().addJob(job);
	}
	
	// watching another user
	public static void requestFollowingUser(int targetUid){
		UserInfoJob job = new UserInfoJob();
		job.type = TYPE_POST_FOLLOWING_USER;
		// uid keeps the stored own id from the constructor, and both ids are sent to watchingUser.
		job.targetUid = targetUid;
		OliveApplication.getInstance().getJobManager().addJob(job);
	}
	
	// update personal information
	public static void requestUpdatePersonalInfo(HashMap<String, Object> personalInfo){
		UserInfoJob job = new UserInfoJob();
		job.type = TYPE_UPDATE_USER_INFO;
		job.userInfo = personalInfo;
		OliveApplication.getInstance().getJobManager().addJob(job);
	}
	
	//cancel watching another user
	public static void requestCancelWatchingUser(int targetUid){
		UserInfoJob job = new UserInfoJob();
		job.type = TYPE_CANCEL_FOLLOWING_USER;
		job.targetUid = targetUid;
		OliveApplication.getInstance().getJobManager().addJob(job);
	}
	
	// post open_id
	public static void requestPostOpenId(String openId) {
		UserInfoJob job = new UserInfoJob();
		job.type = TYPE_POST_OPEN_ID;
		// Builds a fresh one-entry map, so the request body carries only the "openid" key.
		job.userInfo = new HashMap<String, Object>();
		job.userInfo.put("openid", openId);
		OliveApplication.getInstance().getJobManager().addJob(job);
	}
	
    public static void requestGetSettings(){
    	
    	UserInfoJob job = new UserInfoJob();
    	job.type = TYPE_GET_SETTINGS;
    	OliveApplication.getInstance().getJobManager().addJob(job);
    }
	
    public static void requestUpdateSettings(Map<String, Object> map){
    	
    	UserInfoJob job = new UserInfoJob();
    	job.type = TYPE_POST_SETTINGS;
    	job.userInfo = map;
    	OliveApplication.getInstance().getJobManager().addJob(job);
    }
	
	@Override
	public HttpResult getResult(){
		return result;
	}
	
	@Override
	public int getJobType(){
		return type;
	}
	
	@Override
	public void onRun() throws Throwable {
		
		HttpResultRegister resultRegister = null;
		// Needed because jobs from the no-argument constructor were never injected. Without this
		// call, httpService would be null on the next line for every static-factory job.
		OliveApplication.getInstance().inject(this);
		UserHttpService userService = httpService.opsForUser();
		
		// A type outside 1 to 18 matches no case, so the job makes no call and posts nothing.
		switch(type){
			case TYPE_POST_PHONE_NUM:
				resultRegister = userService.postPhoneNum(phoneNum);
				break;
			case TYPE_POST_AUTH_CODE:
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("username", phoneNum);
				map.put("password", authCode);
				resultRegister = userService.postAuthCode(map);
				break;
			case TYPE_POST_BASIC_INFO:
				// The photo file is sent as a multipart part labelled image/jpeg whatever its
				// contents.
				resultRegister = userService.postBasicInfo(uid, nikeName, gender, new TypedFile("image/jpeg", photoPath));
				break;
			case TYPE_UPDATE_PORTRAIT:
				requestPostPhoto();
				break;
			case TYPE_UPDATE_USER_INFO:
				requestPostPersonalInfo();
				break;
			case TYPE_POST_PUSH_INFO:
				requestPostPushInfo();
				break;
			case TYPE_GET_IM_TOKEN:
				requestGetImToken();
				break;
			case TYPE_GET_PROFILE:
				requestGetProfile();
				break;
			case TYPE_GET_FOLLOWER:
				requestGetFollower();
				break;
			case TYPE_GET_FOLLOWING:
				requestGetFollowing();
				break;
			case TYPE_GET_ALL_COMMENTS:
				requestGetAllComments();
				break;
			case TYPE_GET_ALL_PRAISE:
				requestGetAllPraise();
				break;
			case TYPE_GET_OTHERS_PROFILE:
				requestGetOtherProfile();
				break;
			case TYPE_POST_FOLLOWING_USER:
				requestPostFollowing();
				break;
			case TYPE_CANCEL_FOLLOWING_USER:
				requestCancelWatching();
				break;
			case TYPE_POST_OPEN_ID:
				requestPostOpenId();
				break;
			case TYPE_GET_SETTINGS:
			    requestSettings();
				break;
			case TYPE_POST_SETTINGS:
			    requestPostSettings();
				break;
		}
		
		// Only the first three kinds set resultRegister. Since all three share HttpResultRegister,
		// stamping the type lets subscribers tell a phone-number reply (1) from an auth-code (2)
		// or basic-info (3) reply.
		if(resultRegister != null){
			resultRegister.setType(type);
			EventBus.getDefault().post(resultRegister);
		}
	}
	
	/**
	 * Used by the static request methods and by the injection adapter's get. It reads the stored
	 * user id but, unlike the other constructors, does not inject.
	 */
	public UserInfoJob(){
		super();
		this.uid = UserPref.getUserPref().getUserInfoInt("user_id");
	}
	
	private void requestGetImToken(){
		UserHttpService userService = httpService.opsForUser();
		HttpResultImToken result = userService.getImToken(uid);
		// Stores the token before posting, so a subscriber that reads the "im_token" preference on
		// delivery finds the new value.
		UserPref.getUserPref().setUserInfo("im_token", result.getToken());
		EventBus.getDefault().post(result);
		// the result holds the token, so it is not written to the log
		if (DEBUG)
			Log.d(TAG, "im token received");
	}
	
	private void requestPostPushInfo(){
		// Adds or overwrites the "uid" key in the caller's map. The server reply is discarded, so
		// no event follows.
		userInfo.put("uid", uid);
		httpService.opsForUser().postPushInfo(userInfo);
	}
	
	private void requestGetProfile(){
		UserHttpService userService = httpService.opsForUser();
		HttpResultProfile result = userService.getProfile(uid, timestamp);
		EventBus.getDefault().post(result);
	}
	
	private void requestGetFollower(){
		UserHttpService userService = httpService.opsForUser();
		HttpResultFollower result = userService.getFans(uid, timestamp, pageNum, pageSize);
		EventBus.getDefault().post(result);
	}
	
	private void requestGetFollowing(){
		UserHttpService userService = httpService.opsForUser();
		HttpResultFollowing result = userService.getFollowing(uid, timestamp, pageNum, pageSize);
		EventBus.getDefault().post(result);
	}
	
	private void requestGetAllComments(){
		UserHttpService userService = httpService.opsForUser();
		HttpResultMyAllPostComments result = userService.getAllPostComments(uid, timestamp, pageNum, pageSize);
		// Unlike the other list fetchers, a null reply is not posted here.
		if(result != null)
			EventBus.getDefault().post(result);
	}
	
	private void requestGetAllPraise(){
		UserHttpService userService = httpService.opsForUser();
		HttpResultPraise result = userService.getFavour(uid, timestamp, pageNum, pageSize);
		EventBus.getDefault().post(result);
	}
	
	private void requestGetOtherProfile(){
		UserHttpService userService = httpService.opsForUser();
		// Sends both the viewed user's id (uid) and the signed-in user's stored id.
		int selfId = UserPref.getUserPref().getUserInfoInt("user_id");
		HttpResultProfile result = userService.getUserCard(uid,selfId, timestamp);
		EventBus.getDefault().post(result);
	}
	
	private void requestPostPhoto(){
		UserHttpService userService = httpService.opsForUser();
		HttpResult result = userService.updatePhoto(uid, new TypedFile("image/jpeg", photoPath));
		EventBus.getDefault().post(result);
	}
	
	private void requestPostFollowing(){
		UserHttpService userService = httpService.opsForUser();
		result = userService.watchingUser(uid, targetUid);
		// Posts the job itself as an HttpJobResult. Subscribers use getJobType to tell follow from
		// cancel and getResult to read the reply stored in the field above.
		EventBus.getDefault().post(this);
	}
	
	private void requestCancelWatching(){
		UserHttpService userService = httpService.opsForUser();
		result = userService.cancelWatchingUser(uid, targetUid);
		EventBus.getDefault().post(this);
	}
	
	private void requestPostPersonalInfo(){
		UserHttpService userService = httpService.opsForUser();
		// Like the follow kinds, the reply goes into the shared field and the job itself is
		// posted.
		result = userService.updateUserInfo(uid, userInfo);
		EventBus.getDefault().post(this);
	}
	
	private void requestPostOpenId( ) {
		UserHttpService userService = httpService.opsForUser();
		
		HttpResultRegister result = userService.postOpenId(userInfo);
		// Stamps TYPE_POST_OPEN_ID on the shared HttpResultRegister type, as onRun does for the
		// registration replies, so subscribers can tell them apart.
		result.setType(this.type );
		EventBus.getDefault().post(result);
    }
	
	private void requestSettings(){
		
		UserHttpService userService = httpService.opsForUser();
		
		HttpResultSettings result = userService.getSettings(uid);
		
		// Each entry is saved under its setting code as a boolean, true only when the value is
		// exactly 1. For example, 1 becomes true, while 0 or 2 become false. No event is posted,
		// so readers must consult SettingsPref.
		for(int i = 0; i < result.getUserSettings().size(); i++){
			SettingsPref.getSettingsPref().setSettings(result.getUserSettings().get(i).getSettingCode(), 
					result.getUserSettings().get(i).getSettingValue() == 1);
		}
		
		if(DEBUG){
			Log.d(TAG, JsonUtils.toPrettyJSONString(result));
		}
	}
	
	private void requestPostSettings(){
		
		UserHttpService userService = httpService.opsForUser();
		
		if(DEBUG){
			Log.d(TAG, JsonUtils.toPrettyJSONString(userInfo));	
		}
		
		// The reply is only logged when DEBUG is set. No event is posted and no preference
		// changes, so local settings are left as they were.
		HttpResult result = userService.postSettings(uid, userInfo);
		
		if(DEBUG){
			Log.d(TAG, JsonUtils.toPrettyJSONString(result));
		}
	}
}
