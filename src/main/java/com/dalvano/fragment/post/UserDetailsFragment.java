/*
 * Shows one user's profile card and post list for mUid, which must be set before the view is
 * built. onCreateView first binds the copies stored in the local database, then registers with
 * EventBus and requests fresh data through DataUpdateManager and PostsJob. The answers arrive as
 * User, HttpResultProfile.Profile and HttpResultPostsForUser events, each checked against mUid
 * before it replaces the held data and rebinds. Follow and unfollow update the card at once and
 * undo the change when an HttpJobResult reports failure. Tapping a post row replaces this screen
 * with PostDetailsFragment on the back stack.
 */
package com.dalvano.fragment.post;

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

import com.activeandroid.query.Select;
import com.dalvano.DataUpdateManager;
import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.events.HttpJobResult;
import com.dalvano.http.result.HttpResultPostsForUser;
import com.dalvano.http.result.HttpResultProfile;
import com.dalvano.jobs.PostsJob;
import com.dalvano.jobs.UserInfoJob;
import com.dalvano.model.Post;
import com.dalvano.model.PostAttachment;
import com.dalvano.model.User;
import com.dalvano.pref.UserPref;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.FrescoUtils;
import com.dalvano.utils.TimeUtils;
import com.dalvano.widget.CheckableImageView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

/**
 * 用户主页: one user's card (avatar, name, company, intro, following and fans counts) with follow
 * or unfollow, and that user's posts. The stored copies show first; the card and the posts are
 * asked again each time the view is built and arrive over EventBus.
 */
public class UserDetailsFragment extends UmengAnalyticsFragment implements View.OnClickListener {
    /**
     * Back-stack name used when opening a post's details.
     */
    private static final String TAG = "UserDetailsFragment";

    /**
     * Every incoming event is compared with this uid, because events for other users reach this
     * fragment too.
     */
    private int mUid;
    /**
     * Null until a stored or fetched card exists; bindCard and the follow buttons do nothing while
     * it is null.
     */
    private User mUser;
    /**
     * Replaced as a whole, never appended to; like mUser it outlives the view, so a view rebuilt
     * after returning from post details reuses it.
     */
    private List<Post> mPosts = new LinkedList<>();

    private SimpleDraweeView mIvPortrait;
    private TextView mTvNikeName;
    private TextView mTvGender;
    private TextView mTvCompany;
    private TextView mTvIntro;
    private TextView mTvFollowingCount;
    private TextView mTvFansCount;
    private Button mBtnFollow;
    private Button mBtnFollowCancel;
    private ListView mLvPosts;
    private TextView mTvEmpty;
    private SimpleAdapter mAdapter;

    /**
     * Must be called before the fragment is shown.
     */
    public void setUid(int uid) {
        this.mUid = uid;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SubContentActivity activity = (SubContentActivity) getActivity();
        activity.setPageName(getString(R.string.user_details_title));
        activity.clearNavigationStatus();

        View layout = inflater.inflate(R.layout.fragment_user_details, container, false);
        mIvPortrait = (SimpleDraweeView) layout.findViewById(R.id.iv_portrait);
        mTvNikeName = (TextView) layout.findViewById(R.id.tv_nike_name);
        mTvGender = (TextView) layout.findViewById(R.id.tv_gender);
        // The company goes into tv_district, the intro into tv_description and the following count
        // into tv_favour_count.
        mTvCompany = (TextView) layout.findViewById(R.id.tv_district);
        mTvIntro = (TextView) layout.findViewById(R.id.tv_description);
        mTvFollowingCount = (TextView) layout.findViewById(R.id.tv_favour_count);
        mTvFansCount = (TextView) layout.findViewById(R.id.tv_fans_count);
        mBtnFollow = (Button) layout.findViewById(R.id.btn_follow);
        mBtnFollowCancel = (Button) layout.findViewById(R.id.btn_follow_cancel);
        mLvPosts = (ListView) layout.findViewById(R.id.lv_user_posts);
        mTvEmpty = (TextView) layout.findViewById(R.id.tv_empty);
        mBtnFollow.setOnClickListener(this);
        mBtnFollowCancel.setOnClickListener(this);

        // The adapter reads the mPosts field on every call, so assigning a new list and calling
        // notifyDataSetChanged is enough to refresh the rows.
        mAdapter = new PostAdapter();
        mLvPosts.setAdapter(mAdapter);

        // Registered before the requests go out, so no answer is missed.
        EventBus.getDefault().register(this);

        // Only the first view loads from the database; a rebuilt view keeps the card it already
        // had.
        if (mUser == null) {
            mUser = User.getUser(mUid);
        }
        if (mPosts.isEmpty()) {
            // Stored posts of this user, newest first; if none are stored the list stays empty and
            // tv_empty shows until the answer arrives.
            mPosts = new Select().from(Post.class).where(Post.COLUMN_UID + "=?", mUid)
                    .orderBy(Post.COLUMN_CREATED_TIME + " DESC").execute();
        }
        bindCard();
        bindPosts();

        // Both requests go out every time the view is built, so returning from post details
        // fetches the card and the posts again.
        DataUpdateManager.getInstance().getUserInfo(mUid);
        PostsJob.requestGetPostListForUser(mUid);
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Events posted after this point no longer reach the fragment until its view is built
        // again.
        EventBus.getDefault().unregister(this);
    }

