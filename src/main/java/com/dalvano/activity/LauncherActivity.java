package com.dalvano.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.android.pushservice.CustomPushNotificationBuilder;
import com.baidu.android.pushservice.PushManager;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.dalvano.DataUpdateManager;
import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.fragment.chat.ChatFragment;
import com.dalvano.fragment.chat.ConversationListFragment;
import com.dalvano.fragment.main.MainFragment;
import com.dalvano.fragment.post.PostFragment;
import com.dalvano.fragment.product.ProductFragment;
import com.dalvano.http.result.HttpResultImToken;
import com.dalvano.jobs.PostsJob;
import com.dalvano.jobs.ProductsJob;
import com.dalvano.jobs.UserInfoJob;
import com.dalvano.model.User;
import com.dalvano.pref.SettingsPref;
import com.dalvano.pref.UserPref;
import com.dalvano.rongim.msg.ProductMessage;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.notification.PushNotificationMessage;

import java.util.HashMap;
import java.util.List;

/**
 * Hosts the bottom-tab screen: one fragment container swapped between four tabs, a shared title
 * bar that fragments configure, and the RongIM and Baidu push wiring for the signed-in user.
 */
public class LauncherActivity extends FragmentActivity implements RongIMClient.OnReceiveMessageListener, RongIMClient.OnReceivePushMessageListener {

    private final static String TAG = "LauncherActivity";

    public final static String ACTION_COMMAND_SWITCH_TAB = "switch_tab";
    public final static String ACTION_COMMAND_LOGOUT = "logout";

    public final static String RESULT_KEY = "result_key";
    public final static int RESULT_CODE_LOGOUT = 50001;

    @Bind(R.id.page_name)
    TextView tvPageName;

    @Bind(R.id.tv_navigation_next)
    TextView tvNavigationNext;

    @Bind(R.id.iv_navigation_next)
    ImageView ivNavigationNext;

    @Bind(R.id.tab_home)
    View mTabBtnHome;

    @Bind(R.id.tab_prodcut)
    View mTabBtnGoods;

    @Bind(R.id.tab_conversation)
    View mTabBtnConverstaion;

    @Bind(R.id.tab_me)
    View mTabBtnMe;

    @Bind(R.id.layout_popup_num_title)
    View mLayoutPopupNumInTitle;

    @Bind(R.id.image_preview)
    SimpleDraweeView mPreviewImage;

    @Bind(R.id.layout_popup_num)
    View mLayoutUnreadMsg;

    public static final int TAB_ID_PRODUCT = 1;

    int[] mDrawablesUnChecked = {
            R.mipmap.home,
            R.mipmap.goods,
            R.mipmap.conversation,
            R.mipmap.me
    };

    int[] mDrawablesChecked = {
            R.mipmap.home_checked,
            R.mipmap.goods_checked,
            R.mipmap.conversation_checked,
            R.mipmap.me_checked
    };

    private View[] mTabs;

    private Handler mHandler;

    private boolean mIsRongImInited;

    private View mCurrentTab;

    private static final int NOTIFICATION_ID = 327681;

    private Fragment mPostFragment;
    private Fragment mProductFragment;
    private Fragment mConversationFragment;
    private Fragment mMainFragment;
    private Fragment mGuideFragment;
    private Fragment mSplashFragment;

