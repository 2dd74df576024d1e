/*
 * Renders the "me" tab: a header with the signed-in user's profile and a menu of ten entries that
 * each open a page in SubContentActivity. onCreateView sets the host's title and settings button,
 * binds the views through ButterKnife, registers for EventBus and asks DataUpdateManager for
 * recipients. The header is filled twice over: from the cached profile in bindData on each resume,
 * and from any profile posted to onEventMainThread. Every menu click first checks that a user is
 * signed in, then starts SubContentActivity with an action string chosen by the clicked view's id.
 */
package com.dalvano.fragment.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvano.DataUpdateManager;
import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.activity.LauncherActivity;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.http.result.HttpResultProfile;
import com.dalvano.model.User;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public class MainFragment extends UmengAnalyticsFragment {

    private static final String TAG = "MainFragment";

    /**
     * These fields are set by ButterKnife.bind in onCreateView and set back to null by
     * ButterKnife.unbind in onDestroyView, so they are only usable in between.
     */
    @Bind(R.id.my_image_view)
    SimpleDraweeView iv_portrait;

    @Bind(R.id.tv_nike_name)
    TextView tv_nikeName;

    @Bind(R.id.tv_description)
    TextView tv_description;

    @Bind(R.id.tv_favour_count)
    TextView tv_watchingCount;

    @Bind(R.id.tv_fans_count)
    TextView tv_fansCount;

    @Bind(R.id.tv_district)
    TextView tv_district;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The cast requires the host to be a LauncherActivity; any other host throws
        // ClassCastException here.
        LauncherActivity activity = (LauncherActivity) getActivity();
        activity.setPageName(getString(R.string.tab_4st_name));
        activity.setupNavigationNext(getResources().getDrawable(R.drawable.button_settings), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoSettings();
            }
        });
        View layout = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, layout);
        // Registration is paired with the unregister in onDestroyView, so profile events arrive
        // only while the bound views exist.
        EventBus.getDefault().register(this);
        DataUpdateManager.getInstance().getRecipients();
        return layout;
    }

    private void bindData() {
        // With no cached profile the views keep whatever they already show.
        User user = DataUpdateManager.getInstance().getProfile();
        if (user != null) {
            iv_portrait.setImageURI(Uri.parse(user.getAvatar()));
            tv_nikeName.setText(user.getNickname());
            tv_district.setText(user.getCompany());
            tv_description.setText(user.getIntro());
            // The counts are joined to an empty string so setText receives text; passing the int
            // alone would pick the setText overload that treats it as a string resource id.
            tv_fansCount.setText("" + user.getFollowerCount());
            tv_watchingCount.setText("" + user.getFollowingCount());

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refilled on every resume, so edits made on a page opened from this fragment appear when
        // the user comes back.
        bindData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    @OnClick({R.id.layout_recipient, R.id.layout_header, R.id.layout_watching, R.id.layout_fans,
            R.id.layout_comment, R.id.layout_post_praises, R.id.layout_orders, R.id.layout_shopping_cart,
            R.id.layout_favour_product, R.id.layout_credits})
    public void click(View view) {

        // A result of -1 ends the click here, so neither an intent nor an analytics event is sent.
        if (OliveApplication.getInstance().checkUid(getActivity()) == -1) {
            //  没登录不做任何处理
            return;
        }
        Intent intent = new Intent(getActivity(), SubContentActivity.class);
        // Every id in the @OnClick list has a case, so each click sets an action that
        // SubContentActivity uses to pick its page, and logs its own analytics event.
        switch (view.getId()) {
            case R.id.layout_recipient:  // 收货地址

                intent.setAction("edit_recipients");
                MobclickAgent.onEvent(getActivity(), "kMypageAddress");
                break;
            case R.id.layout_header:  // 修改个人信息

                intent.setAction("personal_info");
                MobclickAgent.onEvent(getActivity(), "kMyPageEditProfile");
                break;
            case R.id.layout_watching:  // 关注的用户

                intent.setAction("all_watching");
                MobclickAgent.onEvent(getActivity(), "kMyPageLikes");
                break;
            case R.id.layout_fans:  // 关注我的用户

                intent.setAction("all_fans");
                MobclickAgent.onEvent(getActivity(), "kMyPageFollower");
                break;
            case R.id.layout_comment:  // 发表的干货帖

                intent.setAction("all_product_comments");
                MobclickAgent.onEvent(getActivity(), "kMyPageItem");
                break;
            case R.id.layout_post_praises:  // 发表的干货优惠信息

                intent.setAction("all_product_praises");
                MobclickAgent.onEvent(getActivity(), "kMypageClickComments");
                break;
            case R.id.layout_orders: // 订单

                intent.setAction("all_product_orders");
                MobclickAgent.onEvent(getActivity(), "kMyPageOrders");
                break;
            case R.id.layout_shopping_cart:
                // 购物车

                intent.setAction("all_product_cart");
                MobclickAgent.onEvent(getActivity(), "kMypageShoppingCart");
                break;
            case R.id.layout_favour_product:
                // 收藏的商品

                intent.setAction("all_product_favour");
                MobclickAgent.onEvent(getActivity(), "kMyPageSave");
                break;
            case R.id.layout_credits:
                // 我的积分

                intent.setAction("credit");
                MobclickAgent.onEvent(getActivity(), "kMyPageStore");
                break;
        }
        startActivity(intent);
    }

    private void gotoSettings() {
        MobclickAgent.onEvent(getActivity(), "kMyPageClickSetting");
        Intent intent = new Intent(getActivity(), SubContentActivity.class);
        intent.setAction("settings");
        // Started through the activity with request code 0, so the result is delivered to the
        // activity's onActivityResult, not this fragment's.
        getActivity().startActivityForResult(intent, 0);
    }

    /**
     * Sets the same six views as bindData from the posted profile, converting the counts to text
     * in the same way.
     */
    public void onEventMainThread(HttpResultProfile.Profile profile) {
        iv_portrait.setImageURI(Uri.parse(profile.getAvatar()));
        tv_watchingCount.setText(""+profile.getFollowingCount());
        tv_fansCount.setText(""+profile.getFollowerCount());
        tv_nikeName.setText(profile.getNickname());
        tv_description.setText(profile.getIntro());
        tv_district.setText(profile.getCompany());
    }
}
