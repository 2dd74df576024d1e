/*
 * Connects a RecipientFragment to its layout: bind looks up the required recipients list view and
 * stores it in the fragment's field, and unbind clears that field again.
 */
package com.dalvano.fragment.product;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.dalvano.R;

public class RecipientFragment$$ViewBinder<T extends com.dalvano.fragment.product.RecipientFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lv_recipients, "field 'lvRecipients'");
    target.lvRecipients = finder.castView(view, R.id.lv_recipients, "field 'lvRecipients'");
  }

  @Override public void unbind(T target) {
    target.lvRecipients = null;
  }
}
