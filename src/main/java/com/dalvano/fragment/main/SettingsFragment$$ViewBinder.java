/*
 * Wires a SettingsFragment to its inflated layout. bind looks up three notification switches by id
 * and stores them in the fragment's fields, then hooks four buttons to the fragment's single
 * clickItem handler. unbind clears the switch fields again.
 */
package com.dalvano.fragment.main;

import android.view.View;
import android.widget.Switch;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;

public class SettingsFragment$$ViewBinder<T extends com.dalvano.fragment.main.SettingsFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails when the id is missing from source, and its error names the
   * quoted field or method. A layout without any of these seven ids cannot be bound.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.switch_new_msg, "field 'mNotifyNewMsg'");
    target.mNotifyNewMsg = finder.castView(view, R.id.switch_new_msg, "field 'mNotifyNewMsg'");
    view = finder.findRequiredView(source, R.id.switch_new_comment, "field 'mNotifyNewComment'");
    target.mNotifyNewComment = finder.castView(view, R.id.switch_new_comment, "field 'mNotifyNewComment'");
    view = finder.findRequiredView(source, R.id.switch_new_praise, "field 'mNotifyNewPraise'");
    target.mNotifyNewPraise = finder.castView(view, R.id.switch_new_praise, "field 'mNotifyNewPraise'");
    view = finder.findRequiredView(source, R.id.btn_report, "method 'clickItem'");
    // DebouncingOnClickListener drops rapid repeat clicks. All four buttons route to clickItem,
    // which tells them apart by view id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickItem(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_grade, "method 'clickItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickItem(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_about, "method 'clickItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickItem(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_logout, "method 'clickItem'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.clickItem(p0);
      }
    });
  }

  /**
   * Only the switch fields are cleared; the click listeners stay attached to the buttons.
   */
  @Override public void unbind(T target) {
    target.mNotifyNewMsg = null;
    target.mNotifyNewComment = null;
    target.mNotifyNewPraise = null;
  }
}