    private void bindCard() {
        if (mUser == null) {
            return;
        }
        // With no avatar URL the portrait view keeps whatever it already shows.
        if (mUser.getAvatar() != null) {
            mIvPortrait.setImageURI(Uri.parse(mUser.getAvatar()));
        }
        mTvNikeName.setText(mUser.getNickname());
        mTvGender.setText(UserPref.getGenderStr(mUser.getGender()));
        mTvCompany.setText(mUser.getCompany());
        mTvIntro.setText(mUser.getIntro());
        // Strings, because setText(int) would read the count as a resource id.
        mTvFollowingCount.setText("" + mUser.getFollowingCount());
        mTvFansCount.setText("" + mUser.getFollowerCount());

        // Nobody follows himself: the own page has no follow buttons.
        if (mUid == UserPref.getUserPref().getUid()) {
            mBtnFollow.setVisibility(View.GONE);
            mBtnFollowCancel.setVisibility(View.GONE);
        } else {
            // The stored flag is an int: 1 means the signed-in user follows this user, any other
            // value means not.
            boolean following = mUser.getIsFollowing() == 1;
            mBtnFollow.setVisibility(following ? View.GONE : View.VISIBLE);
            mBtnFollowCancel.setVisibility(following ? View.VISIBLE : View.GONE);
        }
    }

    private void bindPosts() {
        // The empty hint shows only when the list holds no posts.
        mTvEmpty.setVisibility(mPosts.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_follow:
            case R.id.btn_follow_cancel: {
                // checkUid opens the register screen and returns -1 when nobody is signed in, so
                // no follow request is sent.
                if (mUser == null || OliveApplication.getInstance().checkUid(getActivity()) == -1) {
                    break;
                }
                // The card changes at once; a failure answer puts it back.
                boolean follow = v.getId() == R.id.btn_follow;
                if (follow) {
                    UserInfoJob.requestFollowingUser(mUid);
                } else {
                    UserInfoJob.requestCancelWatchingUser(mUid);
                }
                setFollowing(follow);
                break;
            }
            case R.id.layout_post_item: {
                // Replaces this screen in the shared layout_fragment container; back returns here
                // and onCreateView runs again.
                PostDetailsFragment fragment = new PostDetailsFragment();
                // The row's tag holds the post id, set as an Integer in getView.
                fragment.setPostId((Integer) v.getTag());
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.addToBackStack(TAG);
                ft.replace(R.id.layout_fragment, fragment).commit();
                break;
            }
        }
    }

    private void setFollowing(boolean following) {
        mUser.setIsFollowing(following ? 1 : 0);
        // The fan count never drops below 0: with 0 fans an unfollow leaves it at 0.
        mUser.setFollowerCount(Math.max(0, mUser.getFollowerCount() + (following ? 1 : -1)));
        bindCard();
    }

    /**
     * Another user's card, posted by DataUpdateManager after saving it.
     */
    public void onEventMainThread(User user) {
        if (user.getUid() == mUid) {
            // A fetched card replaces the held one, including its follow flag, so it also
            // overrides an optimistic change made on click.
            mUser = user;
            bindCard();
        }
    }

    /**
     * The own card arrives as the raw profile.
     */
    public void onEventMainThread(HttpResultProfile.Profile profile) {
        if (profile.getUid() == mUid) {
            // Converted to a User so bindCard can treat the own page like any other.
            mUser = profile.toUser();
            bindCard();
        }
    }

    /**
     * Posts of some user; the job stamps whose they are.
     */
    public void onEventMainThread(HttpResultPostsForUser result) {
        // A missing page or result list leaves the shown posts as they are.
        if (result.getUid() == mUid && result.getPostsPage() != null && result.getPostsPage().getResult() != null) {
            mPosts = result.getPostsPage().getResult();
            bindPosts();
        }
    }

