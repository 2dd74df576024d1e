/*
 * Shows the user's favourite products in a two-column grid, with an image shown instead when there
 * are none. onCreateView registers the fragment on the default EventBus and fills mFavourProduct
 * from DataUpdateManager. When a product-follow page event arrives, the list is reloaded from the
 * local table and the grid is refreshed. Each grid cell carries its ProductFollow as a tag. The
 * shared onClick reads that tag back: a cell click opens the product detail, and the cart button
 * adds the product to the cart and updates the navigation count. The cart icon in the navigation
 * bar replaces this page with the shopping cart.
 */
package com.dalvano.fragment.product;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.Select;
import com.dalvano.DataUpdateManager;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.http.result.HttpResultProductFollow;
import com.dalvano.model.Product;
import com.dalvano.model.ProductCart;
import com.dalvano.model.ProductFollow;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.PriceFormat;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

/**
 * 收藏商品列表页
 */
public class FavourListFragment extends UmengAnalyticsFragment implements View.OnClickListener, View.OnLongClickListener {

  private String TAG = FavourListFragment.class.getSimpleName();
  /**
   * FavourAdapter reads this field directly. onCreateView replaces it, and the event handler later
   * refills it in place.
   */
  private List<ProductFollow> mFavourProduct = new LinkedList<>();
  private List<ProductFollow> mSelectedProduct = new LinkedList<>();
  private SimpleAdapter mAdapter;

  @Bind(R.id.gv_favour) GridView gvFavour;
  @Bind(R.id.iv_checkbox) ImageView cbSelectAll;
  @Bind(R.id.tv_selected_count) TextView tvSelectedCount;
  @Bind(R.id.btn_delete_from_favour) TextView btnDelete;
  @Bind(R.id.layout_footer) ViewGroup layoutFooter;
  @Bind(R.id.iv_background) ImageView ivEmptyBackground;

  private void openShoppingCart() {
    // Adding to the back stack lets Back return to this list from the cart.
    FragmentTransaction ft = getFragmentManager().beginTransaction();
    ft.addToBackStack(null);
    ft.replace(R.id.layout_fragment, new ShoppingCartFragment()).commit();
  }

  @OnClick(R.id.btn_delete_from_favour)
  public void deleteProductFromFavour() {
  }

  private void showEmptyBackground() {
    if (!mFavourProduct.isEmpty()) {
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    SubContentActivity activity = (SubContentActivity) getActivity();
    activity.setPageName("收藏的的宝贝");
    // The navigation action here is the cart icon rather than a text label.
    activity.setupNavigationNext(getResources().getDrawable(R.drawable.button_shopping_cart), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        openShoppingCart();
      }
    });
    View layout = inflater.inflate(R.layout.fragment_product_favour, container, false);
    ButterKnife.bind(this, layout);

    EventBus.getDefault().register(this);
    // Loaded after registering, so the answer to the request it sends is never missed, and before
    // the adapter is built and the empty background chosen.
    mFavourProduct = DataUpdateManager.getInstance().getProductFavour();

    // The adapter is created after mFavourProduct is assigned, because getCount and getView read
    // that field.
    mAdapter = new FavourAdapter();
    gvFavour.setAdapter(mAdapter);
    // The empty image is shown only when the loaded list has no items.
    ivEmptyBackground.setVisibility(mFavourProduct.isEmpty() ? View.VISIBLE : View.GONE);

    return layout;
  }

  @Override
  public void onResume() {
    // The cart count is refreshed on every resume, for example when returning from the cart or the
    // detail page.
    super.onResume();
    ((SubContentActivity) getActivity()).setNavigationPopupNum(ProductFragment.getPopupNumStr());
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    ButterKnife.unbind(this);
    // Unregistering matches the register call in onCreateView, so the event handler does not run
    // once the views are unbound.
    EventBus.getDefault().unregister(this);
  }

  public void onEventMainThread(HttpResultProductFollow.HttpProductFollowPage httpProductFollowPage) {
    // The event's contents are not used. The handler re-queries the rows whose status is 0, and
    // EventBus runs it on the main thread, so it can touch views.
    List<ProductFollow> favours = new Select()
            .from(ProductFollow.class)
            .where("status=0")
            .execute();
    // The list is cleared and refilled in place, so the adapter's data and the empty-image state
    // stay in step with the query result.
    mFavourProduct.clear();
    mFavourProduct.addAll(favours);
    mAdapter.notifyDataSetChanged();
    if (!mFavourProduct.isEmpty()) {
      ivEmptyBackground.setVisibility(View.GONE);
    }
    else {
      ivEmptyBackground.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.layout_product_favour: {
        // 进入详情界面
        ProductDetailFragment fragment = new ProductDetailFragment();
        // getView sets this tag on each cell, so the cast always finds a ProductFollow.
        fragment.setProductId(((ProductFollow) v.getTag()).getProductId());
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // TAG is used as the back stack entry name, so Back returns to this list.
        ft.addToBackStack(TAG);
        ft.replace(R.id.layout_fragment, fragment).commit();
        break;
      }
      case R.id.btn_shopping_cart: {
        // After adding to the cart, the navigation count is updated at once, without waiting for
        // the next resume.
        Product product = ((ProductFollow) v.getTag()).getProduct();
        ProductCart.addToShoppingCart(product);
        ((SubContentActivity) getActivity()).setNavigationPopupNum(ProductFragment.getPopupNumStr());
        break;
      }
      default:
        break;
    }
  }

  @Override
  public boolean onLongClick(View v) {

    return false;
  }

  private class FavourAdapter extends SimpleAdapter {

    private int gridSize;

    public FavourAdapter() {
      // The data, resource and mapping arguments are null because getCount and getView are
      // overridden to read mFavourProduct instead.
      super(getActivity(), null, 0, null, null);

      WindowManager wm = getActivity().getWindow().getWindowManager();
      // Each cell gets half the screen width. For example, a 1080 px wide screen gives 540 px per
      // column.
      gridSize = wm.getDefaultDisplay().getWidth() / 2;
    }

    @Override
    public int getCount() {
      return mFavourProduct.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View layout = View.inflate(getActivity(), R.layout.item_product_favour, null);
      SimpleDraweeView drawee = (SimpleDraweeView) layout.findViewById(R.id.iv_product_image);
      TextView name = (TextView) layout.findViewById(R.id.tv_product_name);
      TextView price = (TextView) layout.findViewById(R.id.tv_product_price);
      ImageView btnAddToCart = (ImageView) layout.findViewById(R.id.btn_shopping_cart);

      ViewGroup.LayoutParams lp = drawee.getLayoutParams();
      // Setting width and height to the same value makes each image a square that fits one column.
      lp.width = lp.height = gridSize;
      drawee.setLayoutParams(lp);

      ProductFollow product = mFavourProduct.get(position);

      drawee.setImageURI(Uri.parse(product.getImage()));
      name.setText(product.getName());
      price.setText(PriceFormat.format(product.getPrice()));

      // The cart button and the cell both carry the same ProductFollow. onClick tells them apart
      // by view id.
      btnAddToCart.setOnClickListener(FavourListFragment.this);
      btnAddToCart.setTag(product);
      layout.setOnLongClickListener(FavourListFragment.this);
      layout.setOnClickListener(FavourListFragment.this);
      layout.setTag(product);

      return layout;
    }
  }
}
