/*
 * Shows posts grouped by category, one ViewPager page per category, under a horizontal strip of
 * tabs. Categories come from PostCategory.all(), read once at attach and again on each
 * TYPE_GET_CATEGORIES event. Each read refills an ordered list of category ids, held as decimal
 * strings, together with maps keyed by those same strings. The pager adapter creates one
 * UltimateRecyclerView and PostAdapter per page, and posts arriving as TYPE_GET_POST_BY_CATEGORY
 * events are pushed into the page with the matching id. Tab clicks only move the pager; the page
 * change listener then moves the tab highlight, shows cached posts or requests them, and updates
 * the activity's new-post button.
 */
package com.dalvano.fragment.post;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalvano.DataUpdateManager;
import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.activity.LauncherActivity;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.jobs.PostsJob;
import com.dalvano.model.Post;
import com.dalvano.model.PostAttachment;
import com.dalvano.model.PostCategory;
import com.dalvano.model.User;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.FrescoUtils;
import com.dalvano.utils.TimeUtils;
import com.dalvano.widget.CheckableImageView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerView;
import com.marshalchen.ultimaterecyclerview.UltimateRecyclerviewViewHolder;
import com.marshalchen.ultimaterecyclerview.UltimateViewAdapter;
import com.marshalchen.ultimaterecyclerview.animators.FadeInAnimator;
import com.marshalchen.ultimaterecyclerview.divideritemdecoration.HorizontalDividerItemDecoration;
import com.marshalchen.ultimaterecyclerview.uiUtils.ScrollSmoothLineaerLayoutManager;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The host must be a LauncherActivity, because onCreateView and updateActivityNavegations cast
 * getActivity() to that type.
 */
public class PostFragment extends UmengAnalyticsFragment implements View.OnClickListener {

