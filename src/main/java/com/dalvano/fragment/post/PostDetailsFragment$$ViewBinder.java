/*
 * Fills the fragment's list and input fields from the inflated view by resource id when bound, and
 * nulls them on unbind so no view outlives its layout.
 */
package com.dalvano.fragment.post;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dalvano.R;
import com.dalvano.widget.InputView;

public class PostDetailsFragment$$ViewBinder<T extends PostDetailsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * findRequiredView fails, naming the field, when an id is absent from source, so both views must
   * exist in the layout.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_post_details, "field 'lvPostDetails'");
    target.lvPostDetails = finder.castView(view, R.id.lv_post_details, "field 'lvPostDetails'");
    view = finder.findRequiredView(source, R.id.layout_input, "field 'inputView'");
    target.inputView = finder.castView(view, R.id.layout_input, "field 'inputView'");
  }

  @Override public void unbind(T target) {
    target.lvPostDetails = null;
    target.inputView = null;
  }
}
