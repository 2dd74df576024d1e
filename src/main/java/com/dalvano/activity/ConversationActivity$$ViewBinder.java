/*
 * Connects ConversationActivity's header views to its four fields and sends taps on the
 * previous-page image to gotoPreviousPage. bind must run before any of those fields are read, and
 * unbind sets them back to null.
 */
package com.dalvano.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;

public class ConversationActivity$$ViewBinder<T extends ConversationActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.page_name, "field 'tvPageName'");
    target.tvPageName = finder.castView(view, R.id.page_name, "field 'tvPageName'");
    view = finder.findRequiredView(source, R.id.tv_navigation_next, "field 'tvNavigationNext'");
    target.tvNavigationNext = finder.castView(view, R.id.tv_navigation_next, "field 'tvNavigationNext'");
    view = finder.findRequiredView(source, R.id.iv_navigation_next, "field 'ivNavigationNext'");
    target.ivNavigationNext = finder.castView(view, R.id.iv_navigation_next, "field 'ivNavigationNext'");
    // The description names both the field and the click method, so the error ButterKnife raises
    // when this view is missing covers both uses.
    view = finder.findRequiredView(source, R.id.iv_navigation_previous, "field 'ivNavigationPrevious' and method 'gotoPreviousPage'");
    target.ivNavigationPrevious = finder.castView(view, R.id.iv_navigation_previous, "field 'ivNavigationPrevious'");
    // DebouncingOnClickListener drops clicks that come in quick succession, so a double tap calls
    // gotoPreviousPage only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.gotoPreviousPage();
      }
    });
  }

  /**
   * Only the fields are cleared; the click listener stays on the view.
   */
  @Override public void unbind(T target) {
    target.tvPageName = null;
    target.tvNavigationNext = null;
    target.ivNavigationNext = null;
    target.ivNavigationPrevious = null;
  }
}
