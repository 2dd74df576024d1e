/*
 * Connects a ShoppingCartFragment to its cart layout: bind looks up five required views and casts
 * each into the matching fragment field, and unbind sets all five fields back to null. The
 * select-all toggle and the pay button also get click listeners that call selectAllInCart and
 * openOrderFragment on the fragment.
 */
package com.dalvano.fragment.product;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;
import com.dalvano.widget.CheckableImageView;

public class ShoppingCartFragment$$ViewBinder<T extends com.dalvano.fragment.product.ShoppingCartFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cb_select_all_product, "field 'cbSelectAll' and method 'selectAllInCart'");
    target.cbSelectAll = finder.castView(view, R.id.cb_select_all_product, "field 'cbSelectAll'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap runs
    // selectAllInCart only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectAllInCart();
      }
    });
    // The same looked-up view serves both the field and the click handler, so pay-now clicks reach
    // openOrderFragment, which decides whether to navigate.
    view = finder.findRequiredView(source, R.id.btn_pay_now, "field 'btnPayNow' and method 'openOrderFragment'");
    target.btnPayNow = finder.castView(view, R.id.btn_pay_now, "field 'btnPayNow'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.openOrderFragment();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_cart_product_selected_count, "field 'tvSelectedCount'");
    target.tvSelectedCount = finder.castView(view, R.id.tv_cart_product_selected_count, "field 'tvSelectedCount'");
    view = finder.findRequiredView(source, R.id.tv_price_count, "field 'tvPriceTotal'");
    target.tvPriceTotal = finder.castView(view, R.id.tv_price_count, "field 'tvPriceTotal'");
    view = finder.findRequiredView(source, R.id.lv_products_wanted, "field 'lvProductListInCart'");
    target.lvProductListInCart = finder.castView(view, R.id.lv_products_wanted, "field 'lvProductListInCart'");
  }

  /**
   * Clearing the references lets the fragment let go of its views once they are destroyed.
   */
  @Override public void unbind(T target) {
    target.cbSelectAll = null;
    target.btnPayNow = null;
    target.tvSelectedCount = null;
    target.tvPriceTotal = null;
    target.lvProductListInCart = null;
  }
}
