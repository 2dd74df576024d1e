package com.dalvano.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;

/**
 * Binds each annotated field of LauncherActivity to its view and routes the four tab clicks to
 * switchTabs.
 */
public class LauncherActivity$$ViewBinder<T extends com.dalvano.activity.LauncherActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup is required, so the layout must contain every id listed here.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.page_name, "field 'tvPageName'");
    target.tvPageName = finder.castView(view, R.id.page_name, "field 'tvPageName'");
    view = finder.findRequiredView(source, R.id.tv_navigation_next, "field 'tvNavigationNext'");
    target.tvNavigationNext = finder.castView(view, R.id.tv_navigation_next, "field 'tvNavigationNext'");
    view = finder.findRequiredView(source, R.id.iv_navigation_next, "field 'ivNavigationNext'");
    target.ivNavigationNext = finder.castView(view, R.id.iv_navigation_next, "field 'ivNavigationNext'");
    view = finder.findRequiredView(source, R.id.tab_home, "field 'mTabBtnHome' and method 'switchTabs'");
    target.mTabBtnHome = view;
    // A debouncing listener collapses rapid repeated taps on a tab into one switchTabs call.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.switchTabs(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tab_prodcut, "field 'mTabBtnGoods' and method 'switchTabs'");
    target.mTabBtnGoods = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.switchTabs(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tab_conversation, "field 'mTabBtnConverstaion' and method 'switchTabs'");
    target.mTabBtnConverstaion = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.switchTabs(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.tab_me, "field 'mTabBtnMe' and method 'switchTabs'");
    target.mTabBtnMe = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.switchTabs(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.layout_popup_num_title, "field 'mLayoutPopupNumInTitle'");
    target.mLayoutPopupNumInTitle = view;
    view = finder.findRequiredView(source, R.id.image_preview, "field 'mPreviewImage'");
    target.mPreviewImage = finder.castView(view, R.id.image_preview, "field 'mPreviewImage'");
    view = finder.findRequiredView(source, R.id.layout_popup_num, "field 'mLayoutUnreadMsg'");
    target.mLayoutUnreadMsg = view;
  }

  /**
   * Only the fields are nulled; click listeners stay attached to the views.
   */
  @Override public void unbind(T target) {
    target.tvPageName = null;
    target.tvNavigationNext = null;
    target.ivNavigationNext = null;
    target.mTabBtnHome = null;
    target.mTabBtnGoods = null;
    target.mTabBtnConverstaion = null;
    target.mTabBtnMe = null;
    target.mLayoutPopupNumInTitle = null;
    target.mPreviewImage = null;
    target.mLayoutUnreadMsg = null;
  }
}
