/*
 * Wires MainFragment to its inflated layout in a fixed order: six views are looked up by id, cast
 * and stored in the fragment's fields, then ten clickable layouts each get a listener that calls
 * the fragment's click method. The ids and fields here match the @Bind and @OnClick annotations in
 * MainFragment one for one. unbind clears the six fields again and is paired with the
 * ButterKnife.unbind call in onDestroyView.
 */
package com.dalvano.fragment.main;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class MainFragment$$ViewBinder<T extends MainFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The my_image_view id fills the iv_portrait field; castView converts the found View to the
    // field's declared type.
    view = finder.findRequiredView(source, R.id.my_image_view, "field 'iv_portrait'");
    target.iv_portrait = finder.castView(view, R.id.my_image_view, "field 'iv_portrait'");
    view = finder.findRequiredView(source, R.id.tv_nike_name, "field 'tv_nikeName'");
    target.tv_nikeName = finder.castView(view, R.id.tv_nike_name, "field 'tv_nikeName'");
    view = finder.findRequiredView(source, R.id.tv_description, "field 'tv_description'");
    target.tv_description = finder.castView(view, R.id.tv_description, "field 'tv_description'");
    // The tv_favour_count id fills the tv_watchingCount field, as the matching @Bind in
    // MainFragment declares.
    view = finder.findRequiredView(source, R.id.tv_favour_count, "field 'tv_watchingCount'");
    target.tv_watchingCount = finder.castView(view, R.id.tv_favour_count, "field 'tv_watchingCount'");
    view = finder.findRequiredView(source, R.id.tv_fans_count, "field 'tv_fansCount'");
    target.tv_fansCount = finder.castView(view, R.id.tv_fans_count, "field 'tv_fansCount'");
    view = finder.findRequiredView(source, R.id.tv_district, "field 'tv_district'");
    target.tv_district = finder.castView(view, R.id.tv_district, "field 'tv_district'");
    // All ten layouts share one handler, and click tells them apart by switching on the view id.
    // The debouncing listener guards against rapid repeat taps reaching click more than once.
    view = finder.findRequiredView(source, R.id.layout_header, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_comment, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_post_praises, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_orders, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_shopping_cart, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_favour_product, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_credits, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_recipient, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_watching, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.layout_fans, "method 'click'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.click(p0);
      }
    });
  }

  /**
   * Only the six stored fields are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.iv_portrait = null;
    target.tv_nikeName = null;
    target.tv_description = null;
    target.tv_watchingCount = null;
    target.tv_fansCount = null;
    target.tv_district = null;
  }
}
