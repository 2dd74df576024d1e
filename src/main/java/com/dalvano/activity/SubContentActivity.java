/*
 * Hosts one screen chosen by the launching Intent's action. onCreate maps each ACTION_ constant to
 * a fragment, hands it ids read from the extras, and puts it into R.id.layout_fragment. The shared
 * title bar is driven through the public setPageName, setupNavigationNext, setNavigationPopupNum
 * and clearNavigationStatus methods. A full-screen image preview layered over the content is
 * opened by showImage or showImages. onBackPressed closes that preview first, and otherwise pops
 * fragments or returns to LauncherActivity. Every activity start from here uses the fade/hold
 * transition, and Umeng analytics is told of each resume and pause.
 */
package com.dalvano.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.Select;
import com.dalvano.R;
import com.dalvano.fragment.BrowserFragment;
import com.dalvano.fragment.chat.ChatFragment;
import com.dalvano.fragment.chat.ChatRoomListFragment;
import com.dalvano.fragment.main.FansFragment;
import com.dalvano.fragment.main.PersonalInfoFragment;
import com.dalvano.fragment.main.PostCommentsFragment;
import com.dalvano.fragment.main.PraiseFragment;
import com.dalvano.fragment.main.SettingsFragment;
import com.dalvano.fragment.main.WatchingFragment;
import com.dalvano.fragment.post.PostCreateFragment;
import com.dalvano.fragment.post.PostDetailsFragment;
import com.dalvano.fragment.post.UserDetailsFragment;
import com.dalvano.fragment.product.EditRecipientFragment;
import com.dalvano.fragment.product.FavourListFragment;
import com.dalvano.fragment.product.OrderListFragment;
import com.dalvano.fragment.product.PayFragment;
import com.dalvano.fragment.product.ProductDetailFragment;
import com.dalvano.fragment.product.ShoppingCartFragment;
import com.dalvano.fragment.product.TopicFragment;
import com.dalvano.model.PostCategory;
import com.dalvano.model.ProductTopic;
import com.dalvano.rongim.msg.MessageTarget;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.LinkedList;
import java.util.List;

public class SubContentActivity extends FragmentActivity {
    private static final String TAG = "SubContentActivity";
    /**
     * These fields are assigned by SubContentActivity$$ViewBinder in onCreate and nulled in
     * onDestroy. They are package-private because the binder writes them directly.
     */
    @Bind(R.id.page_name)
    TextView tvPageName;
    @Bind(R.id.tv_navigation_next)
    TextView tvNavigationNext;
    @Bind(R.id.iv_navigation_next)
    ImageView ivNavigationNext;
    @Bind(R.id.iv_navigation_previous)
    ImageView ivNavigationPrevious;

    /**
     * Badge container in the title bar; its tv_popup_num child holds the text set by
     * setNavigationPopupNum.
     */
    @Bind(R.id.layout_popup_num_title)
    View mLayoutPopupNumInTitle;
    @Bind(R.id.image_preview)
    SimpleDraweeView ivImagePreview;
    @Bind(R.id.image_preview_pager)
    ViewPager vpImagePreview;
    @Bind(R.id.layout_page_indicator)
    CirclePageIndicator pagerIndicator;
    /**
     * Full-screen preview overlay; its visibility decides whether back closes the preview or
     * leaves the screen.
     */
    @Bind(R.id.layout_image_preview)
    View layoutImagePreview;


    /**
     * Intent actions understood by onCreate. An action not listed here matches no case, and the
     * fragment container stays empty.
     */
    public static final String ACTION_USER_DETAILS = "user_details";
    public static final String ACTION_POST_DETAILS = "post_details";
    public static final String ACTION_CREATE_POST = "create_post";
    public static final String ACTION_GOODS_DETAILS = "goods_details";
    public static final String ACTION_SHOPPING_CART = "shopping_cart";
    public static final String ACTION_PAY = "pay";
    public static final String ACTION_CHAT_ROOMS = "chat_room_list";
    public static final String ACTION_START_CHAT = "start_chat";
    public static final String ACTION_SETTINGS = "settings";
    public static final String ACTION_LIST_POST_COMMENTS = "all_product_comments";
    public static final String ACTION_LIST_POST_PRAISES = "all_product_praises";
    public static final String ACTION_LIST_PRODUCT_ORDERS = "all_product_orders";
    public static final String ACTION_LIST_PRODUCT_CART = "all_product_cart";
    public static final String ACTION_LIST_PRODUCT_FAVOUR = "all_product_favour";
    public static final String ACTION_EDIT_RECIPIENT = "edit_recipients";
    public static final String ACTION_PERSON_INFO = "personal_info";
    public static final String ACTION_LIST_WATCHING = "all_watching";
    public static final String ACTION_LIST_FANS = "all_fans";
    public static final String ACTION_PRODUCTS_OF_TOPIC = "products_of_topic";
    public static final String ACTION_CREDIT_PAGE = "credit";

