/*
 * Shows one product: an image pager, name and prices, a web page with three detail tabs, up to
 * three reviews, and actions to favour it, add it to the cart, open the cart, chat with customer
 * service and share it. onCreateView binds the views, registers on EventBus and asks
 * DataUpdateManager for the details. Whatever product comes back is drawn at once by
 * bindDataToShow, and later EventBus results redraw the details or fill the review rows on the
 * main thread. mProduct is the shared state read by the click handlers, the share dialog and the
 * tab handler, and it is null until details exist. Callers must set the product or its id before
 * the view is created.
 */
package com.dalvano.fragment.product;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.dalvano.DataUpdateManager;
import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.fragment.chat.ChatFragment;
import com.dalvano.fragment.chat.ShareProductFragment;
import com.dalvano.http.result.HttpProductReviewPage;
import com.dalvano.http.result.HttpResultProductDetails;
import com.dalvano.model.Product;
import com.dalvano.model.ProductCart;
import com.dalvano.model.ProductImage;
import com.dalvano.model.ProductReview;
import com.dalvano.rongim.msg.MessageTarget;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.DESUtil;
import com.dalvano.utils.TimeUtils;
import com.dalvano.utils.UmengshareContentUtils;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.util.List;

public class ProductDetailFragment extends UmengAnalyticsFragment {
    /**
     * Used as the log tag and as the back stack name for the cart, customer service and review
     * screens opened from here.
     */
    public static final String TAG = "ProductDetailFragment";

    /**
     * Set by setProduct or setProductId, and used on its own to reload the product when a details
     * event arrives.
     */
    private int mProductId;
    /**
     * Null until a product is supplied or loaded; the share button and the favour handler check it
     * before acting.
     */
    private Product mProduct;
    /**
     * Replaced whole by each review event. Only the first three entries are drawn, but the full
     * list is handed to the review list screen.
     */
    private List<ProductReview> mProductReviews;

    /**
     * One share controller per fragment. Each platform branch sets its content on it just before
     * postShare sends it.
     */
    final UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");

    @Bind(R.id.layout_page_indicator) CirclePageIndicator pagerIndicator;
    @Bind(R.id.vp_product_show) ViewPager vpProductShow;
    @Bind(R.id.web_product_descriptor) WebView webProductDescriptor;
    @Bind(R.id.btn_customer_service) ImageView btnCustomerService;

    @Bind(R.id.tv_product_name) TextView tvProductName;
    @Bind(R.id.tv_product_description) TextView tvProductDescription;
    @Bind(R.id.tv_product_price) TextView tvProductPrice;
    @Bind(R.id.tv_product_price_other) TextView tvProductPriceOther;

    @Bind(R.id.iv_product_favour) ImageView ivProductFavour;

    @Bind(R.id.layout_comment_list) ViewGroup layoutProductReview;

