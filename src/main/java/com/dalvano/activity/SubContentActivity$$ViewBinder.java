/*
 * Binds the views of SubContentActivity to its fields by id and casts each one to the field's
 * type. It also wires the previous-page arrow to gotoPreviousPage. bind must run after the
 * activity's layout is inflated, because every lookup is required and the finder reports a missing
 * id using the description string. unbind sets every field that bind assigned back to null, so
 * those fields must not be used after it.
 */
package com.dalvano.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.viewpagerindicator.CirclePageIndicator;

public class SubContentActivity$$ViewBinder<T extends com.dalvano.activity.SubContentActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.page_name, "field 'tvPageName'");
    target.tvPageName = finder.castView(view, R.id.page_name, "field 'tvPageName'");
    view = finder.findRequiredView(source, R.id.tv_navigation_next, "field 'tvNavigationNext'");
    target.tvNavigationNext = finder.castView(view, R.id.tv_navigation_next, "field 'tvNavigationNext'");
    view = finder.findRequiredView(source, R.id.iv_navigation_next, "field 'ivNavigationNext'");
    target.ivNavigationNext = finder.castView(view, R.id.iv_navigation_next, "field 'ivNavigationNext'");
    // The description names both the field and the method because this one view serves both.
    view = finder.findRequiredView(source, R.id.iv_navigation_previous, "field 'ivNavigationPrevious' and method 'gotoPreviousPage'");
    target.ivNavigationPrevious = finder.castView(view, R.id.iv_navigation_previous, "field 'ivNavigationPrevious'");
    // ButterKnife's debouncing listener suppresses repeated clicks that arrive in quick
    // succession, so a fast double tap on the arrow should not go back twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.gotoPreviousPage();
        }
      });
    // No castView here: the field is a plain View, so the found view is assigned directly.
    view = finder.findRequiredView(source, R.id.layout_popup_num_title, "field 'mLayoutPopupNumInTitle'");
    target.mLayoutPopupNumInTitle = view;
    view = finder.findRequiredView(source, R.id.image_preview, "field 'ivImagePreview'");
    target.ivImagePreview = finder.castView(view, R.id.image_preview, "field 'ivImagePreview'");
    view = finder.findRequiredView(source, R.id.image_preview_pager, "field 'vpImagePreview'");
    target.vpImagePreview = finder.castView(view, R.id.image_preview_pager, "field 'vpImagePreview'");
    view = finder.findRequiredView(source, R.id.layout_page_indicator, "field 'pagerIndicator'");
    target.pagerIndicator = finder.castView(view, R.id.layout_page_indicator, "field 'pagerIndicator'");
    view = finder.findRequiredView(source, R.id.layout_image_preview, "field 'layoutImagePreview'");
    target.layoutImagePreview = view;
  }

  /**
   * The same nine fields set in bind, in the same order; no listener is removed.
   */
  @Override public void unbind(T target) {
    target.tvPageName = null;
    target.tvNavigationNext = null;
    target.ivNavigationNext = null;
    target.ivNavigationPrevious = null;
    target.mLayoutPopupNumInTitle = null;
    target.ivImagePreview = null;
    target.vpImagePreview = null;
    target.pagerIndicator = null;
    target.layoutImagePreview = null;
  }
}