    /**
     * Follow (14) and unfollow (15) answers: on failure the card goes back.
     */
    public void onEventMainThread(HttpJobResult result) {
        // Other job types pass through untouched.
        switch (result.getJobType()) {
            case UserInfoJob.TYPE_POST_FOLLOWING_USER:
                // A null result is not treated as a failure, so the optimistic change stays.
                if (result.getResult() != null && result.getResult().getResultCode() != 0) {
                    Toast.makeText(getActivity(), "关注用户失败：" + result.getResult().getResultMsg(), Toast.LENGTH_SHORT).show();
                    setFollowing(false);
                }
                break;
            case UserInfoJob.TYPE_CANCEL_FOLLOWING_USER:
                if (result.getResult() != null && result.getResult().getResultCode() != 0) {
                    Toast.makeText(getActivity(), "取消关注失败：" + result.getResult().getResultMsg(), Toast.LENGTH_SHORT).show();
                    setFollowing(true);
                }
                break;
        }
    }

    /**
     * Rows come from mPosts; the SimpleAdapter data stays null.
     */
    private class PostAdapter extends SimpleAdapter {

        public PostAdapter() {
            // The base SimpleAdapter gets no data, no layout and no mapping; getCount and getView
            // are overridden, so that data is never read.
            super(getActivity(), null, 0, null, null);
        }

        @Override
        public int getCount() {
            return mPosts.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.item_post, null);
            Post post = mPosts.get(position);

            SimpleDraweeView portrait = (SimpleDraweeView) view.findViewById(R.id.iv_portrait);
            TextView nikeName = (TextView) view.findViewById(R.id.tv_nike_name);
            TextView createdTime = (TextView) view.findViewById(R.id.tv_created_time);
            TextView title = (TextView) view.findViewById(R.id.tv_post_title);
            TextView content = (TextView) view.findViewById(R.id.tv_post_content);
            View layoutTags = view.findViewById(R.id.iv_post_tags);
            TextView tags = (TextView) view.findViewById(R.id.tv_post_tags);
            CheckableImageView replayCount = (CheckableImageView) view.findViewById(R.id.tv_replay_count);
            ImageView praise = (ImageView) view.findViewById(R.id.iv_praise);
            TextView praiseCount = (TextView) view.findViewById(R.id.tv_praise_count);

            // Each row shows the page owner's avatar and name, since every listed post belongs to
            // mUid.
            if (mUser != null) {
                if (mUser.getAvatar() != null) {
                    portrait.setImageURI(Uri.parse(mUser.getAvatar()));
                }
                nikeName.setText(mUser.getNickname());
            }
            createdTime.setText(TimeUtils.toDetails(getResources(), post.getCreatedTime()));
            title.setText(post.getTitle() + "");
            content.setText(post.getContent());
            // The tags row is hidden only when the post has no tags string at all.
            layoutTags.setVisibility(post.getTags() == null ? View.GONE : View.VISIBLE);
            tags.setText(post.getTags());
            replayCount.setText(post.getCommentCount() + "");
            // The comment count is display only; it shows checked when the post has any comments.
            replayCount.setClickable(false);
            replayCount.setChecked(post.getCommentCount() > 0);
            praise.setImageResource(post.isPraised() ? R.mipmap.praise_checked : R.mipmap.praise);
            praiseCount.setText(post.getFavourCount() + "");

            // Up to three thumbnails, in the row's three slots.
            int[] slots = {R.id.iv_attachment1, R.id.iv_attachment2, R.id.iv_attachment3};
            List<PostAttachment> attachments = post.getAttachments();
            // Thumbnails are requested at a third of the screen width: 360 px on a 1080 px wide
            // screen.
            int size = getResources().getDisplayMetrics().widthPixels / 3;
            for (int i = 0; i < slots.length; i++) {
                SimpleDraweeView slot = (SimpleDraweeView) view.findViewById(slots[i]);
                if (attachments != null && i < attachments.size()) {
                    slot.setAspectRatio(1);
                    FrescoUtils.setResizeController(slot, Uri.parse(attachments.get(i).getThumbnailUrl()), size, size);
                    slot.setVisibility(View.VISIBLE);
                } else {
                    // Unused slots stay INVISIBLE when the post has pictures, keeping the row's
                    // layout; with none they are GONE. With two attachments, slots one and two
                    // show and slot three is invisible.
                    slot.setVisibility(attachments != null && !attachments.isEmpty() ? View.INVISIBLE : View.GONE);
                }
            }

            view.setTag(post.getPostId());
            // A tap on the row goes to the fragment's onClick, which reads the post id from the
            // tag set just above.
            view.setOnClickListener(UserDetailsFragment.this);
            return view;
        }
    }
}
