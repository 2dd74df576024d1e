/*
 * Builds the shopping tab's single scrolling list. It starts with a header for one recommended
 * product, showing an image pager, prices and a discount countdown. One block follows for each
 * featured topic, then one row for each product. Data is read from DataUpdateManager when the view
 * is created, and is replaced when EventBus delivers new product, topic or product-page events;
 * the adapter then rebuilds the list. Clicks from the header, topic posters and add-to-cart
 * buttons go through onClick by view id and open details, topic lists or the cart, whose pending
 * count is shown as a badge in the navigation bar.
 */
package com.dalvano.fragment.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalvano.DataUpdateManager;
import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.activity.LauncherActivity;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.http.result.HttpResultProductList;
import com.dalvano.http.result.HttpResultProductTopic;
import com.dalvano.model.Product;
import com.dalvano.model.ProductCart;
import com.dalvano.model.ProductTopic;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.FrescoUtils;
import com.dalvano.utils.PriceFormat;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 产品列表
 * 
 */
public class ProductFragment extends UmengAnalyticsFragment implements View.OnClickListener {

	public static final String TAG = "ProductFragment";
	
	/**
	 * Timer driving the header's discount countdown; it is kept so that a rebuilt header or a view
	 * teardown can cancel the previous one.
	 */
	private CountDownTimer mCountDownTimer;
	private ListView mShowList;	
	
	/**
	 * The list's three data sources in display order (header product, topics, plain products); the
	 * adapter's count and position mapping read these fields directly.
	 */
	private Product mRecommendedProduct;
	private List<ProductTopic> mProductTopic = new LinkedList<ProductTopic>();
	private List<Product> mProducts = new LinkedList<Product>();
	/**
	 * Last header built by createProductShowLayout; it and the header views below are reassigned
	 * each time position 0 is rendered.
	 */
	private View mProductShowLayout;
	
	/**
	 * Display width in pixels, used to size the topic posters.
	 */
	private int mScreenWidth;
	private ViewPager vpProductShow;
	private CirclePageIndicator pagerIndicator;
	private TextView tvDiscountTimer;
	private TextView tvAdWords;
	private TextView tvProductName;
	private TextView tvProductPrice;
	private TextView tvProductDescription;
	private TextView tvProductPriceOther;
	private TextView btnBuyNow;
	private SimpleAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The cast requires the host to be LauncherActivity; the page title and the cart button go
		// on that activity's navigation bar.
		LauncherActivity activity = (LauncherActivity) getActivity();
		activity.setPageName("值得买");
		
