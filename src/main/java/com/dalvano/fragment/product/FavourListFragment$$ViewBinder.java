/*
 * Connects the layout views of a FavourListFragment to its six view fields: the grid, the
 * select-all image, the count text, the delete button, the footer and the empty background. Taps
 * on the delete button are sent to deleteProductFromFavour. unbind clears all six fields.
 */
package com.dalvano.fragment.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;

public class FavourListFragment$$ViewBinder<T extends FavourListFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup fails with an error naming the field when its id is missing from the source.
    view = finder.findRequiredView(source, R.id.gv_favour, "field 'gvFavour'");
    target.gvFavour = finder.castView(view, R.id.gv_favour, "field 'gvFavour'");
    view = finder.findRequiredView(source, R.id.iv_checkbox, "field 'cbSelectAll'");
    target.cbSelectAll = finder.castView(view, R.id.iv_checkbox, "field 'cbSelectAll'");
    view = finder.findRequiredView(source, R.id.tv_selected_count, "field 'tvSelectedCount'");
    target.tvSelectedCount = finder.castView(view, R.id.tv_selected_count, "field 'tvSelectedCount'");
    view = finder.findRequiredView(source, R.id.btn_delete_from_favour, "field 'btnDelete' and method 'deleteProductFromFavour'");
    target.btnDelete = finder.castView(view, R.id.btn_delete_from_favour, "field 'btnDelete'");
    // view still holds the delete button, so the debouncing click listener goes on it, and rapid
    // double taps call deleteProductFromFavour only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.deleteProductFromFavour();
      }
    });
    view = finder.findRequiredView(source, R.id.layout_footer, "field 'layoutFooter'");
    target.layoutFooter = finder.castView(view, R.id.layout_footer, "field 'layoutFooter'");
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivEmptyBackground'");
    target.ivEmptyBackground = finder.castView(view, R.id.iv_background, "field 'ivEmptyBackground'");
  }

  @Override public void unbind(T target) {
    // Clearing the fields means the fragment stops holding the views after its view is destroyed.
    target.gvFavour = null;
    target.cbSelectAll = null;
    target.tvSelectedCount = null;
    target.btnDelete = null;
    target.layoutFooter = null;
    target.ivEmptyBackground = null;
  }
}