    /**
     * Extra keys read in onCreate. The id extras are ints that default to 0 when absent, and
     * CHAT_TARGET carries a Parcelable MessageTarget.
     */
    public static final String USER_ID = "user_id";
    public static final String POST_ID = "post_id";
    public static final String GOODS_ID = "goods_id";
    public static final String TOPIC_ID = "topic_id";
    public static final String CATEGORY_ID = "category_id";
    public static final String CHAT_TARGET = "chat_target";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_content);
        // Binding has to follow setContentView, because the views are looked up in the layout it
        // inflated.
        ButterKnife.bind(this);

        // The back arrow is shown for every action, so every screen can be left from the title
        // bar.
        ivNavigationPrevious.setVisibility(View.VISIBLE);

        Intent intent = getIntent();
        String action = intent.getAction();
        Log.d(TAG, intent.toString());
        FragmentTransaction ft;
        // The intent must carry an action, because a switch on a null String throws
        // NullPointerException.
        switch (action) {
            case ACTION_POST_DETAILS:
                // A missing POST_ID yields 0, which is passed on to the fragment unchecked.
                int postId = intent.getIntExtra(POST_ID, 0);
                PostDetailsFragment fragment = new PostDetailsFragment();
                fragment.setPostId(postId);

                ft = getSupportFragmentManager().beginTransaction();
                // replace plus commit without addToBackStack, as in every case, so the first
                // fragment adds no back-stack entry. onBackPressed therefore sees a count of 0 on
                // this screen.
                ft.replace(R.id.layout_fragment, fragment).commit();
                break;
            case ACTION_USER_DETAILS:
                UserDetailsFragment userDetailsFragment = new UserDetailsFragment();
                ft = getSupportFragmentManager().beginTransaction();
                userDetailsFragment.setUid(intent.getIntExtra(USER_ID, 0));

                ft.replace(R.id.layout_fragment, userDetailsFragment).commit();
                break;

            case ACTION_CREATE_POST:
                // With ADJUST_NOTHING the window neither resizes nor pans when the keyboard opens,
                // and this applies only to the post-creation screen.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                PostCreateFragment postCreateFragment = new PostCreateFragment();
                int categoryId = intent.getIntExtra(CATEGORY_ID, 0);
                // ActiveAndroid query on the local PostCategory table. executeSingle returns the
                // first matching row, or null when no stored row has this categoryId.
                PostCategory category = new Select().from(PostCategory.class).where("categoryId=?", categoryId).executeSingle();
                postCreateFragment.setPostCategory(category);
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.layout_fragment, postCreateFragment).commit();
                break;

            case ACTION_GOODS_DETAILS:
                ProductDetailFragment detailFragment = new ProductDetailFragment();
                detailFragment.setProductId(intent.getIntExtra(GOODS_ID, 0));

                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.layout_fragment, detailFragment).commit();
                break;

            // Same fragment as ACTION_LIST_PRODUCT_CART; the two actions differ only by name.
            case ACTION_SHOPPING_CART:
                ShoppingCartFragment cartFragment = new ShoppingCartFragment();
                ft = getSupportFragmentManager().beginTransaction();
                ft.replace(R.id.layout_fragment, cartFragment).commit();
                break;

            case  ACTION_PAY:
                ft = getSupportFragmentManager().beginTransaction();
                PayFragment pay = new PayFragment();
                ft.replace(R.id.layout_fragment, pay).commit();
                break;

            case ACTION_CHAT_ROOMS:
                ft = getSupportFragmentManager().beginTransaction();
                ChatRoomListFragment chatRoomListFragment = new ChatRoomListFragment();
                ft.replace(R.id.layout_fragment, chatRoomListFragment).commit();
                // The fragment fetches the rooms once it listens for them.
                break;

            case ACTION_START_CHAT:
                ft = getSupportFragmentManager().beginTransaction();
                ChatFragment chatFragment = new ChatFragment();
                // getParcelableExtra returns null when CHAT_TARGET is absent, and that null is
                // passed to the fragment as is.
                chatFragment.setTarget((MessageTarget) getIntent().getParcelableExtra(CHAT_TARGET));
                ft.replace(R.id.layout_fragment, chatFragment).commit();
                break;

            case ACTION_SETTINGS:
                ft = getSupportFragmentManager().beginTransaction();
                SettingsFragment sf = new SettingsFragment();
                ft.replace(R.id.layout_fragment, sf).commit();
                break;

            case ACTION_LIST_POST_COMMENTS:
                ft = getSupportFragmentManager().beginTransaction();
                PostCommentsFragment postCommentsFragment = new PostCommentsFragment();
                ft.replace(R.id.layout_fragment, postCommentsFragment).commit();
                break;

            case ACTION_LIST_POST_PRAISES:
                ft = getSupportFragmentManager().beginTransaction();
                PraiseFragment pf = new PraiseFragment();
                ft.replace(R.id.layout_fragment, pf).commit();
                break;
            case ACTION_LIST_PRODUCT_ORDERS:
                ft = getSupportFragmentManager().beginTransaction();
                OrderListFragment of = new OrderListFragment();
                ft.replace(R.id.layout_fragment, of).commit();
                break;

            case ACTION_LIST_PRODUCT_CART:
                ft = getSupportFragmentManager().beginTransaction();
                ShoppingCartFragment scf = new ShoppingCartFragment();
                ft.replace(R.id.layout_fragment, scf).commit();
                break;

            case ACTION_LIST_PRODUCT_FAVOUR:
                ft = getSupportFragmentManager().beginTransaction();
                FavourListFragment flf = new FavourListFragment();
                ft.replace(R.id.layout_fragment, flf).commit();
                break;

            case ACTION_EDIT_RECIPIENT:
                ft = getSupportFragmentManager().beginTransaction();
                EditRecipientFragment srf = new EditRecipientFragment();
                ft.replace(R.id.layout_fragment, srf).commit();
                break;

            case ACTION_PERSON_INFO:
                ft = getSupportFragmentManager().beginTransaction();
                PersonalInfoFragment pif = new PersonalInfoFragment();
                ft.replace(R.id.layout_fragment, pif).commit();
                break;
            case ACTION_LIST_WATCHING:
                ft = getSupportFragmentManager().beginTransaction();
                WatchingFragment watchingFragment = new WatchingFragment();
                ft.replace(R.id.layout_fragment, watchingFragment).commit();
                break;

            case ACTION_LIST_FANS:
                ft = getSupportFragmentManager().beginTransaction();
                FansFragment fansFragment = new FansFragment();
                ft.replace(R.id.layout_fragment, fansFragment).commit();
                break;

            case ACTION_PRODUCTS_OF_TOPIC:
                ft = getSupportFragmentManager().beginTransaction();
                TopicFragment topicFragment = new TopicFragment();
                // The topic is looked up by this id, which is 0 when the extra is absent, before
                // the fragment is committed.
                int topicId = intent.getIntExtra(TOPIC_ID, 0);
                topicFragment.setTopic(ProductTopic.getTopic(topicId));
                ft.replace(R.id.layout_fragment, topicFragment).commit();
                break;

            // Last case, so it needs no break. The title is a fixed string, and the address comes
            // from the credits_url resource.
            case ACTION_CREDIT_PAGE:
                ft = getSupportFragmentManager().beginTransaction();
                BrowserFragment browserFragment = new BrowserFragment();
                browserFragment.setTitle("积分商城");
                browserFragment.setUrl(getString(R.string.credits_url));
                ft.replace(R.id.layout_fragment, browserFragment).commit();
        }
    }

    /**
     * Hides both next-action views, then defers to onBackPressed. The arrow therefore closes the
     * image preview or leaves the screen exactly as the back key does. The badge is left as it is.
     */
    @OnClick(R.id.iv_navigation_previous)
    public void gotoPreviousPage() {
        // clear all navigation component;
        ivNavigationNext.setVisibility(View.GONE);
        tvNavigationNext.setVisibility(View.GONE);
        onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binder runs after super.onDestroy. From here on, the bound fields are null, and
        // calls such as setPageName would throw.
        ButterKnife.unbind(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics measures the time between this onResume and the matching onPause, so the
        // two calls must stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Fails if called before ButterKnife.bind in onCreate or after onDestroy, because tvPageName
     * is null then.
     */
    public void setPageName(String pageName) {
        tvPageName.setText(pageName);
    }

    /**
     * Text variant: it hides the badge and the icon button, then shows the text button with this
     * label. The new listener replaces any earlier one on the text view.
     */
    public void setupNavigationNext(String btnText, View.OnClickListener clickListener) {
        mLayoutPopupNumInTitle.setVisibility(View.GONE);

        ivNavigationNext.setVisibility(View.GONE);
        tvNavigationNext.setVisibility(View.VISIBLE);

        tvNavigationNext.setText(btnText);
        tvNavigationNext.setOnClickListener(clickListener);
    }

    /**
     * Icon variant, mirror of the text overload. The text button is hidden, but its earlier
     * listener stays attached for a later text call to replace.
     */
    public void setupNavigationNext(Drawable drawable, View.OnClickListener clickListener) {
        mLayoutPopupNumInTitle.setVisibility(View.GONE);

        tvNavigationNext.setVisibility(View.GONE);
        ivNavigationNext.setVisibility(View.VISIBLE);

        ivNavigationNext.setImageDrawable(drawable);
        ivNavigationNext.setOnClickListener(clickListener);
    }

    /**
     * Resets the right side of the title bar. Both next-action views and, through
     * setNavigationPopupNum(null), the badge are hidden, while their text, image and listeners
     * stay set.
     */
    public void clearNavigationStatus() {
        ivNavigationNext.setVisibility(View.GONE);
        tvNavigationNext.setVisibility(View.GONE);
       setNavigationPopupNum(null);
    }

    /**
     * null hides the badge; any non-null string shows it with that text.
     */
    public void setNavigationPopupNum(String num) {
        if (num == null) {
            mLayoutPopupNumInTitle.setVisibility(View.GONE);
        } else {
            mLayoutPopupNumInTitle.setVisibility(View.VISIBLE);
            // The badge's text view is not bound, so it is looked up inside the container on each
            // call.
            TextView tvNum = (TextView) mLayoutPopupNumInTitle.findViewById(R.id.tv_popup_num);
            tvNum.setText(num);
        }
    }

    /**
     * Example: with the preview open, back fades it out over 300 ms and the screen stays. With it
     * closed and no back-stack entries, LauncherActivity is started, with the transition from
     * startActivity below, and super then finishes this activity. With entries, super pops the top
     * fragment and no launcher is started.
     */
    @Override
    public void onBackPressed() {
        if (layoutImagePreview.getVisibility() == View.VISIBLE) {
            AlphaAnimation animation = new AlphaAnimation(1f, 0f);
            animation.setDuration(300);
            // setAnimation attaches the fade so it plays as the view is drawn disappearing, rather
            // than cutting straight to GONE.
            layoutImagePreview.setAnimation(animation);
            layoutImagePreview.setVisibility(View.GONE);
        } else {
            if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                Intent intent = new Intent(this, LauncherActivity.class);
                startActivity(intent);
            }
            super.onBackPressed();
            // Placed after super, so the finishing activity leaves without any window animation.
            overridePendingTransition(0,0);
        }
    }

    /**
     * Every start through this activity, including the launcher start in onBackPressed, gets the
     * fade-in over hold transition.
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

    /**
     * Wraps the single Uri in a one-item list and opens it at page 0. It then hides the indicator
     * that showImages has just made visible, because one page needs no dots, so this order must be
     * kept.
     */
    public void showImage(Uri image) {
        List<Uri> images = new LinkedList<>();
        images.add(image);
        showImages(images, 0);
        pagerIndicator.setVisibility(View.GONE);
    }

    /**
     * Fades the preview in and installs a new adapter for the given list. The indicator is rebound
     * to it and shown each time. position selects the first page shown, e.g. 2 opens the third image.
     */
    public void showImages(List<Uri> images, int position) {

        // Fades the overlay in from transparent over 300 ms, the reverse of the fade-out used in
        // onBackPressed and on image taps.
        AlphaAnimation animation = new AlphaAnimation(0f, 1f);
        animation.setDuration(300);
        layoutImagePreview.setAnimation(animation);
        layoutImagePreview.setVisibility(View.VISIBLE);

        // setViewPager must come after setAdapter, because CirclePageIndicator refuses a pager
        // that has no adapter.
        vpImagePreview.setAdapter(new ImagePreviewPagerAdapter(this, images));
        pagerIndicator.setViewPager(vpImagePreview);
        pagerIndicator.setVisibility(View.VISIBLE);
        // Set after the indicator is bound, so the dots follow the jump. ViewPager clamps an
        // out-of-range position; for a list of 3, position 7 shows the last image.
        vpImagePreview.setCurrentItem(position);
    }

    /**
     * One page per Uri, built on demand by instantiateItem and removed by destroyItem. The
     * inflated root view is itself the key object, which is why isViewFromObject compares by
     * identity.
     */
    class ImagePreviewPagerAdapter extends PagerAdapter {
        private Context context;
        private List<Uri> attachments;

        public ImagePreviewPagerAdapter(Context context, List<Uri> attachments) {
            this.context = context;
            this.attachments = attachments;
        }

        @Override
        public int getCount() {
            return attachments.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without a parent and added to the container below, as PagerAdapter requires
            // of instantiateItem.
            View view = View.inflate(container.getContext(), R.layout.image_drawee_progress, null);
            final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.pb_image_loading);
            SimpleDraweeView simpleDraweeView = (SimpleDraweeView) view.findViewById(R.id.iv_review_image);
            // Each page gets its own hierarchy: a black placeholder, centre-inside scaling, a 300
            // ms fade-in, and a progress drawable that relays load progress to this page's
            // ProgressBar.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                    .setFadeDuration(300)
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_INSIDE)
                    .setPlaceholderImage(getResources().getDrawable(android.R.color.black))
                    .setProgressBarImage(new CustomProgressBar(progressBar))
                    .build();
            simpleDraweeView.setHierarchy(hierarchy);
            simpleDraweeView.setImageURI(attachments.get(position));
            // Tapping the image closes the whole preview with the same 300 ms fade used by
            // onBackPressed.
            simpleDraweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlphaAnimation animation = new AlphaAnimation(1f, 0f);
                    animation.setDuration(300);
                    layoutImagePreview.setAnimation(animation);
                    layoutImagePreview.setVisibility(View.GONE);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The object is the root view returned by instantiateItem, so removing it undoes the
            // addView there.
            container.removeView((View) object);
        }

        /**
         * A Drawable that draws nothing and only relays level changes to a ProgressBar, so load
         * progress appears as a native progress bar laid over the image.
         */
        class CustomProgressBar extends Drawable {
            private ProgressBar progressBar;

            public CustomProgressBar(ProgressBar bar) {
                progressBar = bar;
                // 10000 is the top of the Drawable level range, so each level maps onto progress
                // one to one.
                progressBar.setMax(10000);
                progressBar.setProgress(0);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void draw(Canvas canvas) { }

            @Override
            public void setAlpha(int alpha) { }

            @Override
            public void setColorFilter(ColorFilter cf) { }

            @Override
            public int getOpacity() {
                // UNKNOWN, because the drawable paints no pixels itself.
                return PixelFormat.UNKNOWN;
            }

            /**
             * Example: level 5000 sets the bar half full, and at 10000 the bar is hidden.
             * Returning true reports that the level change was handled.
             */
            @Override
            protected boolean onLevelChange(int level) {
                progressBar.setProgress(level);
                if (level == 10000) {
                    progressBar.setVisibility(View.GONE);
                }
                return true;
            }
        }
    }
}
