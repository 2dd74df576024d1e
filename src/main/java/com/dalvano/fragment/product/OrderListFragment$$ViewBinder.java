/*
 * Wires the order list fragment's annotated view fields and tab click handlers to its inflated
 * layout. bind looks up each required view by id in source, casts it where the field is narrower
 * than View, and stores it on the target. Each of the five tab views also gets a click listener
 * that forwards to switchTabs. unbind clears the same twelve fields, so it has to mirror bind
 * whenever a binding is added or removed.
 */
package com.dalvano.fragment.product;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;
import com.dalvano.widget.CheckableImageView;

public class OrderListFragment$$ViewBinder<T extends OrderListFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so a renamed id shows up at bind time instead of as a later null field.
    view = finder.findRequiredView(source, R.id.lv_orders, "field 'lvOrders'");
    // castView converts to the field's declared type (ListView here) and reports the same
    // description if the view has another class.
    target.lvOrders = finder.castView(view, R.id.lv_orders, "field 'lvOrders'");
    // Tab fields are plain View, so no cast is needed; the description also names switchTabs
    // because this one view feeds both a field and a click method.
    view = finder.findRequiredView(source, R.id.tab_layout_all, "field 'tabAll' and method 'switchTabs'");
    target.tabAll = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled on the main thread, so a fast double tap on a tab calls switchTabs once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The clicked tab view itself is passed, and switchTabs compares it against its current
        // tab.
        target.switchTabs(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_layout_not_pay, "field 'tabNoPay' and method 'switchTabs'");
    target.tabNoPay = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchTabs(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_layout_not_dispatch, "field 'tabNoDispatch' and method 'switchTabs'");
    target.tabNoDispatch = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchTabs(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_layout_not_sign, "field 'tabNoSign' and method 'switchTabs'");
    target.tabNoSign = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchTabs(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tab_layout_not_rate, "field 'tabNoRate' and method 'switchTabs'");
    target.tabNoRate = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.switchTabs(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_orders, "field 'layoutOrders'");
    target.layoutOrders = view;
    view = finder.findRequiredView(source, R.id.iv_background, "field 'ivEmptyBackground'");
    target.ivEmptyBackground = finder.castView(view, R.id.iv_background, "field 'ivEmptyBackground'");
    // The select-all checkbox is a custom CheckableImageView, and castView assigns it as that
    // type.
    view = finder.findRequiredView(source, R.id.iv_checkbox, "field 'cbSelectAll'");
    target.cbSelectAll = finder.castView(view, R.id.iv_checkbox, "field 'cbSelectAll'");
    view = finder.findRequiredView(source, R.id.tv_selected_count, "field 'tvSelectedCount'");
    target.tvSelectedCount = finder.castView(view, R.id.tv_selected_count, "field 'tvSelectedCount'");
    view = finder.findRequiredView(source, R.id.btn_delete_from_favour, "field 'btnDelete'");
    target.btnDelete = finder.castView(view, R.id.btn_delete_from_favour, "field 'btnDelete'");
    view = finder.findRequiredView(source, R.id.layout_action_footer, "field 'layoutDelete'");
    target.layoutDelete = view;
  }

  /**
   * Reached through ButterKnife.unbind in the fragment's onDestroyView; after it the fragment no
   * longer references any view of the destroyed layout.
   */
  @Override
  public void unbind(T target) {
    target.lvOrders = null;
    target.tabAll = null;
    target.tabNoPay = null;
    target.tabNoDispatch = null;
    target.tabNoSign = null;
    target.tabNoRate = null;
    target.layoutOrders = null;
    target.ivEmptyBackground = null;
    target.cbSelectAll = null;
    target.tvSelectedCount = null;
    target.btnDelete = null;
    target.layoutDelete = null;
  }
}