		activity.setupNavigationNext(getResources().getDrawable(R.drawable.button_shopping_cart), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openShoppingCart();
			}
		});
		
		View v = inflater.inflate(R.layout.fragment_common_list, container, false);
		mShowList = (ListView) v.findViewById(R.id.list);
		mShowList.setHeaderDividersEnabled(true);
		
		// Registered here and unregistered in onDestroyView, so the onEventMainThread handlers
		// only run while this view exists.
		EventBus.getDefault().register(this);
		
		// Initial content comes from the manager's current state; later changes arrive through the
		// event handlers below.
		mRecommendedProduct = DataUpdateManager.getInstance().getProduct();
		mProductTopic = DataUpdateManager.getProductTopics(0L);
		mProducts = DataUpdateManager.getInstance().getProductList();
		
		mAdapter = new MyShowAdapter();
		mShowList.setAdapter(mAdapter);
		
		mScreenWidth = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();

		return v;
	}
	
	@Override
	public void onResume() {
		// The cart badge is refreshed on every resume so that it reflects cart changes made while
		// the fragment was paused.
		super.onResume();
		((LauncherActivity)getActivity()).setNavigationPopupNum(getPopupNumStr());
	}

	/** 打开购物车 购物车 */
	private void openShoppingCart() {
		// The cart opens only when checkUid returns something other than -1; otherwise nothing
		// starts and no analytics event is sent.
		if (OliveApplication.getInstance().checkUid(getActivity()) != -1) {
			Intent intent = new Intent(getActivity(), SubContentActivity.class);
			intent.setAction("shopping_cart");
			startActivity(intent);
			MobclickAgent.onEvent(getActivity(), "kBuyPageShoppingCart");
		}
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Stops the countdown so its callbacks no longer write into the destroyed header.
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
		
		EventBus.getDefault().unregister(this);
	}
	
	/**
	 * EventBus picks this handler by parameter type and runs it on the main thread, so the adapter
	 * can be touched here; a new Product replaces the header product and the whole list is
	 * redrawn.
	 */
	public void onEventMainThread(Product eventProduct) {
		mRecommendedProduct = eventProduct;
		mAdapter.notifyDataSetChanged();
	}
	
	/* 精选主题更新 */
	public void onEventMainThread(HttpResultProductTopic.ProductTopicPage eventProductTopics) {
		// The event payload is not read; topics are reloaded from ProductTopic's available topics
		// instead.
		mProductTopic = ProductTopic.getAvailableTopics();
		mAdapter.notifyDataSetChanged();
	}
	
	/* 商品列表更新 */
	public void onEventMainThread(HttpResultProductList.ProductPage eventProductPage) {
		// As with topics, the page payload is ignored and products are reloaded from Product's
		// available list.
		mProducts = Product.getAvailableProducts();
		mAdapter.notifyDataSetChanged();
	}
	
	/* 创建产品展示布局 */
	@SuppressLint("InflateParams")
	private View createProductShowLayout() {
		View layout = View.inflate(getActivity(), R.layout.fragment_product_header, null);
		
		// 根据屏幕宽度设置大小
		View productShowLayout = layout.findViewById(R.id.layout_product_show);
		// The header spans the full screen width with a 3:4 height ratio; for example, 1080 px
		// wide gives 1080 * 30 / 40 = 810 px high.
		ViewGroup.LayoutParams lp = productShowLayout.getLayoutParams();
		lp.width = getResources().getDisplayMetrics().widthPixels;
		lp.height = lp.width * 30 / 40;
		productShowLayout.setLayoutParams(lp);
		
		tvAdWords = (TextView) layout.findViewById(R.id.label_ad_words);
		vpProductShow = (ViewPager) layout.findViewById(R.id.vp_product_show);
		tvDiscountTimer = (TextView) layout.findViewById(R.id.tv_discount_timer);
		pagerIndicator = (CirclePageIndicator) layout.findViewById(R.id.layout_page_indicator);
		tvProductName = (TextView) layout.findViewById(R.id.tv_product_name);
		tvProductDescription = (TextView) layout.findViewById(R.id.tv_product_description);
		tvProductPrice = (TextView) layout.findViewById(R.id.tv_product_price);
		tvProductPriceOther = (TextView) layout.findViewById(R.id.tv_product_price_other);
		btnBuyNow = (TextView) layout.findViewById(R.id.btn_add_to_cart);
		// The buy button shares its id with the rows' add-to-cart buttons, so onClick handles both
		// in one case and reads the product from the tag.
		btnBuyNow.setOnClickListener(this);
		
		// Clicks on the header body or the pager open the recommended product's details.
		layout.setOnClickListener(this);
		vpProductShow.setOnClickListener(this);
		
		mProductShowLayout = layout;
		bindDataToShow();
		
		// The tag is set after binding and is null when no recommended product is loaded.
		btnBuyNow.setTag(mRecommendedProduct);
		
		return mProductShowLayout;
	}

	private void bindDataToShow() {
		// With no recommended product, the header views keep their layout defaults and no
		// countdown starts.
		if (mRecommendedProduct != null) {
			ProductShowPagerAdapter productShowPagerAdapter = new ProductShowPagerAdapter(getActivity(), mRecommendedProduct);
			vpProductShow.setAdapter(productShowPagerAdapter);
			pagerIndicator.setViewPager(vpProductShow);
			
			tvAdWords.setText(mRecommendedProduct.getAdWords());
			tvProductName.setText(mRecommendedProduct.getName());
			tvProductPrice.setText(String.format(getString(R.string.product_format_price), mRecommendedProduct.getPrice()));
			tvProductDescription.setText(mRecommendedProduct.getDescription());
			tvProductPriceOther.setText(String.format(getString(R.string.product_format_price_other), mRecommendedProduct.getMarketPrice()));
			// setFlags replaces every paint flag, which is why anti-aliasing is switched back on
			// right after adding strike-through.
			tvProductPriceOther.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			tvProductPriceOther.getPaint().setAntiAlias(true);
			
			// 倒计时
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
			}
			
			// Duration is the time left until the product's available date; once that date has
			// passed, the value is not positive.
			long timerDuration = mRecommendedProduct.getAvailableDate() - System.currentTimeMillis();
			mCountDownTimer = new CountDownTimer(timerDuration, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Remaining seconds are split into days, hours, minutes and seconds; for
					// example, 90061 s gives 90061/86400 = 1 day, 90061/3600 % 24 = 1 hour,
					// 90061/60 % 60 = 1 minute and 90061 % 60 = 1 second.
					long s = millisUntilFinished / 1000;
					tvDiscountTimer.setVisibility(View.VISIBLE);
					tvDiscountTimer.setText(String.format("距离优惠结束 %02d天%02d小时%02d分钟%02d秒", s / 86400, s / 3600 % 24, s / 60 % 60, s % 60));
				}
				
				@Override
				public void onFinish() {
					// onFinish only swaps the text and leaves the visibility set by the ticks
					// unchanged.
					tvDiscountTimer.setText("优惠已结束");
				}
			};
			mCountDownTimer.start();
		}
	}

	@SuppressLint("InflateParams")
	private View createProductTopicLayout(ProductTopic topic) {
		// Each topic becomes a titled block holding one poster per sub-topic, or a single poster
		// of the topic itself when it has no sub-topics.
		View topicItem = View.inflate(getActivity(), R.layout.item_product_topic, null);
		TextView topicTitle = (TextView) topicItem.findViewById(R.id.tv_topic_title);
		ViewGroup layout = (ViewGroup) topicItem.findViewById(R.id.layout_topic_content);
				
		topicTitle.setText(topic.getTopic());
		
		List<ProductTopic> subTopicList = topic.getSubTopicList();
		if (subTopicList != null && !subTopicList.isEmpty()) {
			for (int i = 0; i < subTopicList.size(); i++) {
				ProductTopic subTopic = subTopicList.get(i);
				View view = createTopicItem(subTopic);
				layout.addView(view);
				// A 5 dp spacer goes between posters but not after the last one; three sub-topics
				// give poster, spacer, poster, spacer, poster.
				if (i < subTopicList.size() - 1) {
					view = new View(getActivity());
					view.setBackgroundResource(R.color.activity_body_bg);
					view.setMinimumHeight((int) TypedValue
							.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, getResources().getDisplayMetrics()));
					layout.addView(view);
				}
			}
		} else {
			View view = createTopicItem(topic);
			layout.addView(view);
		}
		
		return topicItem;
	}
	
	
	@SuppressLint("InflateParams")
	private View createTopicItem(ProductTopic item) {
		View v = View.inflate(getActivity(), R.layout.item_image_drawee, null);
		SimpleDraweeView imageView = (SimpleDraweeView) v.findViewById(R.id.iv_attachment);
		imageView.setImageURI(Uri.parse(item.getPosterUrl()));
		ViewGroup.LayoutParams lp = imageView.getLayoutParams();
		// Posters are full width by half width; for example, 1080 px gives 1080 x 540.
		lp.width = mScreenWidth;
		lp.height = mScreenWidth / 2;
		imageView.setLayoutParams(lp);
		
		// The tag carries the topic to onClick, whose layout_drawee case opens that topic's
		// product list.
		v.setTag(item);
		v.setOnClickListener(this);
		return v;
	}
	
	@SuppressLint("InflateParams")
	private View createProductItem(Product item) {
		View v = View.inflate(getActivity(), R.layout.item_product, null);
		SimpleDraweeView iv = (SimpleDraweeView) v.findViewById(R.id.iv_product_image);
		TextView tvProductName = (TextView) v.findViewById(R.id.tv_product_name);
		TextView tvProductDescription = (TextView) v.findViewById(R.id.tv_product_description);
		TextView tvProductPrice = (TextView) v.findViewById(R.id.tv_product_price);
		TextView btnAddToCart = (TextView) v.findViewById(R.id.btn_add_to_cart);
		TextView tvProductPriceOrigin = (TextView) v.findViewById(R.id.tv_product_price_origin);
		TextView tvProductDescriptionOther = (TextView) v.findViewById(R.id.tv_product_description_other);
		
		// The image is requested resized to twice the product_portrait_size_big dimension.
		FrescoUtils.setResizeController(iv, item.getImage(), (int)getResources().getDimension(R.dimen.product_portrait_size_big)*2);
		tvProductName.setText(item.getName());
		tvProductDescription.setText(item.getDescription());
		tvProductPrice.setText(PriceFormat.format(item.getPrice()));
		
		// The tag hands this product to addToCart through onClick.
		btnAddToCart.setTag(item);
		btnAddToCart.setOnClickListener(this);
		
		tvProductPriceOrigin.setText(PriceFormat.format(new BigDecimal(item.getMarketPrice())));
		tvProductPriceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		tvProductPriceOrigin.getPaint().setAntiAlias(true);
		
		v.setTag(item);
		// Row clicks use their own listener instead of onClick and open the tagged product's
		// details.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gotoProductDetails((Product) v.getTag());
			}
		});
		
		View result = null;
		// Identity comparison with the first element: only the first product row is wrapped in a
		// topic-style block titled 商品列表, which heads the product section, and every later row is
		// returned bare. The adapter only asks for a product position when mProducts has entries.
		if (mProducts.get(0) == item) {
			result = View.inflate(getActivity(), R.layout.item_product_topic, null);
			ViewGroup layout = (ViewGroup) result.findViewById(R.id.layout_topic_content);
			TextView tvTopicTitle = (TextView) result.findViewById(R.id.tv_topic_title);
			tvTopicTitle.setText("商品列表");
			layout.addView(v);
		} else {
			result = v;
		}
		
		return result;
	}
	
	/* 跳转到商品详情 */
	public void gotoProductDetails(Product item) {
		// The null check covers header clicks made while no recommended product is loaded.
		if (item != null) {
			Intent intent = new Intent(getActivity(), SubContentActivity.class);
			intent.setAction("goods_details");
			intent.putExtra("goods_id", item.getProductId());
			startActivity(intent);
			MobclickAgent.onEvent(getActivity(), "kBuypageClickProduct");
		}
	}
	
	/** 添加商品到购物车 */
	public void addToCart(Product product) {
		// The product is added only after checkUid passes, and the cart badge is then refreshed
		// from the cart's update count.
		if (OliveApplication.getInstance().checkUid(getActivity()) != -1) {
			ProductCart.addToShoppingCart(product);
			((LauncherActivity) getActivity()).setNavigationPopupNum(getPopupNumStr());
		}
	}
	
	/* 跳转到精选商品列表 */
	public void gotoTopicProductList(ProductTopic topic) {
		// The topic id is passed to SubContentActivity under the action products_of_topic.
		Intent intent = new Intent(getActivity(), SubContentActivity.class);
		intent.setAction("products_of_topic");
		intent.putExtra("topic_id", topic.getTopicId());
		startActivity(intent);
		MobclickAgent.onEvent(getActivity(), "kBuypageClickItemTopic");
	}
	
	/** 产品列表 Adapter */
	private class MyShowAdapter extends SimpleAdapter {
		
		public MyShowAdapter() {
			// The parent SimpleAdapter gets no data or mapping; getCount and getView are
			// overridden to supply both.
			super(getActivity(), null, 0, null, null);
		}
		
		@Override
		public int getCount() {
			// Rows are one header plus all topics plus all products; for example, 3 topics and 5
			// products give 9 rows.
			int size = 1; // recommended Product
			if (mProductTopic != null) {
				size += mProductTopic.size();
			}
			if (mProducts != null) {
				size += mProducts.size();
			}
			return size;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View result = null;
			
			// Position 0 is the header, 1 through the topic count are topics, and the rest are
			// products; with 3 topics, position 4 maps to product index 4 - 3 - 1 = 0.
			if (position == 0) {
				// recommended Product
				result = createProductShowLayout();
			} else {
				if (position <= mProductTopic.size()) {
					ProductTopic topic = mProductTopic.get(position - 1);
					result = createProductTopicLayout(topic);
				} else {
					Product product = mProducts.get(position - mProductTopic.size() - 1);
					result = createProductItem(product);						
				}
			}
			return result;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Dispatch is by view id; the tags set when each view was built carry the topic or
		// product.
		switch (v.getId()) {
		case R.id.layout_product_header:
		case R.id.vp_product_show:
			gotoProductDetails(mRecommendedProduct);
			break;
			
		case R.id.layout_drawee:
			gotoTopicProductList((ProductTopic) v.getTag());
			break;
			
		case R.id.btn_add_to_cart:
			addToCart((Product) v.getTag());
			break;

		default:
			break;
		}
	}
	
	/**
	 * Pages through the recommended product's images, one page for each entry in its image list.
	 */
	class ProductShowPagerAdapter extends PagerAdapter {
		
		private Context context;
		private Product product;

		public ProductShowPagerAdapter(Context context, Product product) {
			this.context = context;
			this.product = product;
		}

		@Override
		public int getCount() {
			return product.getProductImageList().size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Pages are matched by the view itself, because instantiateItem returns the view it
			// added.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			SimpleDraweeView simpleDraweeView = new SimpleDraweeView(context);
			// Each page fades in over 300 ms, stretches its image to fill the page and shows a
			// color placeholder until the image loads.
			GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(context.getResources())
					.setFadeDuration(300)
					.setActualImageScaleType(ScalingUtils.ScaleType.FIT_XY)
					.setPlaceholderImage(getResources().getDrawable(R.color.image_place_holder))
					.build();
			simpleDraweeView.setHierarchy(hierarchy);
			simpleDraweeView.setImageURI(Uri.parse(product.getProductImageList().get(position).getImageUrl()));
			container.addView(simpleDraweeView);
			
			simpleDraweeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the fragment's current recommended product rather than this adapter's
					// own product field.
					gotoProductDetails(mRecommendedProduct);
				}
			});
			
			return simpleDraweeView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the page view that instantiateItem added.
			container.removeView((View) object);
		}
	}
	
	/**
	 * Badge text comes from the cart's update count: 0 gives null, 5 gives "5", and 100 or more
	 * gives "N".
	 */
	public static String getPopupNumStr() {
		int num = ProductCart.getUpdates();
		if (num == 0) {
			return null;
		} else {
			return "" + (num < 100 ? num : "N");
		}
	}
}
