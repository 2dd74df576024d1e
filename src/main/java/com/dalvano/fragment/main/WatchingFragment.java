/*
 * Lists the users the current account follows and lets each row be opened, followed or unfollowed.
 * The fetch starts in onAttach, and its HttpFollowingPage result arrives on the main thread
 * through EventBus. There, rows are appended to mFollowing and the adapter is refreshed, and
 * WatchingAdapter builds every row from that list through a ViewHolder. Row and button clicks all
 * land in onClick, which tells them apart by view id and by the tag each view carries. Unfollow
 * results come back as HttpJobResult events.
 */
package com.dalvano.fragment.main;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.dalvano.http.result.HttpFollowingPage;
import com.dalvano.jobs.UserInfoJob;
import com.dalvano.model.User;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class WatchingFragment extends UmengAnalyticsFragment implements View.OnClickListener{
    private ListView mListViewWtaching;
    private SimpleAdapter mAdapter;
    private ImageView mEmptyBackground;

    /**
     * Shared by the event handler, which appends to it, and the adapter, which reads it. It lives
     * as long as the fragment, so its entries outlast a rebuilt view.
     */
    private List<User> mFollowing = new LinkedList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The request starts in onAttach, before any view exists. Its result comes back through
        // EventBus as HttpFollowingPage, so this registers first (until onDetach).
        EventBus.getDefault().register(this);
        DataUpdateManager.getInstance().getFollowing();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SubContentActivity)getActivity()).setPageName("关注列表");
        View layout = inflater.inflate(R.layout.fragment_common_list, container, false);

        mListViewWtaching = (ListView)layout.findViewById(R.id.list);
        mEmptyBackground = (ImageView)layout.findViewById(R.id.iv_background);
        mAdapter = new WatchingAdapter();
        mListViewWtaching.setAdapter(mAdapter);

        // Data may already be present when the view is recreated, so the empty image is shown only
        // when the list is still empty.
        mEmptyBackground.setVisibility((mFollowing.isEmpty())?View.VISIBLE:View.GONE);
        mEmptyBackground.setImageResource(R.mipmap.empty_watching);

        return layout;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Users whose followStatus equals 1 are skipped; for example, statuses 0, 1, 2 add the first
     * and third. If the list is still empty afterwards, the empty image is shown.
     */
    public void onEventMainThread(final HttpFollowingPage result) {
        for(User user : result.getResult()){
            if(user.getFollowStatus() != 1){
                mFollowing.add(user);
            }
        }

        if(!mFollowing.isEmpty()){
            mAdapter.notifyDataSetChanged();
            mEmptyBackground.setVisibility(View.GONE);
        }else{
            mEmptyBackground.setImageResource(R.mipmap.empty_watching);
            mEmptyBackground.setVisibility(View.VISIBLE);
        }

    }

    public void onEventMainThread(final HttpJobResult result) {
        switch (result.getJobType()) {
            case UserInfoJob.TYPE_CANCEL_FOLLOWING_USER:{
                // Only the unfollow job is handled here. A non-zero result code shows the server
                // message in a toast.
                if (result.getResult().getResultCode() != 0) {
                    Toast.makeText(getActivity(), "取消关注失败！" + result.getResult().getResultMsg(), Toast.LENGTH_SHORT).show();
                }

            }break;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // Only the row root carries a User tag, so this case is reached through a row click.
            // It opens that user's details over this page with a back-stack entry.
            case R.id.layout_fans:{
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.addToBackStack("");
                UserDetailsFragment fragment = new UserDetailsFragment();
                fragment.setUid(((User) v.getTag()).getUid());
                ft.replace(R.id.layout_fragment, fragment).commit();
            }break;
            case R.id.btn_follow_cancel:{
                // The request is sent and the row flips at once, without waiting for the job. The
                // outcome comes back as an HttpJobResult, where a failure only shows a toast.
                ViewHolder holder = (ViewHolder) v.getTag();
                // 取消关注
                UserInfoJob.requestCancelWatchingUser(holder.user.getUid());
                holder.user.setIsFollowing(0);
                holder.btnFollowCancel.setVisibility(View.GONE);
                holder.btnFollow.setVisibility(View.VISIBLE);

            }break;
            case R.id.btn_follow:{
                ViewHolder holder = (ViewHolder) v.getTag();
                // 关注他
                UserInfoJob.requestFollowingUser(holder.user.getUid());
                holder.user.setIsFollowing(1);
                holder.btnFollow.setVisibility(View.GONE);
                holder.btnFollowCancel.setVisibility(View.VISIBLE);
            }break;
        }
    }

    private class WatchingAdapter extends SimpleAdapter{

        public WatchingAdapter() {
            // The null data and mapping given to SimpleAdapter go unused, because getCount and
            // getView read mFollowing directly.
            super(getActivity(), null, 0, null, null);
        }

        @Override
        public int getCount() {
            return mFollowing.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call. The ViewHolder fills it and tags itself onto
            // the row's buttons, which keeps it reachable without another reference.
            View layout = View.inflate(getActivity(), R.layout.item_fans, null);

            User user = mFollowing.get(position);
            new ViewHolder(layout, user);
            return layout;
        }
    }

    /**
     * Holds one row's views and its User. It is the tag on both buttons, so onClick can reach the
     * user and toggle the pair.
     */
    private class ViewHolder{
        SimpleDraweeView portrait;
        TextView nikeName;
        TextView description;
        Button btnFollow;
        Button btnFollowCancel;

        User user;

        public ViewHolder(View layout, User u){
            portrait = (SimpleDraweeView)layout.findViewById(R.id.iv_portrait);
            nikeName = (TextView)layout.findViewById(R.id.tv_nike_name);
            description = (TextView)layout.findViewById(R.id.tv_description);
            btnFollow = (Button)layout.findViewById(R.id.btn_follow);
            btnFollowCancel = (Button)layout.findViewById(R.id.btn_follow_cancel);

            if (u.getAvatar() != null) {
                portrait.setImageURI(Uri.parse(u.getAvatar()));
            }
            nikeName.setText(u.getNickname());
            description.setText(u.getIntro());
            btnFollow.setTag(this);
            btnFollow.setOnClickListener(WatchingFragment.this);
            // The two buttons show opposite states: isFollowing 1 hides follow and shows cancel,
            // and 0 does the reverse. Any other value leaves both visible.
            btnFollow.setVisibility(u.getIsFollowing() == 1 ? View.GONE : View.VISIBLE);

            btnFollowCancel.setTag(this);
            btnFollowCancel.setOnClickListener(WatchingFragment.this);
            btnFollowCancel.setVisibility(u.getIsFollowing() == 0 ? View.GONE : View.VISIBLE);

            layout.setTag(u);
            layout.setOnClickListener(WatchingFragment.this);

            user = u;
        }
    }
}
