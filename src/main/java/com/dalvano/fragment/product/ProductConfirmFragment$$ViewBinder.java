/*
 * Connects a ProductConfirmFragment to its inflated views: bind finds the anonymous checkbox, the
 * confirm button and the comments container by id, failing if any is missing, and casts each into
 * the target's field; unbind nulls all three.
 */
package com.dalvano.fragment.product;

import android.view.View;

import butterknife.ButterKnife;

import com.dalvano.R;

public class ProductConfirmFragment$$ViewBinder<T extends com.dalvano.fragment.product.ProductConfirmFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_checkbox, "field 'cbAnonymous'");
    target.cbAnonymous = finder.castView(view, R.id.iv_checkbox, "field 'cbAnonymous'");
    view = finder.findRequiredView(source, R.id.btn_confirm, "field 'btnConfirm'");
    target.btnConfirm = finder.castView(view, R.id.btn_confirm, "field 'btnConfirm'");
    view = finder.findRequiredView(source, R.id.layout_product_comments, "field 'layoutCommnents'");
    target.layoutCommnents = finder.castView(view, R.id.layout_product_comments, "field 'layoutCommnents'");
  }

  /**
   * Runs from ButterKnife.unbind in onDestroyView, releasing the destroyed views.
   */
  @Override public void unbind(T target) {
    target.cbAnonymous = null;
    target.btnConfirm = null;
    target.layoutCommnents = null;
  }
}
