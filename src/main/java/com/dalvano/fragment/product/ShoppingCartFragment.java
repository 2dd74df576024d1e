/*
 * Shows the shopping cart, keeps a set of selected cart entries with a running total for them, and
 * hands the selection to the payment screen. The view is built from DataUpdateManager's cart list.
 * An empty cart gets a separate layout with only a go-shopping button, and views are bound only
 * for a non-empty cart. The select-all toggle, each row's checkbox and each row's quantity buttons
 * change the selection or the quantities, then recompute mTotalPrice from scratch over the
 * selected set. Paying copies the selected set into a list for PayFragment.
 */
package com.dalvano.fragment.product;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvano.DataUpdateManager;
import com.dalvano.R;
import com.dalvano.activity.LauncherActivity;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.model.ProductCart;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.PriceFormat;
import com.dalvano.widget.CheckableImageView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ShoppingCartFragment extends UmengAnalyticsFragment {

	private List<ProductCart> mProductInCart;
	private SimpleAdapter mAdapter;
	@Bind(R.id.cb_select_all_product) CheckableImageView cbSelectAll;
	@Bind(R.id.btn_pay_now) Button btnPayNow;
	@Bind(R.id.tv_cart_product_selected_count) TextView tvSelectedCount;
	@Bind(R.id.tv_price_count) TextView tvPriceTotal;
	@Bind(R.id.lv_products_wanted) ListView lvProductListInCart;
	private Set<ProductCart> mProductSelected = new HashSet<ProductCart>();
	private BigDecimal mTotalPrice;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		SubContentActivity parent = (SubContentActivity) getActivity();
		parent.setPageName("购物车");
		parent.clearNavigationStatus();
		mProductInCart = DataUpdateManager.getInstance().getProductsInCart();
		View layout;
		// Null and empty carts take the empty layout, where no fields are bound and no adapter is
		// created.
		if (mProductInCart == null || mProductInCart.isEmpty()) {
			layout = inflater.inflate(R.layout.fragment_shopping_cart_empty, container, false);
			layout.findViewById(R.id.btn_goto_shopping).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					gotoShopping();
				}
			});
		} else {
			layout = inflater.inflate(R.layout.fragment_shopping_cart, container, false);
			ButterKnife.bind(this, layout);
			ProductCart.clearUpdates();
			mAdapter = new ProductAdapter();
			lvProductListInCart.setAdapter(mAdapter);
			// The cart opens with everything selected; checking the toggle first makes
			// selectAllInCart fill the selection and the total.
			cbSelectAll.setChecked(true);
			selectAllInCart();
		}
		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
	}
	
	private void editShoppingCart(){}

	/**
	 * Closes this screen, then starts LauncherActivity with an action and an extra both named
	 * switch_tab, the extra being 1.
	 */
	private void gotoShopping() {
		getActivity().onBackPressed();
		Intent intent = new Intent(getActivity(), LauncherActivity.class);
		intent.setAction("switch_tab");
		intent.putExtra("switch_tab", 1);
		startActivity(intent);
	}

	@OnClick(R.id.btn_pay_now)
	public void openOrderFragment() {
		// Navigation happens only when something priced is selected; a null total or a total of 0
		// does nothing.
		if (mTotalPrice!=null&&mTotalPrice.floatValue() > 0) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.addToBackStack(null);

			PayFragment fragment = new PayFragment();
			// The selected set is copied into a new list, so later selection changes here do not
			// alter what PayFragment received.
			fragment.setProductCarts(new LinkedList<ProductCart>(mProductSelected));

			ft.replace(R.id.layout_fragment, fragment).commit();
		}
	}

	@OnClick(R.id.cb_select_all_product)
	public void selectAllInCart() {
		// Rebuilds the selection from the toggle state: checked selects every cart entry and
		// unchecked empties it. The total is then each selected price times its quantity, e.g.
		// 12.50 × 2 plus 3.00 × 1 gives 28.00.
		mTotalPrice = new BigDecimal(0);
		mProductSelected.clear();
		if (cbSelectAll.isChecked()) {
			mProductSelected.addAll(mProductInCart);
		}
		for (ProductCart c : mProductSelected) {
			mTotalPrice = mTotalPrice.add(c.getProduct().getPrice().multiply(new BigDecimal(c.getQuantity())));
		}

		tvPriceTotal.setText(PriceFormat.format(mTotalPrice));
		tvSelectedCount.setText(mProductSelected.size() + "");
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads rows from mProductInCart instead of SimpleAdapter data and inflates a new row view on
	 * every call, so each row's listeners close over their own position and cart entry.
	 */
	class ProductAdapter extends SimpleAdapter {

		public ProductAdapter() {
			super(getActivity(), null, 0, null, null);
		}

		@Override
		public int getCount() {
			return mProductInCart.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final View layout = View.inflate(getActivity(), R.layout.item_product_cart, null);
			CheckableImageView cb = (CheckableImageView) layout.findViewById(R.id.cb_product_item);
			cb.setOnCheckedChangeListener(new CheckableImageView.OnCheckedChangeListener() {
				public void onCheckedChanged(CheckableImageView buttonView, boolean isChecked) {
					// Checking adds the row's entry and turns select-all on once every entry is
					// selected; unchecking removes it and turns select-all off.
					if (isChecked) {
						mProductSelected.add(mProductInCart.get(position));
						if (mProductSelected.size() == mProductInCart.size()) {
							cbSelectAll.setChecked(true);
						}
					} else {
						mProductSelected.remove(mProductInCart.get(position));
						cbSelectAll.setChecked(false);
					}
					tvSelectedCount.setText(mProductSelected.size() + "");
					mTotalPrice = new BigDecimal("0");
					for (ProductCart c : mProductSelected) {
						mTotalPrice = mTotalPrice.add(c.getProduct().getPrice().multiply(new BigDecimal(c.getQuantity())));
					}

					tvPriceTotal.setText(PriceFormat.format(mTotalPrice));

				}
			});
			// The row checkbox reflects whether its entry is in the selected set.
			cb.setChecked(mProductSelected.contains(mProductInCart.get(position)));

			SimpleDraweeView draweeImage = (SimpleDraweeView) layout.findViewById(R.id.iv_product_image);
			TextView tvName = (TextView) layout.findViewById(R.id.tv_product_name);
			TextView tvPrice = (TextView) layout.findViewById(R.id.tv_product_price);
			final EditText etQuantity = (EditText) layout.findViewById(R.id.tv_product_count);
			View quantityIncrease = layout.findViewById(R.id.btn_product_increase_count);
			View quantityDecrease = layout.findViewById(R.id.btn_product_decrease_count);

			final ProductCart p = mProductInCart.get(position);
			draweeImage.setImageURI(Uri.parse(p.getProduct().getImage()));
			tvName.setText(p.getProduct().getName());
			tvPrice.setText(PriceFormat.format(p.getProduct().getPrice()));
			etQuantity.setText(p.getQuantity() + "");

			View.OnClickListener listener = new View.OnClickListener() {
				public void onClick(View v) {
					// Increase always adds 1, and decrease applies only above 1, so these buttons
					// never bring a quantity below 1.
					if (v.getId() == R.id.btn_product_increase_count) {
						p.setQuantity(p.getQuantity() + 1);
						etQuantity.setText(p.getQuantity() + "");
					} else if (v.getId() == R.id.btn_product_decrease_count && p.getQuantity() > 1) {
						p.setQuantity(p.getQuantity() - 1);
						etQuantity.setText(p.getQuantity() + "");

					}

					// The total covers only selected entries, so changing the quantity of an
					// unselected row leaves it unchanged.
					mTotalPrice = new BigDecimal(0);
					for (ProductCart c : mProductSelected) {
						mTotalPrice = mTotalPrice.add(c.getProduct().getPrice().multiply(new BigDecimal(c.getQuantity())));
					}
					tvPriceTotal.setText(PriceFormat.format(mTotalPrice));
				}
			};
			quantityDecrease.setOnClickListener(listener);
			quantityIncrease.setOnClickListener(listener);

			return layout;
		}

	}
}