    private static final int DEFAULT_PAGE_SIZE = 5;
    private static final String TAG = "PostFragment";
    @Bind(R.id.vp_post_pager)
    ViewPager mPostPager;
    @Bind(R.id.layout_tabs)
    HorizontalScrollView mScrollLayoutTabs;
    @Bind(R.id.sub_tabs)
    LinearLayout mLayoutTabs;
    private View mCurrentTabLayout;
    /**
     * Category ids in display order. The index of an id here is both its pager position and the
     * position of its tab.
     */
    private List<String> mPostGroupTypes = new LinkedList<>();
    /**
     * Maps each id in mPostGroupTypes to its category. Both are filled in the same loop, so a
     * lookup with an id from the list finds a category.
     */
    private HashMap<String, PostCategory> mPostGroupNames = new HashMap<>();
    /**
     * Tab views by category id, cleared and refilled each time initPostGroupTabs builds the tabs.
     */
    private HashMap<String, View> mSubTabLayouts = new HashMap<>();
    /**
     * Keyed by recycler view; destroyItem removes a page's entry together with that page's view.
     */
    private HashMap<UltimateRecyclerView, ScrollSmoothLineaerLayoutManager> mLayoutManager = new HashMap<>();
    /**
     * Holds only pages the pager has currently instantiated, so lookups for other categories
     * return null, and callers check for that.
     */
    private HashMap<String, UltimateRecyclerView> mRecyclerViews = new HashMap<>();
    private HashMap<String, PostAdapter> mRecyclerAdapters = new HashMap<>();
    /**
     * The last job per category that returned a non-empty list; load-more asks this job for its
     * next page.
     */
    private HashMap<String, PostsJob> mPostsJobs = new HashMap<>();
    /**
     * One handler per category id, used only to post and cancel mLoadingTimeout. Each category
     * update replaces the handlers.
     */
    private HashMap<String, Handler> mPostsHandler = new HashMap<>();
    private PagerAdapter mPagerAdapter;
    private Handler mHandler;
    /**
     * Id of the selected tab. It is null until initPostGroupTabs runs with at least one category.
     */
    private String mCurrentCategoryId;
    /**
     * All categories share this one runnable. When it fires it stops the refresh spinner on every
     * page, not just the one that timed out. It is posted on the category's own handler and
     * removed from it when that category's posts arrive.
     */
    private Runnable mLoadingTimeout = new Runnable() {
        @Override
        public void run() {
            Iterator<UltimateRecyclerView> it = mRecyclerViews.values().iterator();
            while (it.hasNext()) {
                it.next().setRefreshing(false);
            }
            Toast.makeText(getActivity(), "加载失败，请检查网络连接!", Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Categories are read here, before any view exists, so mPagerAdapter is still null and is not
     * notified. The adapter created in onCreateView later reads the filled list.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        updatePostCategoryInfo(PostCategory.all()); // 更新分组信息
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 设置标题
        ((LauncherActivity) getActivity()).setPageName(getResources().getString(R.string.tab_1st_name));

        View layout = inflater.inflate(R.layout.fragment_posts, container, false);
        // Sets mPostPager, mScrollLayoutTabs and mLayoutTabs through PostFragment$$ViewBinder, so
        // this must run before any of them is used below.
        ButterKnife.bind(this, layout);
        mHandler = new Handler();
        // 请求分类列表
        PostsJob.requestGetCategoryList();
        // Lets onEventMainThread receive category and post results until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // The adapter's page count is read from mPostGroupTypes, which onAttach has already
        // filled.
        mPagerAdapter = new PostPagerAdapter();
        mPostPager.setAdapter(mPagerAdapter);
        mPostPager.addOnPageChangeListener(mPageChangeListener);
        mPostPager.setCurrentItem(0);
        // Returns early while no categories are known; the tabs are then built when the categories
        // event arrives.
        initPostGroupTabs();
        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering first keeps events from reaching views that the unbind below sets to null.
        EventBus.getDefault().unregister(this);
        // No posts arrive after this, so a pending refresh timeout would fire with no activity.
        for (Handler handler : mPostsHandler.values()) {
            handler.removeCallbacks(mLoadingTimeout);
        }
        // Nulls the three bound fields, so nothing may touch the pager or tab strip after this.
        ButterKnife.unbind(this);
    }

    /**
     * Rebuilds the tab strip from mPostGroupTypes, chooses the current category, and requests that
     * category's posts. It runs after onCreateView and after each categories event, and each time
     * it replaces every tab.
     */
    private void initPostGroupTabs() {
        // With no categories there is no tab to select, and the mSubTabLayouts lookup below would
        // fail on a null id.
        if (mPostGroupTypes.isEmpty()) {
            return;
        }

        int tabNumber;
        // Screens 540 px wide or narrower size the tabs so that three fit; wider screens size them
        // for four.
        if (getResources().getDisplayMetrics().widthPixels <= 540) {
            tabNumber = 3;
        } else {
            tabNumber = 4;
        }

        // Old tabs are cleared first, so repeated category events do not stack duplicate tabs.
        mLayoutTabs.removeAllViews();
        mSubTabLayouts.clear();
        // A selection whose category is gone from the list is dropped, so the first one is taken.
        if (!mPostGroupTypes.contains(mCurrentCategoryId)) {
            mCurrentCategoryId = null;
        }
        int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        // Width is half a tab's minimum width. On a 1080 px screen with 6 categories and tabNumber
        // 4: 1080 / 9 = 120, so each tab is at least 240 px; four tabs take 960 px and the fifth
        // shows 120 px. With 3 categories: 1080 / 6 = 180, tabs are 360 px, and the three fill the
        // screen.
        if (mPostGroupTypes.size() > tabNumber) {
            // 分类数多于tabNumber时，按tabNumber计算每个tab的宽度
            width /= (tabNumber * 2 + 1);
        } else {
            // 分类数不超过tabNumber时，平分屏幕宽度 (halved here, since tabs are twice this wide)
            width /= mPostGroupTypes.size() * 2;
        }
        for (String groupType : mPostGroupTypes) {
            View tabLayout = View.inflate(getActivity(), R.layout.item_tab_btn, null);
            tabLayout.setMinimumWidth(width * 2);
            tabLayout.setTag(groupType);
            tabLayout.setOnClickListener(this);
            TextView tabNameTv = (TextView) tabLayout.findViewById(R.id.tv_tab_name);
            // The loop puts each tab in mSubTabLayouts under its id, and onClick later reads the
            // tag set above to find the page.
            tabNameTv.setText(mPostGroupNames.get(groupType).getCategoryName());
            mLayoutTabs.addView(tabLayout);
            mSubTabLayouts.put(groupType, tabLayout);
            // Only the first category becomes current, and only if none was chosen. A rebuild
            // keeps the existing selection while its id is still in the list.
            if (mCurrentCategoryId == null) {
                mCurrentCategoryId = groupType;
            }
        }

        //设置当前Tab的状态
        TextView tabName = ((TextView) mSubTabLayouts.get(mCurrentCategoryId).findViewById(R.id.tv_tab_name));
        // mCurrentCategoryId is non-null here because the list was not empty. The highlight
        // matches the selected look that switchTabsState applies.
        tabName.setTextColor(getResources().getColor(R.color.foreground_color_main));
        mSubTabLayouts.get(mCurrentCategoryId).findViewById(R.id.iv_tab_indicator).setVisibility(View.VISIBLE);

        // 更新导航栏按钮
        updateActivityNavegations();
        // The result comes back as a TYPE_GET_POST_BY_CATEGORY event.
        PostsJob.requestGetPostListByCategory(mPostGroupNames.get(mCurrentCategoryId));
    }

    /**
     * The tab's tag is its category id, and "" + turns the tag object into the string key. indexOf
     * gives the page position, and the page change listener does the rest.
     */
    @Override
    public void onClick(View v) {
        mPostPager.setCurrentItem(mPostGroupTypes.indexOf("" + v.getTag()));
    }

    /**
     * Both ids must have tab views in mSubTabLayouts; a missing one gives a null view and throws.
     * The old tab gets secondary text color and a hidden indicator, and the new one gets the main
     * color and a visible indicator.
     */
    private void switchTabsState(String curCategoryId, String nextCategoryId) {
        View curTab = mSubTabLayouts.get(curCategoryId);
        View nextTab = mSubTabLayouts.get(nextCategoryId);

        TextView tabName = ((TextView) curTab.findViewById(R.id.tv_tab_name));
        tabName.setTextColor(getResources().getColor(android.R.color.secondary_text_light));
        curTab.findViewById(R.id.iv_tab_indicator).setVisibility(View.INVISIBLE);

        tabName = ((TextView) nextTab.findViewById(R.id.tv_tab_name));
        tabName.setTextColor(getResources().getColor(R.color.foreground_color_main));
        nextTab.findViewById(R.id.iv_tab_indicator).setVisibility(View.VISIBLE);
    }

    /**
     * Scrolls the strip only as far as needed to show the whole tab. For example, with scrollX 0,
     * strip width 720, and tab edges at 800 and 1040, the right edge is past 720, so the strip
     * scrolls to 1040 - 720 = 320. A tab already fully visible causes no scroll.
     */
    private void scrollTo(View tab) {
        if (tab.getLeft() < mScrollLayoutTabs.getScrollX()) {
            mScrollLayoutTabs.smoothScrollTo(tab.getLeft(), 0);
        } else if (tab.getRight() > mScrollLayoutTabs.getScrollX() + mScrollLayoutTabs.getWidth()) {
            mScrollLayoutTabs.smoothScrollTo(tab.getRight() - mScrollLayoutTabs.getWidth(), 0);
        }
    }

    /**
     * Does nothing while no category is selected or when checkUid returns -1. Otherwise it opens
     * the create screen for the current category.
     */
    public void createPost() {
        if (mCurrentCategoryId == null || OliveApplication.getInstance().checkUid(getActivity()) == -1) {
            return;
        }

        // Analytics
        MobclickAgent.onEvent(getActivity(), "kBarPagePubClick");

        Intent intent = new Intent(getActivity(), SubContentActivity.class);
        intent.setAction("create_post");
        // Ids are kept as decimal strings, so the extra is parsed back to an int.
        intent.putExtra("category_id", Integer.parseInt(mCurrentCategoryId));
        // Request code 0 is not checked on return; onActivityResult looks only at the result code.
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.fade, R.anim.hold);

    }

    /**
     * A null list leaves every field unchanged. A duplicate id appears twice in mPostGroupTypes
     * but only once in each map, and the later category wins.
     */
    private void updatePostCategoryInfo(List<PostCategory> categories) {
        if (categories != null) {
            mPostGroupNames.clear();
            mPostGroupTypes.clear();
            for (PostCategory category : categories) {
                mPostGroupTypes.add("" + category.getCategoryId());
                mPostGroupNames.put("" + category.getCategoryId(), category);
                mPostsHandler.put("" + category.getCategoryId(), new Handler());
            }

            // PostPagerAdapter keeps the default getItemPosition, so pages already shown keep
            // their views and only the page count is refreshed.
            if (mPagerAdapter != null) {
                mPagerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * EventBus calls this on the main thread. TYPE_GET_CATEGORIES rebuilds the categories and tabs;
     * TYPE_GET_POST_BY_CATEGORY delivers the posts of job.postCategory.
     */
    public void onEventMainThread(PostsJob job) {
        switch (job.getType()) {
            // Reloads categories and rebuilds the tabs. The current selection survives if its id
            // is still listed.
            case PostsJob.TYPE_GET_CATEGORIES: {
                updatePostCategoryInfo(PostCategory.all());
                initPostGroupTabs();
                break;
            }
            // Posts for a category whose page is not instantiated are ignored here; onPageSelected
            // later reads category.posts() for that page.
            case PostsJob.TYPE_GET_POST_BY_CATEGORY: {
                String id = "" + job.postCategory.getCategoryId();
                List<Post> posts = job.postCategory.posts();
                UltimateRecyclerView recyclerView = mRecyclerViews.get(id);
                if (recyclerView != null) {
                    recyclerView.setRefreshing(false);
                    // Cancels the refresh timeout posted for this category only; other categories'
                    // timeouts stay pending.
                    mPostsHandler.get(id).removeCallbacks(mLoadingTimeout);
                    // The empty state shows the "no posts" text and hides the loading spinner and
                    // loading text that onPageSelected may have shown.
                    if (posts.isEmpty()) {
                        recyclerView.showEmptyView();
                        recyclerView.findViewById(R.id.pb_loading).setVisibility(View.GONE);
                        recyclerView.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                        recyclerView.findViewById(R.id.tv_loading).setVisibility(View.GONE);
                    } else {
                        recyclerView.hideEmptyView();
                        PostAdapter adapter = mRecyclerAdapters.get(id);
                        adapter.setPosts(posts);
                        // Only non-empty results are stored, so load-more always continues from a
                        // job that returned posts.
                        mPostsJobs.put(id, job);
                        // A fresh footer view is inflated each time load-more is turned back on.
                        // Without a next page, load-more stays off.
                        if (job.hasNextPage()) {
                            recyclerView.reenableLoadmore(View.inflate(getActivity(), R.layout.item_bottom_progressbar, null));
                        } else {
                            recyclerView.disableLoadmore();
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code of 3000 refetches the current category's posts; the answer comes back as
        // a TYPE_GET_POST_BY_CATEGORY event.
        if (resultCode == 3000) {
            PostsJob.requestGetPostListByCategory(mPostGroupNames.get(mCurrentCategoryId));
        }
    }

    /**
     * Leaves the activity's buttons unchanged when no category is selected. A category with
     * allowPublish 0 clears them; any other value shows a new-post button that calls createPost.
     */
    private void updateActivityNavegations() {
        PostCategory category = mPostGroupNames.get(mCurrentCategoryId);
        if (category != null) {
            LauncherActivity activity = ((LauncherActivity) getActivity());
            if (category.getAllowPublish() == 0) {
                activity.clearNavigationStatus();
            } else {
                activity.setupNavigationNext(getResources().getDrawable(R.drawable.button_new_post),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                createPost();
                            }
                        });
            }
        }
    }

    ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            MobclickAgent.onEvent(getActivity(), "kBarPageChangeChannel");
            // Channel events are numbered from 1, so position 0 is reported as channel 1.
            MobclickAgent.onEvent(getActivity(), "kBarPageChannle" + (position + 1));
            String nextCategoryId = mPostGroupTypes.get(position);
            switchTabsState(mCurrentCategoryId, nextCategoryId);

            PostAdapter adapter = mRecyclerAdapters.get(nextCategoryId);
            PostCategory category = mPostGroupNames.get(nextCategoryId);
            List<Post> postList = category.posts();
            UltimateRecyclerView recyclerView = mRecyclerViews.get(nextCategoryId);
            if (recyclerView != null) {
                // With no cached posts, the page asks for them and shows its loading state until
                // onEventMainThread delivers the result. Otherwise the cached list is shown at
                // once.
                if (postList.isEmpty()) {
                    PostsJob.requestGetPostListByCategory(category);
                    recyclerView.showEmptyView();
                    recyclerView.findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
                    recyclerView.findViewById(R.id.tv_empty).setVisibility(View.GONE);
                    recyclerView.findViewById(R.id.tv_loading).setVisibility(View.VISIBLE);
                } else {
                    recyclerView.hideEmptyView();
                    adapter.setPosts(postList);
                }
                mCurrentCategoryId = nextCategoryId;
                updateActivityNavegations();
                scrollTo(mSubTabLayouts.get(mCurrentCategoryId));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Each page is keyed by its category id string. instantiateItem returns that id as the page
     * object, and isViewFromObject matches a view by looking the id up in mRecyclerViews.
     */
    private class PostPagerAdapter extends PagerAdapter {
        public PostPagerAdapter() {
            super();
        }

        @Override
        public int getCount() {
            return mPostGroupTypes.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == mRecyclerViews.get(object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final UltimateRecyclerView recyclerView = (UltimateRecyclerView) View.inflate(getActivity(), R.layout.fragment_common_recycler_view, null);
            final String categoryId = mPostGroupTypes.get(position);
            // Registers the new view under its id, replacing any earlier entry for that category.
            mRecyclerViews.put(categoryId, recyclerView);
            ScrollSmoothLineaerLayoutManager layoutManager = new ScrollSmoothLineaerLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false, 300);
            recyclerView.setLayoutManager(layoutManager);
            mLayoutManager.put(recyclerView, layoutManager);

            // Reuses the category's adapter while one exists; otherwise it builds one from
            // DataUpdateManager's list for that category.
            PostAdapter adapter = mRecyclerAdapters.get(categoryId);
            if (adapter == null) {
                adapter = new PostAdapter(DataUpdateManager.getInstance().getPostList(mPostGroupNames.get(categoryId)));
                mRecyclerAdapters.put(categoryId, adapter);
            }
            recyclerView.setAdapter(adapter);
            container.addView(recyclerView);
            // The tag holds the page's category, which the refresh listener reads when it requests
            // posts.
            recyclerView.setTag(mPostGroupNames.get(categoryId));
            // 设置下拉刷新和上拉加载更多监听
            recyclerView.setDefaultOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    PostsJob.requestGetPostListByCategory((PostCategory) recyclerView.getTag());
                    mPostsHandler.get(categoryId).postDelayed(mLoadingTimeout, 10000);
                }
            });

            adapter.setCustomLoadMoreView(View.inflate(getActivity(), R.layout.item_bottom_progressbar, null));
            // Asks the stored job of the current category, not necessarily this page's, for its
            // next page. mPostsJobs has an entry only after a non-empty result, and that is also
            // the only case that turns load-more on.
            recyclerView.setOnLoadMoreListener(new UltimateRecyclerView.OnLoadMoreListener() {
                @Override
                public void loadMore(int itemsCount, int maxLastVisiblePosition) {
                    mPostsJobs.get(mCurrentCategoryId).updatePage();
                }
            });
            // Load-more stays off until onEventMainThread sees a result with a next page.
            recyclerView.disableLoadmore();

            // 设置添加和删除动画
            recyclerView.setItemAnimator(new FadeInAnimator());
            recyclerView.getItemAnimator().setAddDuration(300);
            recyclerView.getItemAnimator().setRemoveDuration(300);

            // 设置分割线
            recyclerView.addItemDecoration(
                    new HorizontalDividerItemDecoration.Builder(getActivity())
                            .colorResId(R.color.activity_body_bg)
                            .sizeResId(R.dimen.post_item_divider)
                            .marginResId(R.dimen.activity_horizontal_margin, R.dimen.activity_horizontal_margin)
                            .build());
            return categoryId;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The adapter and layout manager are dropped together with the view, so a recreated
            // page builds new ones.
            container.removeView(mRecyclerViews.get(object));
            // The layout manager entry is looked up through mRecyclerViews, so this must run
            // before the view's entry is removed on the next lines.
            mLayoutManager.remove(mRecyclerViews.get(object));
            mRecyclerAdapters.remove(object);
            mRecyclerViews.remove(object);
        }
    }

    /**
     * Shared by every row. Each view carries its own tag: avatar and nickname carry the user id,
     * the praise icon carries its ViewHolder, and the row root carries the post id.
     */
    private View.OnClickListener mPstItemClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.iv_portrait:
                case R.id.tv_nike_name: {
                    Intent intent = new Intent(getActivity(), SubContentActivity.class);
                    intent.setAction("user_details");
                    intent.putExtra("user_id", ((Integer) v.getTag()).intValue());
                    startActivity(intent);

                    // 统计事件
                    MobclickAgent.onEvent(getActivity(), "kBarPageHeadClick");
                    break;
                }
                // Users for whom checkUid returns -1 get no action and no analytics event.
                case R.id.iv_praise: {
                    if (OliveApplication.getInstance().checkUid(getActivity()) == -1) {
                        break;
                    }
                    // 刷新数量
                    ViewHolder viewHolder = (ViewHolder) v.getTag();
                    // Praise is applied locally before the request is sent: the post is marked
                    // praised, its count goes up by one, and the icon becomes unclickable, so a
                    // second tap on the same row sends nothing.
                    if (!viewHolder.post.isPraised()) {
                        ImageView ivPraise = (ImageView) v;
                        viewHolder.post.setIsFavour(1);
                        viewHolder.post.setFavourCount(viewHolder.post.getFavourCount() + 1);
                        viewHolder.praiseCount.setText(viewHolder.post.getFavourCount() + "");
                        PostsJob.requestPutPostPraise(viewHolder.post.getPostId());
                        // 更改图片
                        v.setClickable(false);
                        ivPraise.setImageResource(R.mipmap.praise_checked);
                    }

                    // 统计事件
                    MobclickAgent.onEvent(getActivity(), "kBarPageLikes");
                    break;
                }
                // The row root gets this listener in onCreateViewHolder, and its post-id tag is
                // set in onBindViewHolder.
                case R.id.layout_post_item: {
                    Intent intent = new Intent(getActivity(), SubContentActivity.class);
                    intent.setAction("post_details");
                    intent.putExtra("post_id", ((Integer) v.getTag()).intValue());
                    startActivity(intent);
                    break;
                }
            }
        }
    };

    /**
     * Keeps its own list of posts, copied from the given list, so later changes to the source list
     * are not shown until setPosts is called.
     */
    private class PostAdapter extends UltimateViewAdapter {

        LinkedList<Post> posts = new LinkedList<>();

        int dimensionPixelSize = getResources().getDimensionPixelSize(R.dimen.portrait_size_small);

        /**
         * Half the screen width in pixels; attachment thumbnails are requested at this width.
         */
        int thumbnailWidth = getResources().getDisplayMetrics().widthPixels / 2;

        public PostAdapter(List<Post> posts) {
            this.posts.addAll(posts);
        }

        @Override
        public RecyclerView.ViewHolder getViewHolder(View view) {
            return new ViewHolder(view);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_post, viewGroup, false);
            v.setOnClickListener(mPstItemClickedListener);
            return getViewHolder(v);
        }

        @Override
        public int getAdapterItemCount() {
            return posts.size();
        }

        @Override
        public long generateHeaderId(int i) {
            return 0;
        }

        /**
         * The position equal to the post count has no post and is skipped. Every other holder is
         * fully reset, because holders are reused for different posts.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (i != getAdapterItemCount()) {
                Post post = posts.get(i);
                User userProfile = post.getUserProfile();
                ViewHolder holder = (ViewHolder) viewHolder;
                holder.post = post;
                holder.portraitView.setTag(userProfile.getUid());
                holder.tvNikename.setTag(userProfile.getUid());
                holder.portraitView.setOnClickListener(mPstItemClickedListener);
                holder.tvNikename.setOnClickListener(mPstItemClickedListener);
                holder.tvCreatedTime.setText(TimeUtils.toDetails(getResources(), post.getCreatedTime()));
                holder.tvPostTitle.setText(post.getTitle() + "");
                holder.tvPostContent.setText(post.getContent());
                holder.praiseCount.setText(post.getFavourCount() + "");
                holder.replayCount.setText(post.getCommentCount() + "");
                // A post with null tags hides the whole tag row.
                holder.layoutTags.setVisibility(post.getTags() == null ? View.GONE : View.VISIBLE);
                holder.tvTags.setText(post.getTags());
                // Both branches set the icon and its clickability, so a reused holder never keeps
                // the previous post's praise state. Only unpraised posts get the holder tag and
                // the listener that the praise click needs.
                if (post.isPraised()) {
                    holder.ivPraise.setImageResource(R.mipmap.praise_checked);
                    holder.ivPraise.setClickable(false);
                } else {
                    holder.ivPraise.setImageResource(R.mipmap.praise);
                    holder.ivPraise.setClickable(true);
                    holder.ivPraise.setTag(holder);
                    holder.ivPraise.setOnClickListener(mPstItemClickedListener);
                }
                holder.replayCount.setClickable(false);
                // The comment icon only shows whether the post has any comments, checked when the
                // count is above 0; it is not clickable.
                holder.replayCount.setChecked(post.getCommentCount() > 0);
                if (userProfile.getAvatar() != null) {
                    FrescoUtils.setResizeController(holder.portraitView, userProfile.getAvatar(), dimensionPixelSize);
                } else {
                    // Without an avatar the image is replaced, so a reused holder does not keep
                    // another user's portrait.
                    holder.portraitView.setImageURI(Uri.parse(""));
                }
                holder.tvNikename.setText(userProfile.getNickname());


                holder.layout.setTag(post.getPostId());
                List<PostAttachment> attachments = post.attachments();

                // All three slots start invisible, so they keep their space, and square; they are
                // then filled in order. With 2 attachments, slots 1 and 2 become visible, get(2)
                // throws, and slot 3 stays invisible. With no attachments, all three are removed
                // from the layout.
                if (attachments != null && !attachments.isEmpty()) {
                    holder.attachImage1.setVisibility(View.INVISIBLE);
                    holder.attachImage1.setAspectRatio(1);
                    holder.attachImage2.setVisibility(View.INVISIBLE);
                    holder.attachImage2.setAspectRatio(1);
                    holder.attachImage3.setVisibility(View.INVISIBLE);
                    holder.attachImage3.setAspectRatio(1);

                    try {
                        PostAttachment attachment = attachments.get(0);
                        Uri image = Uri.parse(attachment.getThumbnailUrl());
                        // The requested height keeps the attachment's aspect ratio. For example, a
                        // width of 540 and a 800 x 600 attachment give 540 * (600 / 800) = 405.
                        FrescoUtils.setResizeController(holder.attachImage1, image, thumbnailWidth, (int) (thumbnailWidth * ((float) attachment.getH() / attachment.getW())));
                        holder.attachImage1.setTag(image);
                        holder.attachImage1.setVisibility(View.VISIBLE);

                        attachment = attachments.get(1);
                        image = Uri.parse(attachments.get(1).getThumbnailUrl());
                        FrescoUtils.setResizeController(holder.attachImage2, image, thumbnailWidth, (int) (thumbnailWidth * ((float) attachment.getH() / attachment.getW())));
                        holder.attachImage2.setTag(image);
                        holder.attachImage2.setVisibility(View.VISIBLE);

                        attachment = attachments.get(2);
                        image = Uri.parse(attachments.get(2).getThumbnailUrl());
                        FrescoUtils.setResizeController(holder.attachImage3, image, thumbnailWidth, (int) (thumbnailWidth * ((float) attachment.getH() / attachment.getW())));
                        holder.attachImage3.setTag(image);
                        holder.attachImage3.setVisibility(View.VISIBLE);
                    } catch (IndexOutOfBoundsException e) {
                        // 附件不足三张时，其余图片保持隐藏
                    }
                } else {
                    holder.attachImage1.setVisibility(View.GONE);
                    holder.attachImage2.setVisibility(View.GONE);
                    holder.attachImage3.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup) {
            return null;
        }

        @Override
        public void onBindHeaderViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        }

        /**
         * Replaces the whole list and redraws every row, with no per-item change animations.
         */
        public void setPosts(List<Post> posts) {
            this.posts.clear();
            this.posts.addAll(posts);
            notifyDataSetChanged();
        }
    }

    /**
     * Binds its fields only when the root's id is layout_post_item. Holders made for any other
     * view keep every field null.
     */
    static class ViewHolder extends UltimateRecyclerviewViewHolder {

        @Bind(R.id.iv_portrait)
        SimpleDraweeView portraitView;
        @Bind(R.id.tv_nike_name)
        TextView tvNikename;
        @Bind(R.id.tv_created_time)
        TextView tvCreatedTime;
        @Bind(R.id.tv_post_title)
        TextView tvPostTitle;
        @Bind(R.id.tv_post_content)
        TextView tvPostContent;
        @Bind(R.id.iv_attachment1)
        SimpleDraweeView attachImage1;
        @Bind(R.id.iv_attachment2)
        SimpleDraweeView attachImage2;
        @Bind(R.id.iv_attachment3)
        SimpleDraweeView attachImage3;
        @Bind(R.id.tv_replay_count)
        CheckableImageView replayCount;
        @Bind(R.id.tv_praise_count)
        TextView praiseCount;
        @Bind(R.id.iv_praise)
        ImageView ivPraise;
        @Bind(R.id.iv_post_tags)
        View layoutTags;
        @Bind(R.id.tv_post_tags)
        TextView tvTags;

        View layout;
        /**
         * The post last bound to this holder; the praise click updates it through the holder's
         * tag.
         */
        private Post post;

        public ViewHolder(View itemView) {
            super(itemView);
            if (itemView.getId() == R.id.layout_post_item) {
                layout = itemView;
                ButterKnife.bind(this, itemView);
            }
        }
    }
}