    /**
     * Steps run in order: the splash is started, views are bound, the home tab is highlighted and
     * its fragment committed, then IM and push start only if a token is already stored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_launcher);

        gotoSplash();
        EventBus.getDefault().register(this);
        // Must run before initTabs and checkTab, which read the bound tab views.
        ButterKnife.bind(this);

        initTabs();

        checkTab(mTabBtnHome);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mPostFragment == null) {
            mPostFragment = new PostFragment();
        }
        ft.replace(R.id.fragment_container, mPostFragment).commit();

        // Created on the main thread, so posts from IM callbacks run their UI work there. It must
        // exist before initIM, because onReceived posts to it.
        mHandler = new Handler();

        String imToken = UserPref.getUserPref().getImToken();
        // An empty token means IM waits for the HttpResultImToken event instead.
        if (imToken.length() > 0) {
            initIM(imToken);
            // Posted so push setup runs on a later main-thread turn, after onCreate returns.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    startBaiduPush();
                }
            });
        }

        initUmengSocialSdk();

        PostsJob.requestGetCategoryList();
        ProductsJob.requestGetProductRecommended();
    }

    private void gotoSplash() {
        // startActivity is the override below, which applies fade/hold; the (0, 0) call that
        // follows replaces it, since the last override wins.
        Intent intent = new Intent(LauncherActivity.this, SplashActivity.class);
        startActivity(intent);

        //Show the splash screen without a transition animation.
        overridePendingTransition(0, 0);
    }

    /**
     * Delivered on the main thread. Handles the first token to arrive: IM connects, settings are
     * requested and push starts.
     */
    public void onEventMainThread(HttpResultImToken result) {
        initIM(result.getToken());
        UserInfoJob.requestGetSettings();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                startBaiduPush();
            }
        });

        // Unregistering here means later token events are not received by this activity.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Connects asynchronously; the callbacks below fire later.
     */
    private void initIM(String token) {
        /**
         * 建立与服务器的连接
         */
        RongIM.connect(token, new RongIMClient.ConnectCallback() {

            /**
             * Token 错误. A new token is asked for; HttpResultImToken connects again with it.
             */
            @Override
            public void onTokenIncorrect() {
                UserInfoJob.requestImToken();
            }

            /**
             * 连接融云成功
             * @param userid 当前 token 对应的用户 id
             */
            @Override
            public void onSuccess(String userid) {
                // Listeners are attached only after a successful connect, so no messages reach
                // this activity before then.
                RongIMClient.setOnReceiveMessageListener(LauncherActivity.this);
                RongIMClient.setOnReceivePushMessageListener(LauncherActivity.this);
                // Until this is true, updateUnreadMsgCount does nothing.
                mIsRongImInited = true;
                updateUnreadMsgCount();
            }

            /**
             * 连接融云失败
             * @param errorCode 错误码
             */
            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.e("MainActivity", "——onError— -" + errorCode);

            }
        });

        // Runs as soon as connect is requested, without waiting for the connection to complete.
        RongIM.registerMessageType(ProductMessage.class);
    }

    private void startBaiduPush() {
        // A uid of -1 means no signed-in user, and push is not started.
        if (UserPref.getUserPref().getUid() != -1) {
            PushManager.startWork(getApplicationContext(), 0,
                    getString(R.string.baidu_app_key));
            //设置自定义的通知样式
            CustomPushNotificationBuilder builder = new
                    CustomPushNotificationBuilder(
                    R.layout.push_notification, R.id.notification_icon, R.id.notification_title,
                    R.id.notification_text);
            builder.setNotificationFlags(Notification.FLAG_AUTO_CANCEL);
            builder.setNotificationDefaults(Notification.DEFAULT_SOUND | Notification
                    .DEFAULT_VIBRATE);
            // Below API 21 the launcher icon is used; from API 21 the status bar draws small icons
            // as a silhouette, so a separate icon is set.
            builder.setStatusbarIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.mipmap.ic_launcher : R.mipmap.notification_icon);
            builder.setLayoutDrawable(getApplicationInfo().icon);
            PushManager.setDefaultNotificationBuilder(this, builder);
        }
    }

    /**
     * Must stay public static, because the system creates manifest receivers through a no-argument
     * constructor, without an outer instance.
     */
    public static class MyBdPushReceiver extends PushMessageReceiver {
        private static final String TAG = "DalvanoBdPushReceiver";

        /**
         * 调用PushManager.startWork后，sdk将对push
         * server发起绑定请求，这个过程是异步的。绑定请求的结果通过onBind返回。
         * 这里把获取的channel id上传到应用server中。
         *
         * @param context   BroadcastReceiver的执行Context
         * @param errorCode 绑定接口返回值，0 - 成功
         * @param appId     应用id。errorCode非0时为null
         * @param userId    应用user id。errorCode非0时为null
         * @param channelId 应用channel id。errorCode非0时为null
         * @param requestId 向服务端发起的请求id。在追查问题时有用；
         */
        @Override
        public void onBind(Context context, int errorCode, String appId,
                           String userId, String channelId, String requestId) {

            Log.d(TAG, "onBind errorCode: " + errorCode
                    + ", appId: " + appId
                    + ", userId: " + userId
                    + ", channel: " + channelId
                    + ", requestId: " + requestId);

            // A failed bind has no channel id, so nothing is uploaded.
            if (errorCode != 0) {
                return;
            }
            // The channel id from the bind result is uploaded together with a fixed device type.
            HashMap<String, Object> pushInfo = new HashMap<>();
            pushInfo.put("channelId", channelId);
            pushInfo.put("deviceType", 1);

            UserInfoJob.requestPostPushInfo(pushInfo);
        }

        /**
         * 接收通知点击的函数。
         *
         * @param context             上下文
         * @param title               推送的通知的标题
         * @param description         推送的通知的描述
         * @param customContentString 自定义内容，为空或者json字符串
         */
        @Override
        public void onNotificationClicked(Context context, String title,
                                          String description, String customContentString) {
            Log.d(TAG, "onNotificationClicked: title: " + title + ", description: " + description + ", customContent: " + customContentString);
        }
        /**
         * setTags() 的回调函数
         */
        @Override
        public void onSetTags(Context context, int errorCode, List<String> sucessTags,
                              List<String> failTags, String requestId) {
        }

        /**
         * delTags() 的回调函数
         */
        @Override
        public void onDelTags(Context context, int errorCode, List<String> sucessTags,
                              List<String> failTags, String requestId) {
        }

        /**
         * listTags() 的回调函数
         */
        @Override
        public void onListTags(Context context, int errorCode, List<String> tags,
                               String requestId) {
        }

        @Override
        public void onMessage(Context context, String message, String customContentString) {
            Log.d(TAG, "onMessage: msg: " + message + ", customMsgString: " + customContentString);
            String messageString = message + "##" + customContentString;
        }

        @Override
        public void onNotificationArrived(Context context, String title, String description,
                                          String customContentString) {
            Log.d(TAG, "onNotificationArrived: title: " + title + ", description: " + description + ", customContent: " + customContentString);
        }

        /**
         * unbind 的回调函数
         */
        @Override
        public void onUnbind(Context context, int errorCode, String requestId) {
            Log.d(TAG, "onUnBind: " + "errorCode: " + errorCode + ", requestId: " + requestId);
        }
    }

    private void initUmengSocialSdk() {
        UMWXHandler wxHandler = new UMWXHandler(this, getString(R.string.wx_app_id), getString(R.string.wx_app_key));
        wxHandler.addToSocialSDK();

        UMWXHandler wxCircleHandler = new UMWXHandler(this, getString(R.string.wx_app_id), getString(R.string.wx_app_key));
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, getString(R.string.qq_app_id), getString(R.string.qq_app_key));
        qqSsoHandler.addToSocialSDK();

        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(this, getString(R.string.qq_app_id), getString(R.string.qq_app_key));
        qZoneSsoHandler.addToSocialSDK();

        MobclickAgent.updateOnlineConfig(this);
    }

    /**
     * 收到消息的处理。
     */
    @Override
    public boolean onReceived(Message message, int i) {
        // Only a private conversation's target id is read as an integer user id; its profile is
        // fetched when not cached locally.
        if (message.getConversationType() == Conversation.ConversationType.PRIVATE) {
            int id = Integer.parseInt(message.getTargetId());
            User user = User.getUser(id);
            if (user == null) {
                DataUpdateManager.getInstance().getUserInfo(id);
            }
        }

        // Open chat screens are notified before any sound or notification is produced.
        EventBus.getDefault().post(new ChatFragment.NewMessageEvent(message));

        // The chat-notification setting gates both the status-bar notification and the sound.
        if (SettingsPref.getSettingsPref().getSettingsStatus("CHAT_NOTIFICATIONS")) {
            // In the background a status-bar notification is posted; in the foreground only the
            // default sound plays.
            if (isApplicationBroughtToBackground()) {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                        .setSmallIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ? R.mipmap.ic_launcher : R.mipmap.notification_icon)
                        .setContentTitle("新消息")
                        .setColor(getResources().getColor(R.color.foreground_color_main))
                        .setContentText("你收到了新的聊天消息!")
                        .setAutoCancel(true)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

                Intent intent = new Intent(this, LauncherActivity.class);
                // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and tapping it
                // reopens this activity.
                PendingIntent notifyPendingIntent = PendingIntent.getActivity(this, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                builder.setContentIntent(notifyPendingIntent);

                NotificationManager notificationManager =
                        (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                // A fixed id makes each new message replace the previous notification instead of
                // stacking.
                notificationManager.notify(NOTIFICATION_ID, builder.build());
            } else {
                Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                Ringtone r = RingtoneManager.getRingtone(this, notification);
                // Skips starting the sound again while it is still playing.
                if (!r.isPlaying()) {
                    r.play();
                }
            }
        }

        // The badge is a view update, so it is posted to the main-thread handler.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                updateUnreadMsgCount();
            }
        });

        return true;
    }

    /**
     * Does nothing before IM connects, or after onDestroy has cleared the bound view.
     */
    public void updateUnreadMsgCount() {
        if (mIsRongImInited && mLayoutUnreadMsg != null) {
            int unReadMsg = RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
            mLayoutUnreadMsg.setVisibility(unReadMsg > 0 ? View.VISIBLE : View.GONE);
            TextView tv = (TextView)mLayoutUnreadMsg.findViewById(R.id.tv_popup_num);
            // The text is set even when the count is 0 and the badge is hidden.
            tv.setText("" + unReadMsg);
        }
    }

    @Override
    public boolean onReceivePushMessage(PushNotificationMessage pushNotificationMessage) {
        Log.d(TAG, "receive push message received---:" + pushNotificationMessage.getContent());
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

        // Refetches the signed-in user's profile when it is not cached; -1 means signed out.
        int uid = UserPref.getUserPref().getUid();
        if (uid != -1) {
            User user = User.getUser(uid);
            if (user == null) {
                DataUpdateManager.getInstance().getUserInfo(uid);
            }
        }
        updateUnreadMsgCount();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the bound view fields; later UI calls must check them for null.
        ButterKnife.unbind(LauncherActivity.this);
        // Still registered when no token event came, e.g. when a stored token was used.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        RongIMClient.setOnReceiveMessageListener(null);
        RongIMClient.setOnReceivePushMessageListener(null);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent.getAction() != null) {
            switch (intent.getAction()) {
                case ACTION_COMMAND_SWITCH_TAB:
                    // The index follows the mTabs order home, product, conversation, me (so
                    // TAB_ID_PRODUCT is 1); -1 means the extra is absent.
                    int tabIndex = intent.getIntExtra(ACTION_COMMAND_SWITCH_TAB, -1);
                    if (tabIndex != -1) {
                        switchTabs(mTabs[tabIndex]);
                    }
                    break;
                case ACTION_COMMAND_LOGOUT:
                    // Signs out of IM, then the app, then stops push, and finally closes this
                    // screen.
                    RongIM.getInstance().logout();
                    OliveApplication.getInstance().logout();
                    //stop baidu push
                    PushManager.stopWork(LauncherActivity.this);
                    finish();
                    break;
            }
        }
    }

    /**
     * Handles clicks on all four tabs and tab switches requested through onNewIntent.
     */
    @OnClick({R.id.tab_home, R.id.tab_prodcut, R.id.tab_conversation, R.id.tab_me})
    public void switchTabs(View radioButton) {
        // Tapping the tab already shown does nothing.
        if (mCurrentTab == radioButton) {
            return;
        }
        Fragment tabFragment = null;

        int id = radioButton.getId();
        switch (id) {
            case R.id.tab_home:
                if (mPostFragment == null) {
                    mPostFragment = new PostFragment();
                }
                tabFragment = mPostFragment;
                break;
            case R.id.tab_prodcut:
                if (mProductFragment == null) {
                    mProductFragment = new ProductFragment();
                }
                tabFragment = mProductFragment;
                break;
            case R.id.tab_conversation:
                // The conversation and me tabs need checkUid to return something other than -1;
                // otherwise tabFragment stays null and nothing changes.
                if (-1 != OliveApplication.getInstance().checkUid(this)) {
                    if (mConversationFragment == null) {
                        mConversationFragment = new ConversationListFragment();
                    }
                    tabFragment = mConversationFragment;
                }
                break;
            case R.id.tab_me:
                if (-1 != OliveApplication.getInstance().checkUid(this)) {
                    if (mMainFragment == null) {
                        mMainFragment = new MainFragment();
                    }
                    tabFragment = mMainFragment;
                }
                break;
        }

        // The highlight moves only when a fragment will actually be shown. The title-bar extras
        // are cleared so the incoming fragment can set its own.
        if (tabFragment != null) {
            checkTab(radioButton);
            ivNavigationNext.setVisibility(View.GONE);
            tvNavigationNext.setVisibility(View.GONE);
            mLayoutPopupNumInTitle.setVisibility(View.GONE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, tabFragment).commit();
        }
    }

    /**
     * The view, icon and name arrays share one index order, and each tab stores its index as a
     * tag.
     */
    private void initTabs() {
        View[] tabs = {
                mTabBtnHome,
                mTabBtnGoods,
                mTabBtnConverstaion,
                mTabBtnMe
        };

        int[] tabNames = {
                R.string.tab_1st_name,
                R.string.tab_2st_name,
                R.string.tab_3st_name,
                R.string.tab_4st_name,
        };

        for (int i = 0; i < tabs.length; i++) {
            ImageView icon = (ImageView)tabs[i].findViewById(R.id.iv_tab_icon);
            TextView name = (TextView)tabs[i].findViewById(R.id.tv_tab_name);
            // checkTab reads this tag to choose between the checked and unchecked icon.
            tabs[i].setTag(i);
            icon.setImageResource(mDrawablesUnChecked[i]);
            name.setText(tabNames[i]);
        }
        mTabs = tabs;
    }

    /**
     * Restores the previous tab's icon and colour before highlighting the new one. The tag cast
     * requires initTabs to have run first.
     */
    private void checkTab(View tab) {
        if (mCurrentTab != null && mCurrentTab != tab) {
            ImageView icon = (ImageView)mCurrentTab.findViewById(R.id.iv_tab_icon);
            TextView name = (TextView)mCurrentTab.findViewById(R.id.tv_tab_name);
            icon.setImageResource(mDrawablesUnChecked[(int)mCurrentTab.getTag()]);
            name.setTextColor(getResources().getColor(R.color.activity_tab_name));
        }
        mCurrentTab = tab;
        ImageView icon = (ImageView)tab.findViewById(R.id.iv_tab_icon);
        TextView name = (TextView)tab.findViewById(R.id.tv_tab_name);
        icon.setImageResource(mDrawablesChecked[(int)mCurrentTab.getTag()]);
        name.setTextColor(getResources().getColor(R.color.foreground_color_main));
    }

    @Override
    public void onBackPressed() {
        // Back goes to the home screen instead of finishing, so this activity stays alive.
        // super.startActivity skips the fade animation.
        Intent i = new Intent();
        i.setAction("android.intent.action.MAIN");
        i.addCategory("android.intent.category.HOME");
        super.startActivity(i);
    }

    /**
     * Every activity launched through this activity, or from its fragments, uses the fade/hold
     * transition.
     */
    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        super.startActivityFromFragment(fragment, intent, requestCode);
        overridePendingTransition(R.anim.fade, R.anim.hold);
    }

    public void setPageName(String pageName) {
        tvPageName.setText(pageName);
    }

    /**
     * The text and drawable forms are exclusive: each hides the other view and the title popup
     * number.
     */
    public void setupNavigationNext(String text, View.OnClickListener listener) {
        mLayoutPopupNumInTitle.setVisibility(View.GONE);
        ivNavigationNext.setVisibility(View.GONE);
        tvNavigationNext.setVisibility(View.VISIBLE);
        tvNavigationNext.setText(text);
        tvNavigationNext.setOnClickListener(listener);
    }

    public void setupNavigationNext(Drawable drawable, View.OnClickListener listener) {
        mLayoutPopupNumInTitle.setVisibility(View.GONE);
        tvNavigationNext.setVisibility(View.GONE);
        ivNavigationNext.setVisibility(View.VISIBLE);
        ivNavigationNext.setImageDrawable(drawable);
        ivNavigationNext.setOnClickListener(listener);
    }

    public void clearNavigationStatus() {
        ivNavigationNext.setVisibility(View.GONE);
        tvNavigationNext.setVisibility(View.GONE);
    }

    /**
     * A null value hides the title popup, and any other value, including empty text, shows it.
     */
    public void setNavigationPopupNum(String num) {
        if (num == null) {
            mLayoutPopupNumInTitle.setVisibility(View.GONE);
        } else {
            mLayoutPopupNumInTitle.setVisibility(View.VISIBLE);
            TextView tvNum = (TextView) mLayoutPopupNumInTitle.findViewById(R.id.tv_popup_num);
            tvNum.setText(num);
        }
    }

    /**
     * Static so any activity can call it. That activity's layout must contain R.id.image_preview.
     * A tap hides the preview again.
     */
    public static void showImage(Activity activity, Uri imageUri) {
        final SimpleDraweeView draweeView = (SimpleDraweeView) activity.findViewById(R.id.image_preview);
        draweeView.setImageURI(imageUri);
        draweeView.setVisibility(View.VISIBLE);
        draweeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                draweeView.setVisibility(View.GONE);
            }
        });

        // Key events reach this listener only while the preview has focus.
        draweeView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean handled = false;
                if (keyCode == KeyEvent.KEYCODE_BACK && draweeView.getVisibility() == View.VISIBLE) {
                    draweeView.setVisibility(View.GONE);
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * Returns true when this app's process is not in the foreground. Its own process state is
     * read, since from Android 5.0 the running task list shows only this app's tasks.
     */
    private boolean isApplicationBroughtToBackground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
