/*
 * Binds BirthdayPickerActivity's year, month and day wheels, its summary text and its content view
 * by id, casting each to the type of its field, and attaches cancel and submit to their buttons.
 * unbind sets the five view fields back to null and leaves the click listeners in place.
 */
package com.dalvano.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;

public class BirthdayPickerActivity$$ViewBinder<T extends BirthdayPickerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup throws if its id is missing and names the quoted field in the message, so bind
    // stops at that field instead of leaving it null.
    view = finder.findRequiredView(source, R.id.year, "field 'yearPicker'");
    target.yearPicker = finder.castView(view, R.id.year, "field 'yearPicker'");
    view = finder.findRequiredView(source, R.id.month, "field 'monthPicker'");
    target.monthPicker = finder.castView(view, R.id.month, "field 'monthPicker'");
    view = finder.findRequiredView(source, R.id.day, "field 'dayPicker'");
    target.dayPicker = finder.castView(view, R.id.day, "field 'dayPicker'");
    view = finder.findRequiredView(source, R.id.result, "field 'resultView'");
    target.resultView = finder.castView(view, R.id.result, "field 'resultView'");
    view = finder.findRequiredView(source, R.id.content, "field 'contentView'");
    target.contentView = view;
    view = finder.findRequiredView(source, R.id.cancel, "method 'cancel'");
    // Clicks pass through a debouncing listener, which ignores rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.cancel();
      }
    });
    view = finder.findRequiredView(source, R.id.submit, "method 'submit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.submit();
      }
    });
  }

  @Override public void unbind(T target) {
    target.yearPicker = null;
    target.monthPicker = null;
    target.dayPicker = null;
    target.resultView = null;
    target.contentView = null;
  }
}