    private PagerAdapter mPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast means this fragment only runs inside SubContentActivity. The share listener
        // reads mProduct at click time, not when it is set up.
        SubContentActivity activity = (SubContentActivity) getActivity();
        activity.setPageName("商品详情");
        activity.setupNavigationNext("分享", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to share until the product's details are there.
                if (mProduct != null) {
                    showShareDialog();
                }
            }
        });

        // The views must be bound before bindDataToShow below uses them.
        View mainView = inflater.inflate(R.layout.fragment_product_details, container, false);
        ButterKnife.bind(this, mainView);
        // Registered before the details are requested and unregistered in onDestroyView, so the
        // event handlers run only while the bound views exist.
        EventBus.getDefault().register(this);

        // A product passed in through setProduct is refreshed from itself and its reviews are
        // requested; with only an id, the details are looked up by id. If the result is null,
        // bindDataToShow draws nothing, and the screen stays empty until a details event sets
        // mProduct.
        if (mProduct != null) {
            mProduct = DataUpdateManager.getProductDetails(mProduct);
            mProductReviews = DataUpdateManager.getProductReview(mProduct);
        } else {
            mProduct = DataUpdateManager.getProductDetails(mProductId);
        }
        bindDataToShow();

        return mainView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the cart count badge every time the screen resumes, for example after coming
        // back from the cart.
        setPopupNum(ProductFragment.getPopupNumStr());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields, and unregistering right after keeps the event handlers
        // from drawing into them.
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds the share sheet. One listener serves all of its buttons and branches on the clicked
     * id.
     */
    private void showShareDialog() {
        View dialogView = View.inflate(getActivity(), R.layout.dialog_layout_share, null);
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setView(dialogView).show();

        View.OnClickListener finishClickListener= new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

                SHARE_MEDIA media = null;
                // The share link is the base URL string with the DES-encrypted product id
                // appended. If encryption throws, the bare base URL is shared.
                String shareUrl = getString(R.string.post_share_url);
                try {
                    shareUrl += DESUtil.encrypt(mProduct.getProductId() + "", getString(R.string.encrypt_key));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                String imageUrl = mProduct.getImage();

                switch (v.getId()) {
                    case R.id.btn_shared_msg:
                        // When checkUid does not return -1, sharing to chat replaces this screen
                        // with ShareProductFragment. media stays null on this path, so the post
                        // step below never runs for it.
                        if (OliveApplication.getInstance().checkUid(getActivity()) != -1) {
                            FragmentTransaction ft = getFragmentManager().beginTransaction();
                            ShareProductFragment fragment = new ShareProductFragment();
                            fragment.setProduct(mProduct);
                            ft.addToBackStack("");
                            ft.replace(R.id.layout_fragment, fragment).commit();
                            MobclickAgent.onEvent(getActivity(), "kBuyPageShareToChat");
                            break;
                        }

                        return;
                    case R.id.btn_shared_qq:
                        // Each platform branch picks its target, puts the name, description, link
                        // and image into that platform's content type, sets it on mController and
                        // logs an event.
                        media = SHARE_MEDIA.QQ;

                        QQShareContent qqShareContent = UmengshareContentUtils.createQQContent(getActivity(), mProduct.getName(), mProduct.getDescription(), shareUrl, imageUrl);
                        mController.setShareMedia(qqShareContent);

                        MobclickAgent.onEvent(getActivity(), "kBuyPageShareToQQ");
                        break;
                    case R.id.btn_shared_qz:
                        media = SHARE_MEDIA.QZONE;

                        QZoneShareContent qZoneShareContent = UmengshareContentUtils.createQZContent(getActivity(), mProduct.getName(), mProduct.getDescription(), shareUrl, imageUrl);
                        mController.setShareMedia(qZoneShareContent);

                        MobclickAgent.onEvent(getActivity(), "kBuyPageShareToQzone");
                        break;
                    case R.id.btn_shared_wx:
                        media = SHARE_MEDIA.WEIXIN;

                        WeiXinShareContent  weixinShareContent = UmengshareContentUtils.createWeixinContent(getActivity(), mProduct.getName(), mProduct.getDescription(), shareUrl, imageUrl);
                        mController.setShareMedia(weixinShareContent);

                        MobclickAgent.onEvent(getActivity(), "kBuyPageShareToWechat");
                        break;
                    case R.id.btn_shared_wxq:
                        media = SHARE_MEDIA.WEIXIN_CIRCLE;

                        CircleShareContent circleShareContent = UmengshareContentUtils.createWxCircleContent(getActivity(), mProduct.getName(), mProduct.getDescription(), shareUrl, imageUrl);
                        mController.setShareMedia(circleShareContent);

                        MobclickAgent.onEvent(getActivity(), "kBuyPageShareToFriedns");
                        break;
                    case R.id.btn_shared_cancel:
                        dialog.dismiss();
                        break;
                    case R.id.btn_shared_inform:
                        Toast.makeText(getActivity(), "举报成功！", Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        break;
                }

                // Only the four platform buttons set media; the other buttons stop here.
                if (media == null) {
                    return;
                }
                // postShare sends the content last set on mController to the chosen platform.
                mController.postShare(getActivity(), media,
                        new SocializeListeners.SnsPostListener() {

                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
                                // A code of 200 is shown to the user as success; any other code is
                                // only logged together with its value.
                                if (eCode == 200) {
                                    Toast.makeText(getActivity(), "分享成功.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Log.d(TAG, "分享失败[" + eCode + "] ");
                                }
                            }
                        });
            }
        };

        // The same listener goes on every button, so the switch above decides what each one does.
        dialog.findViewById(R.id.btn_shared_msg).setOnClickListener(finishClickListener);
        dialog.findViewById(R.id.btn_shared_qq).setOnClickListener(finishClickListener);
        dialog.findViewById(R.id.btn_shared_qz).setOnClickListener(finishClickListener);
        dialog.findViewById(R.id.btn_shared_wx).setOnClickListener(finishClickListener);
        dialog.findViewById(R.id.btn_shared_wxq).setOnClickListener(finishClickListener);
        dialog.findViewById(R.id.btn_shared_cancel).setOnClickListener(finishClickListener);

        dialog.findViewById(R.id.btn_shared_inform).setVisibility(View.GONE);
    }

    /**
     * Acts only when checkUid does not return -1. The badge is refreshed right after the add so
     * that the new count shows.
     */
    @OnClick(R.id.btn_add_to_cart)
    public void addToShoppingCart() {
        if (OliveApplication.getInstance().checkUid(getActivity()) != -1) {
            ProductCart.addToShoppingCart(mProduct);
            setPopupNum(ProductFragment.getPopupNumStr());
            MobclickAgent.onEvent(getActivity(), "kBuyPageAddCart");
        }
    }

    @OnClick(R.id.btn_customer_service)
    public void gotoCustomerService() {
        // Opens a chat aimed at the customer service target in layout_fragment. The TAG back stack
        // entry lets back return here.
        if (OliveApplication.getInstance().checkUid(getActivity()) != -1) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.addToBackStack(TAG);
            ChatFragment fragment = new ChatFragment();
            fragment.setTarget(MessageTarget.createCustomService(getResources()));
            ft.replace(R.id.layout_fragment, fragment).commit();
            MobclickAgent.onEvent(getActivity(), "kBuyPageClickService");
        }
    }

    @OnClick(R.id.iv_product_favour)
    public void addToFavour() {
        // mProduct is checked because the icon can be tapped before the details have loaded.
        // Example: with isFavour false, a tap sets it true, saves it, shows the checked icon and
        // calls postProductFavour; a second tap reverses all four steps and calls
        // deleteProductFavour.
        if (OliveApplication.getInstance().checkUid(getActivity()) != -1 && mProduct != null) {
            // The state and icon flip before the server call, and the call posts or deletes
            // according to the new state. The stored product keeps the new state.
            mProduct.setFavour(!mProduct.isFavour());
            mProduct.save();
            ivProductFavour.setImageResource(mProduct.isFavour() ? R.mipmap.rating_big_checked : R.mipmap.rating_big);
            if (mProduct.isFavour()) {
                DataUpdateManager.getInstance().postProductFavour(mProduct);
            } else {
                DataUpdateManager.getInstance().deleteProductFavour(mProduct);
            }

            MobclickAgent.onEvent(getActivity(), "kBuyPageSaveItem");
        }
    }

    @OnClick(R.id.iv_product_cart)
    public void gotoShoppingCart() {
        // Opens the cart in layout_fragment on top of this screen, with back returning here.
        if (OliveApplication.getInstance().checkUid(getActivity()) != -1) {
            Fragment fragment = new ShoppingCartFragment();
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.addToBackStack(TAG);
            ft.replace(R.id.layout_fragment, fragment).commit();
            MobclickAgent.onEvent(getActivity(), "kBuyPageGoShoppingCart");
        }
    }

    @OnCheckedChanged({R.id.tab_product_descriptor, R.id.tab_product_specification, R.id.tab_product_service})
    public void detailTabs(CompoundButton view, boolean checked) {
        // Only a tab becoming checked loads a page, and an uncheck event does nothing. Each page
        // URL is a format string from resources filled with the product id.
        if (checked) {
            switch (view.getId()) {
            case R.id.tab_product_descriptor:
                webProductDescriptor.loadUrl(String.format(getString(R.string.product_detail1_url), mProduct.getProductId()));
                MobclickAgent.onEvent(getActivity(), "kBuyPageViewDetail");
                break;
            case R.id.tab_product_specification:
                webProductDescriptor.loadUrl(String.format(getString(R.string.product_detail2_url), mProduct.getProductId()));
                MobclickAgent.onEvent(getActivity(), "kBuyPageViewParam");
                break;
            case R.id.tab_product_service:
                webProductDescriptor.loadUrl(String.format(getString(R.string.product_detail3_url), mProduct.getProductId()));
                MobclickAgent.onEvent(getActivity(), "kBuyPageViewSH");
                break;
            }
        }
    }

    // Events
    public void onEventMainThread(HttpResultProductDetails.ProductDetailsPage detailsPage) {
        // Reloads the product by mProductId rather than taking it from the event, then requests
        // its reviews. The reviews themselves are drawn when an HttpProductReviewPage event
        // arrives.
        Product product = Product.getProduct(mProductId);
        DataUpdateManager.getProductReview(product);
        mProduct = product;

        bindDataToShow();
    }

    public void onEventMainThread(HttpProductReviewPage reviews) {
        // Takes the event's list as it is and redraws the review rows.
        mProductReviews = reviews.getResult();
        bindProductReviews();
    }

    /**
     * Does nothing while mProduct is null. It can run more than once, and each call sets a fresh
     * pager adapter and reloads the first tab's page.
     */
    private void bindDataToShow() {
        if (mProduct != null) {
            // The customer service button is made visible here, once a product is drawn.
            ivProductFavour.setImageResource(mProduct.isFavour() ? R.mipmap.rating_big_checked : R.mipmap.rating_big);
            btnCustomerService.setVisibility(View.VISIBLE);

            vpProductShow.setAdapter(new ProductShowPagerAdapter(getActivity(), mProduct));
            pagerIndicator.setViewPager(vpProductShow);

            tvProductName.setText(mProduct.getName());
            tvProductDescription.setText(mProduct.getDescription());
            tvProductPrice.setText(String.format(getString(R.string.product_format_price), mProduct.getPrice()));

            tvProductPriceOther.getPaint().setAntiAlias(true);
            // OR-ing the strike-through flag keeps the other paint flags and makes repeat calls
            // harmless.
            tvProductPriceOther.getPaint().setFlags(tvProductPriceOther.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            tvProductPriceOther.setText(String.format(getString(R.string.product_format_price_other), mProduct.getMarketPrice()));

            // LOAD_CACHE_ELSE_NETWORK uses any cached copy of the page, even a stale one, before
            // going to the network.
            webProductDescriptor.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            webProductDescriptor.loadUrl(String.format(getString(R.string.product_detail1_url), mProduct.getProductId()));
        }
    }

    private void bindProductReviews() {
        int N;
        // Needs a product and at least one review; otherwise the section is left as it is.
        if (mProduct != null && mProductReviews != null && !mProductReviews.isEmpty()) {
            layoutProductReview.setVisibility(View.VISIBLE);
            // Redraws: the rows of an earlier answer go first. Child 0 is the title with "more".
            layoutProductReview.removeViews(1, layoutProductReview.getChildCount() - 1);
            // At most three rows are drawn: 5 reviews give 3 rows and 2 reviews give 2.
            if (mProductReviews.size() > 3) {
                N = 3;
            } else {
                N = mProductReviews.size();
            }
            for (int i = 0; i < N; ++i) {
                ProductReview prv = mProductReviews.get(i);
                View cMainView = View.inflate(getActivity(), R.layout.item_product_comment, null);

                // The score is truncated to a whole number and each star uses up one. A score of
                // 3.7 becomes 3, so stars 1 to 3 are checked and 4 and 5 are empty; a score of 0
                // or less leaves all five empty, and 5 or more fills all five.
                int rating = (int) prv.getScore();
                ImageView rate1 = (ImageView) cMainView.findViewById(R.id.rating_1);
                ImageView rate2 = (ImageView) cMainView.findViewById(R.id.rating_2);
                ImageView rate3 = (ImageView) cMainView.findViewById(R.id.rating_3);
                ImageView rate4 = (ImageView) cMainView.findViewById(R.id.rating_4);
                ImageView rate5 = (ImageView) cMainView.findViewById(R.id.rating_5);
                rate1.setImageResource(rating-- > 0 ? R.mipmap.rating_big_checked : R.mipmap.rating_big);
                rate2.setImageResource(rating-- > 0 ? R.mipmap.rating_big_checked : R.mipmap.rating_big);
                rate3.setImageResource(rating-- > 0 ? R.mipmap.rating_big_checked : R.mipmap.rating_big);
                rate4.setImageResource(rating-- > 0 ? R.mipmap.rating_big_checked : R.mipmap.rating_big);
                rate5.setImageResource(rating-- > 0 ? R.mipmap.rating_big_checked : R.mipmap.rating_big);

                TextView createdTime = (TextView) cMainView.findViewById(R.id.tv_comment_created_time);
                TextView content = (TextView) cMainView.findViewById(R.id.tv_product_comments);
                createdTime.setText(TimeUtils.toDetails(getResources(), prv.getCreatedTime()));
                content.setText(prv.getContent());

                layoutProductReview.addView(cMainView);
            }

            // The "more" button gets its listener only when there are 3 or more reviews, and it
            // passes the whole list, not just the three rows drawn.
            if (mProductReviews.size() >= 3) {
                View moreReview = layoutProductReview.findViewById(R.id.btn_more_reviews);
                moreReview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProductReviewsList fragment = new ProductReviewsList();
                        fragment.setProductReviews(mProductReviews);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        ft.addToBackStack(TAG);
                        ft.replace(R.id.layout_fragment, fragment).commit();
                    }
                });
            }
        }
    }

    public void setPopupNum(String popupNumStr) {
        // getView must be non-null, so this works only while the fragment's view exists. Null or
        // empty text hides the badge, and any other text is shown as given.
        View numView = getView().findViewById(R.id.cart_popup_number_bottom);
        if (popupNumStr != null && !"".equals(popupNumStr)) {
            numView.setVisibility(View.VISIBLE);
            TextView tvNum = (TextView) numView.findViewById(R.id.tv_popup_num);
            tvNum.setText(popupNumStr);
        } else {
            numView.setVisibility(View.GONE);
        }
    }

    /**
     * Must be called before the view is created, with a non-null product because its id is read
     * here. Keeping both the object and its id lets onCreateView refresh the object and lets the
     * details event reload it by id.
     */
    public void setProduct(Product product) {
        this.mProduct = product;
        this.mProductId = product.getProductId();
    }

    /**
     * With only an id set, onCreateView looks the product up by id.
     */
    public void setProductId(int productId) {
        this.mProductId = productId;
    }

    /**
     * Supplies one image view per product image to the top pager.
     */
    static class ProductShowPagerAdapter extends PagerAdapter {

        private List<ProductImage> imageList;
        private Context context;

        public ProductShowPagerAdapter(Context context, Product product) {
            this.context = context;
            // The page count follows this list, read from the product once at construction;
            // bindDataToShow sets a new adapter each time it runs.
            this.imageList = product.getProductImageList();
        }

        @Override
        public int getCount() {
            return imageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The identity check works because instantiateItem returns the page view itself as its
            // key.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each page is a new drawee that fades in over 300 ms and stretches the image with
            // FIT_XY to fill the page, ignoring its aspect ratio.
            SimpleDraweeView view = new SimpleDraweeView(context);
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
                                                .setFadeDuration(300)
                                                .setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
                                                .build();
            view.setHierarchy(hierarchy);
            view.setImageURI(Uri.parse(this.imageList.get(position).getImageUrl()));
            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem added for this position.
            container.removeView((View) object);
        }
    }
}
