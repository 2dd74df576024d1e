/*
 * Shows the signed-in user's followers as a list, with a follow or unfollow button on each row and
 * a tap on the row opening that user's details. The fragment asks DataUpdateManager for the
 * follower page when attached and gets it back through EventBus in
 * onEventMainThread(HttpFollowerPage), which appends the users into the shared fans list.
 * FansAdapter reads fans directly, and each row's views are wired by a ViewHolder whose buttons
 * and row route clicks back to this fragment's onClick. Follow and unfollow flip the buttons at
 * once and send the request through UserInfoJob. A failed follow comes back as an HttpJobResult
 * and is reported in a toast.
 */
package com.dalvano.fragment.main;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvano.DataUpdateManager;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.events.HttpJobResult;
import com.dalvano.fragment.post.UserDetailsFragment;
import com.dalvano.http.result.HttpFollowerPage;
import com.dalvano.jobs.UserInfoJob;
import com.dalvano.model.User;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class FansFragment extends UmengAnalyticsFragment implements View.OnClickListener {

    private ListView mListViewFans;
    private SimpleAdapter mAdapter;
    private ImageView mEmptyBackground;
    /**
     * Shared by the adapter, the item click listener and the event handlers; only
     * onEventMainThread(HttpFollowerPage) adds to it and nothing removes from it, so row positions
     * and list indexes stay the same.
     */
    private List<User> fans = new LinkedList<User>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered before the request, so the page that comes back through
        // onEventMainThread(HttpFollowerPage) is heard; unregistered in onDetach, so a view
        // recreated on coming back still hears.
        EventBus.getDefault().register(this);
        DataUpdateManager.getInstance().getFollower();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SubContentActivity) getActivity()).setPageName("粉丝列表");
        View layout = inflater.inflate(R.layout.fragment_common_list, container, false);
        mListViewFans = (ListView) layout.findViewById(R.id.list);
        mEmptyBackground = (ImageView) layout.findViewById(R.id.iv_background);
        // FansAdapter reads fans live, so a later notifyDataSetChanged is enough to show newly
        // added users.
        mAdapter = new FansAdapter();
        mListViewFans.setAdapter(mAdapter);

        mListViewFans.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Putting the transaction on the back stack lets Back return to this list instead
                // of leaving the screen.
                ft.addToBackStack("");
                UserDetailsFragment fragment = new UserDetailsFragment();
                // The position indexes fans directly, which matches the row because getCount
                // returns fans.size() and no header rows are added.
                fragment.setUid(fans.get(position).getUid());
                ft.replace(R.id.layout_fragment, fragment).commit();
            }
        });

        // Checked here as well as in the event handler, because a view recreated after fans was
        // already filled must hide the empty image at once.
        mEmptyBackground.setVisibility(fans.isEmpty() ? View.VISIBLE : View.GONE);
        mEmptyBackground.setImageResource(R.mipmap.empty_fans);
        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(HttpFollowerPage result) {
        // Users are appended, never replaced, so each page that arrives adds to the rows already
        // shown. For example, a page with follow statuses 1, 0 and 2 adds the last two users.
        for (User user : result.getResult()) {
            if (user.getFollowStatus() != 1) {
                fans.add(user);
            }
        }
        // The adapter is only notified when there is something to show; with nothing kept, the
        // empty image is shown instead.
        if (!fans.isEmpty()) {
            mEmptyBackground.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        } else {
            mEmptyBackground.setVisibility(View.VISIBLE);
            mEmptyBackground.setImageResource(R.mipmap.empty_fans);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The row layout carries its User as the tag, set in ViewHolder, so this path opens
            // the same details page as the list's item click.
            case R.id.layout_fans:
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.addToBackStack("");
                UserDetailsFragment fragment = new UserDetailsFragment();
                fragment.setUid(((User) v.getTag()).getUid());
                ft.replace(R.id.layout_fragment, fragment).commit();
                break;
            case R.id.btn_follow_cancel:
                // The follow buttons carry their ViewHolder as the tag, which gives access to both
                // buttons and to the row's User.
                ViewHolder holder = (ViewHolder) v.getTag();
                UserInfoJob.requestCancelWatchingUser(holder.user.getUid());
                // The model and the buttons change before the server answers, so a row redrawn
                // later by getView shows the new state.
                holder.user.setIsFollowing(0);
                holder.btnFollowCancel.setVisibility(View.GONE);
                holder.btnFollow.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_follow:
                holder = (ViewHolder) v.getTag();
                UserInfoJob.requestFollowingUser(holder.user.getUid());
                holder.user.setIsFollowing(1);
                holder.btnFollow.setVisibility(View.GONE);
                holder.btnFollowCancel.setVisibility(View.VISIBLE);
                break;
        }
        // Runs after every click handled here, the row tap included, not only after the follow
        // buttons.
        MobclickAgent.onEvent(getActivity(), "kMypageFollow");
    }

    public void onEventMainThread(HttpJobResult result) {
        switch (result.getJobType()) {
            // Only the follow job is checked. A non-zero result code shows the server message, and
            // the button state changed in onClick is left as it is.
            case UserInfoJob.TYPE_POST_FOLLOWING_USER:
                if (result.getResult().getResultCode() != 0) {
                    Toast.makeText(getActivity(), "关注用户失败：" + result.getResult().getResultMsg(), Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The base class gets no data or mapping; getCount and getView are overridden to read from
     * fans instead.
     */
    private class FansAdapter extends SimpleAdapter {

        public FansAdapter() {
            super(getActivity(), null, 0, null, null);
        }

        @Override
        public int getCount() {
            return fans.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is not reused, so each row
            // gets its own holder and listeners.
            View layout = View.inflate(getActivity(), R.layout.item_fans, null);
            User user = fans.get(position);
            new ViewHolder(layout, user);
            return layout;
        }
    }

    /**
     * Not kept in a field: it stays reachable only through the tags it sets on the two buttons.
     */
    private class ViewHolder {
        SimpleDraweeView portrait;
        TextView nikeName;
        TextView description;
        Button btnFollow;
        Button btnFollowCancel;
        User user;

        public ViewHolder(View layout, User user) {
            portrait = (SimpleDraweeView) layout.findViewById(R.id.iv_portrait);
            nikeName = (TextView) layout.findViewById(R.id.tv_nike_name);
            description = (TextView) layout.findViewById(R.id.tv_description);
            btnFollow = (Button) layout.findViewById(R.id.btn_follow);
            btnFollowCancel = (Button) layout.findViewById(R.id.btn_follow_cancel);
            // With no avatar URL the portrait is left as the layout has it.
            if (user.getAvatar() != null) {
                portrait.setImageURI(Uri.parse(user.getAvatar()));
            }
            nikeName.setText(user.getNickname());
            description.setText(user.getIntro());
            btnFollow.setTag(this);
            btnFollow.setOnClickListener(FansFragment.this);
            // The two buttons show opposite states: isFollowing 1 shows only the cancel button, 0
            // shows only the follow button.
            btnFollow.setVisibility(user.getIsFollowing() == 1 ? View.GONE : View.VISIBLE);
            btnFollowCancel.setTag(this);
            btnFollowCancel.setOnClickListener(FansFragment.this);
            btnFollowCancel.setVisibility(user.getIsFollowing() == 0 ? View.GONE : View.VISIBLE);
            layout.setTag(user);
            layout.setOnClickListener(FansFragment.this);
            this.user = user;
        }
    }
}
