/*
 * Connects ProductDetailFragment to its layout through Butter Knife's Finder. bind looks up each
 * id inside source, casts the view into the matching field of target, and attaches click and
 * checked-change listeners that call the target's handler methods. unbind clears the same fields
 * again. The fragment calls ButterKnife.bind after inflating its layout and ButterKnife.unbind
 * when its view is destroyed, so the fields hold views only between those two calls.
 */
package com.dalvano.fragment.product;

import android.view.View;
import android.widget.CompoundButton;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;

/**
 * The bound on T lets bind write the fragment's package-visible fields and call its handler
 * methods directly.
 */
public class ProductDetailFragment$$ViewBinder<T extends ProductDetailFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, and puts the description text in
    // the message, so a layout missing any of these ids fails here at bind time.
    view = finder.findRequiredView(source, R.id.layout_page_indicator, "field 'pagerIndicator'");
    target.pagerIndicator = finder.castView(view, R.id.layout_page_indicator, "field 'pagerIndicator'");
    view = finder.findRequiredView(source, R.id.vp_product_show, "field 'vpProductShow'");
    target.vpProductShow = finder.castView(view, R.id.vp_product_show, "field 'vpProductShow'");
    view = finder.findRequiredView(source, R.id.web_product_descriptor, "field 'webProductDescriptor'");
    target.webProductDescriptor = finder.castView(view, R.id.web_product_descriptor, "field 'webProductDescriptor'");
    // One lookup serves both the field and the click handler, which is why the description names
    // both.
    view = finder.findRequiredView(source, R.id.btn_customer_service, "field 'btnCustomerService' and method 'gotoCustomerService'");
    target.btnCustomerService = finder.castView(view, R.id.btn_customer_service, "field 'btnCustomerService'");
    // DebouncingOnClickListener drops clicks that arrive too quickly after one another, so a fast
    // double tap does not call gotoCustomerService twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoCustomerService();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_product_name, "field 'tvProductName'");
    target.tvProductName = finder.castView(view, R.id.tv_product_name, "field 'tvProductName'");
    view = finder.findRequiredView(source, R.id.tv_product_description, "field 'tvProductDescription'");
    target.tvProductDescription = finder.castView(view, R.id.tv_product_description, "field 'tvProductDescription'");
    view = finder.findRequiredView(source, R.id.tv_product_price, "field 'tvProductPrice'");
    target.tvProductPrice = finder.castView(view, R.id.tv_product_price, "field 'tvProductPrice'");
    view = finder.findRequiredView(source, R.id.tv_product_price_other, "field 'tvProductPriceOther'");
    target.tvProductPriceOther = finder.castView(view, R.id.tv_product_price_other, "field 'tvProductPriceOther'");
    view = finder.findRequiredView(source, R.id.iv_product_favour, "field 'ivProductFavour' and method 'addToFavour'");
    target.ivProductFavour = finder.castView(view, R.id.iv_product_favour, "field 'ivProductFavour'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addToFavour();
      }
    });
    // The field name differs from the id, so this field is filled from layout_comment_list.
    view = finder.findRequiredView(source, R.id.layout_comment_list, "field 'layoutProductReview'");
    target.layoutProductReview = finder.castView(view, R.id.layout_comment_list, "field 'layoutProductReview'");
    // The three tab views have no fields, only a listener, and each must be a CompoundButton or
    // the cast throws. All three pass the button and its new checked state to detailTabs, which
    // tells them apart by id.
    view = finder.findRequiredView(source, R.id.tab_product_descriptor, "method 'detailTabs'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.detailTabs(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_product_specification, "method 'detailTabs'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.detailTabs(p0, p1);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_product_service, "method 'detailTabs'");
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
        target.detailTabs(p0, p1);
      }
    });
    // Add-to-cart and the cart icon are wired for clicks only and have no field on the target.
    view = finder.findRequiredView(source, R.id.btn_add_to_cart, "method 'addToShoppingCart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.addToShoppingCart();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_product_cart, "method 'gotoShoppingCart'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoShoppingCart();
      }
    });
  }

  /**
   * Only the ten field-bound views are nulled, and the listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.pagerIndicator = null;
    target.vpProductShow = null;
    target.webProductDescriptor = null;
    target.btnCustomerService = null;
    target.tvProductName = null;
    target.tvProductDescription = null;
    target.tvProductPrice = null;
    target.tvProductPriceOther = null;
    target.ivProductFavour = null;
    target.layoutProductReview = null;
  }
}
