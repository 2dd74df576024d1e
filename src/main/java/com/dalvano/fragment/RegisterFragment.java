/*
 * Runs the phone-number sign-in screen and the QQ and WeChat sign-in. For phone sign-in,
 * requestAuth queues a UserInfoJob for the typed number and starts a 60-second countdown on the
 * request button, and login queues a second UserInfoJob with the saved number and a 6-character
 * code. Third-party sign-in goes through the Umeng social controller: OAuth, then a platform-info
 * fetch that fills mThirdPartUser and posts the openid. Results come back as EventBus events on
 * the main thread, where success stores the user id, asks for an IM token and opens
 * BasicInfoFragment or LauncherActivity, or, for a third-party account, first pushes the profile
 * and waits for that update. The waiting dialog and mHandler are shared across all these
 * callbacks.
 */
package com.dalvano.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvano.DataUpdateManager;
import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.activity.LauncherActivity;
import com.dalvano.events.HttpJobResult;
import com.dalvano.http.result.HttpResultRegister;
import com.dalvano.jobs.UserInfoJob;
import com.dalvano.model.User;
import com.dalvano.pref.UserPref;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RegisterFragment extends UmengAnalyticsFragment {

    public String TAG = "RegisterFragment";

    @Bind(R.id.tv_phone_number)
    TextView mPhoneNumber;

    @Bind(R.id.btn_request_auth)
    TextView mBtnRequestAuth;

    @Bind(R.id.btn_login)
    Button mBtnLogin;

    @Bind(R.id.tv_auth_code)
    TextView mAuthCode;

    @Bind(R.id.tv_service_agreement)
    TextView mServiceAgreementLink;

    /**
     * Main-thread handler created in onCreateView; it drives mWaitMmsRunnable and defers the
     * dialog dismissal in the OAuth start callbacks.
     */
    private Handler mHandler;

    /**
     * True while the resend countdown runs; the phone field does not enable the request button then.
     */
    private boolean mWaitingMms;

    /**
     * Number captured when the code was requested; login sends this rather than the field's
     * current text, and requestAuth tests it for null to tell a first request from a repeat.
     */
    private String mStrPhoneNumber;

    /**
     * Profile built from the platform info; the open-id reply gives it a uid and a successful
     * user-info update saves it.
     */
    private User mThirdPartUser;

    /**
     * Created lazily by showWaitingDialog and reused for every later show.
     */
    private ProgressDialog mWattingDialog;

    UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_register, container, false);
        ButterKnife.bind(this, rootView);
        // Registered here and unregistered in onDestroyView, so the onEventMainThread handlers
        // only run while the views are bound.
        EventBus.getDefault().register(this);

        mHandler = new Handler();
        //手机号输入满11位时才能请求验证码
        mPhoneNumber.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //文本变化时
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                //文本变化前
            }

            @Override
            public synchronized void afterTextChanged(Editable s) {
                String str = s.toString();
                //文本变化后
                mBtnRequestAuth.setEnabled(str.length() == 11 && !mWaitingMms);
            }
        });
        // LinkMovementMethod lets link spans in the agreement text respond to touches.
        mServiceAgreementLink.setMovementMethod(LinkMovementMethod.getInstance());
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the countdown first keeps mWaitMmsRunnable from writing to views that unbind is
        // about to release.
        mHandler.removeCallbacks(mWaitMmsRunnable);
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.btn_request_auth)
    public void requestAuth() {
        // The event name is chosen before mStrPhoneNumber is overwritten: null means this fragment
        // has made no request yet.
        MobclickAgent.onEvent(getActivity(), mStrPhoneNumber == null ? "kRegPageGetPwd" : "kRegPageGetAgain");
        mStrPhoneNumber = mPhoneNumber.getText().toString();
        OliveApplication.getInstance().getJobManager().addJobInBackground(new UserInfoJob(mPhoneNumber.getText().toString()));
        // Disabling the button and setting mWaitingMms together stop the text watcher from
        // re-enabling it during the countdown; the first tick runs one second later.
        mBtnRequestAuth.setEnabled(false);
        mWaitingMms = true;
        mHandler.postDelayed(mWaitMmsRunnable, 1000);
    }

    @OnClick(R.id.btn_login)
    public void login() {
        String authCode = mAuthCode.getText().toString();
        // A code must have been requested and the entered code must be exactly 6 characters;
        // otherwise only a toast is shown.
        if (TextUtils.isEmpty(mStrPhoneNumber) || authCode.length() != 6) {
            Toast.makeText(getActivity(), "请输入有效的电话号码和验证码！", Toast.LENGTH_SHORT).show();
        } else {
            // With the countdown stopped and mWaitingMms cleared, the button keeps its last
            // seconds label and stays disabled until the next text change re-runs the 11-character
            // check.
            mHandler.removeCallbacks(mWaitMmsRunnable);
            mWaitingMms = false;
            OliveApplication.getInstance().getJobManager().addJobInBackground(new UserInfoJob(mStrPhoneNumber, authCode));
        }
    }

    @OnClick(R.id.btn_qq_login)
    public void qqLogin() {
        MobclickAgent.onEvent(getActivity(), "kRegPageQQ");
        mController.doOauthVerify(getActivity(), SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                // The dismiss is posted through mHandler rather than run inline, so it happens on
                // a later main-thread pass.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWattingDialog.dismiss();
                    }
                });
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                Log.d(TAG, "qq complete" + value);
                // The dialog stays up with a new message while getThirdPartAuthInfo fetches the
                // profile.
                mWattingDialog.setMessage("QQ认证成功，跳转中...");
                getThirdPartAuthInfo(platform);
                // The QQ branch of getThirdPartAuthInfo reads no openid from the profile and posts
                // whatever mOpenId holds.
                mOpenId = value.getString("openid");
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Toast.makeText(getActivity(), "QQ认证失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Log.d(TAG, "qq cancel");
            }
        });
        showWaitingDialog();
    }

    @OnClick(R.id.btn_wx_login)
    public void wxLogin() {
        MobclickAgent.onEvent(getActivity(), "kRegPageWechat");
        mController.doOauthVerify(getActivity(), SHARE_MEDIA.WEIXIN, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mWattingDialog.dismiss();
                    }
                });
                Log.d(TAG, "weixin start");
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                Log.d(TAG, "weixin complete: ");
                mWattingDialog.setMessage("微信认证成功，跳转中...");
                // The WeChat openid is read from the profile info in getThirdPartAuthInfo, not
                // from this bundle.
                getThirdPartAuthInfo(platform);
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
                Log.d(TAG, "weixin error");
                Toast.makeText(getActivity(), "微信认证失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                Log.d(TAG, "weixin cancel");
            }
        });
        showWaitingDialog();
    }

    private String mOpenId = "";

    /**
     * 通过友盟SDK获取第三方平台的用户信息，包括openid
     * @param media 第三方平台
     */
    private void getThirdPartAuthInfo(final SHARE_MEDIA media) {
        showWaitingDialog();
        mController.getPlatformInfo(getActivity(), media, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
                Log.d(TAG, media + " get info start");
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                // Only status 200 with a non-null map goes on; anything else logs the status and
                // closes the dialog, leaving mThirdPartUser as it was.
                if(status == 200 && info != null){
                    StringBuilder sb = new StringBuilder();
                    Set<String> keys = info.keySet();
                    for(String key : keys){
                        sb.append(key + "=" + info.get(key).toString() + "\r\n");
                    }
                    mThirdPartUser = new User();
                    // Each platform names its fields differently, so keys are mapped per platform;
                    // any other platform leaves the new user empty.
                    if(media == SHARE_MEDIA.WEIXIN) {
                        mThirdPartUser.setNickname((String) info.get("nickname"));
                        mThirdPartUser.setGender((Integer) info.get("sex"));
                        mThirdPartUser.setAvatar((String) info.get("headimgurl"));
                        mOpenId = (String) info.get("openid");
                    } else if (media == SHARE_MEDIA.QQ) {
                        mThirdPartUser.setAvatar((String) info.get("profile_image_url"));
                        mThirdPartUser.setNickname((String) info.get("screen_name"));
                        // Exactly "男" gives 1; any other value, including a missing key, gives 2.
                        mThirdPartUser.setGender("男".equals(info.get("gender")) ? 1 : 2);
                    }
                    // Posted for both platforms.
                    DataUpdateManager.getInstance().postOpenId(mOpenId);
                } else{
                    Log.d(TAG,"发生错误："+status);
                    mWattingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Each run shows the count, then decrements it, so the labels read 60 down to 1 one second
     * apart. On the 60th run the count reaches 0; it resets to 60 and restores the button and code
     * field instead of rescheduling. The count lives in this runnable, so a countdown stopped by
     * login or onDestroyView resumes from its remaining value on the next request.
     */
    Runnable mWaitMmsRunnable = new Runnable() {
        int secondRemained = 60;
        @Override
        public void run() {
            mBtnRequestAuth.setText((secondRemained--) + "秒");
            if (secondRemained == 0) {
                secondRemained = 60;
                mWaitingMms = false;
                mBtnRequestAuth.setEnabled(true);
                mBtnRequestAuth.setText(R.string.activity_register_request_auth_again);
                mAuthCode.setEnabled(true);
            } else {
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private void showWaitingDialog() {
        // Each call resets the message and makes the dialog non-cancelable, so only an explicit
        // dismiss closes it.
        if (mWattingDialog == null) {
            mWattingDialog = new ProgressDialog(getActivity());
        }
        mWattingDialog.setIndeterminate(true);
        mWattingDialog.setMessage("连接中，请稍等...");
        mWattingDialog.setCancelable(false);
        mWattingDialog.show();
    }

    @OnClick(R.id.tv_service_agreement)
    public void gotoServiceAgreement() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getString(R.string.service_agreement_url)));
        startActivity(intent);
    }

    /**
     * EventBus delivers HttpResultRegister here on the main thread. The switch handles the
     * phone-code and open-id result types, and the check after it toasts the server message for
     * any nonzero result code.
     */
    public void onEventMainThread(HttpResultRegister event) {
        switch (event.getType()) {
            //普通手机号注册
            case UserInfoJob.TYPE_POST_AUTH_CODE:
                if(event.getResultCode() == 0) {
                    UserPref.getUserPref().setUserInfo("user_id", event.getUser().getUid());
                    UserPref.getUserPref().updateToPref(event.getUser());

                    //获取IM的token
                    UserInfoJob.requestImToken();

                    // Status 0 goes to fill in basic info and status 1 to LauncherActivity; any
                    // other status stays on this screen.
                    if (event.getUser().getStatus() == 0) {
                        //切换到填写基本信息的fragement中去
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.replace(R.id.layout_fragment, new BasicInfoFragment()).commit();
                    } else if (event.getUser().getStatus() == 1) {
                        //进入主页
                        Intent intent = new Intent(getActivity(), LauncherActivity.class);
                        startActivity(intent);
                        getActivity().finish();
                    }
                }
                break;
            //友盟第三方登录注册，信息填在thirdPartUser中了
            case UserInfoJob.TYPE_POST_OPEN_ID:
                if (event.getResultCode() == 0) {
                    int uid = event.getUser().getUid();
                    UserPref.getUserPref().setUserInfo("user_id", uid);
                    //获取IM的token
                    UserInfoJob.requestImToken();

                    // The returned uid is attached to the profile from getThirdPartAuthInfo.
                    // Nickname, gender and avatar are then sent as a personal-info update, whose
                    // result arrives in the HttpJobResult handler.
                    mThirdPartUser.setUid(uid);
                    User.update(mThirdPartUser);
                    HashMap<String, Object> map = new HashMap<String, Object>();
                    map.put("nickname", mThirdPartUser.getNickname());
                    map.put("gender", mThirdPartUser.getGender());
                    map.put("avatar", mThirdPartUser.getAvatar());
                    UserInfoJob.requestUpdatePersonalInfo(map);
                } else {
                    // Within this fragment only the third-party path shows the waiting dialog, so
                    // only this branch dismisses it.
                    mWattingDialog.dismiss();
                }
                break;
        }

        if(event.getResultCode() != 0) {
            Toast.makeText(getActivity(), event.getResultMsg(), Toast.LENGTH_SHORT).show();
        }
    }

    public void onEventMainThread(HttpJobResult result) {
        // Only TYPE_UPDATE_USER_INFO results are acted on; other job types are ignored.
        switch (result.getJobType()) {
            case UserInfoJob.TYPE_UPDATE_USER_INFO:
                int resultCode = result.getResult().getResultCode();
                if(resultCode == 0) {
                    Toast.makeText(getActivity(), "用户信息更新成功！", Toast.LENGTH_SHORT).show();
                    // The profile is saved locally before LauncherActivity opens and the host
                    // activity finishes.
                    mThirdPartUser.save();
                    mWattingDialog.dismiss();
                    Intent intent = new Intent(getActivity(), LauncherActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                    if (mWattingDialog != null) {
                        mWattingDialog.dismiss();
                    }
                } else {
                    // On failure only the numeric result code is shown and the dialog closes,
                    // leaving the user on this screen.
                    Toast.makeText(getActivity(), String.valueOf(resultCode), Toast.LENGTH_SHORT).show();
                    mWattingDialog.dismiss();
                }
                break;
        }
    }
}
