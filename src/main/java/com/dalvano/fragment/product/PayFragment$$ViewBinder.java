/*
 * Connects a PayFragment to its inflated views: bind looks up the total-price text and the pay
 * list by id and casts each into the target's field, and routes pay-button clicks to payNow;
 * unbind nulls the two fields.
 */
package com.dalvano.fragment.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;

public class PayFragment$$ViewBinder<T extends com.dalvano.fragment.product.PayFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_total_price, "field 'tvTotalPrice'");
    target.tvTotalPrice = finder.castView(view, R.id.tv_total_price, "field 'tvTotalPrice'");
    view = finder.findRequiredView(source, R.id.lv_pay_list, "field 'lvPayList'");
    target.lvPayList = finder.castView(view, R.id.lv_pay_list, "field 'lvPayList'");
    // The debouncing listener ignores repeat taps that land before it re-enables itself, so a
    // quick double tap calls payNow once.
    view = finder.findRequiredView(source, R.id.btn_pay_now, "method 'payNow'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.payNow();
        }
      });
  }

  @Override public void unbind(T target) {
    target.tvTotalPrice = null;
    target.lvPayList = null;
  }
}
