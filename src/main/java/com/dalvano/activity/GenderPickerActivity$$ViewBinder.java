/*
 * Connects GenderPickerActivity's wheel, result label and content view to its fields, and sends
 * taps on the cancel and submit views to the matching methods. unbind clears only the three stored
 * fields.
 */
package com.dalvano.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;

public class GenderPickerActivity$$ViewBinder<T extends GenderPickerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gender, "field 'genderPicker'");
    target.genderPicker = finder.castView(view, R.id.gender, "field 'genderPicker'");
    view = finder.findRequiredView(source, R.id.result, "field 'resultView'");
    target.resultView = finder.castView(view, R.id.result, "field 'resultView'");
    view = finder.findRequiredView(source, R.id.content, "field 'contentView'");
    // The content view is stored as a plain View, so it needs no cast.
    target.contentView = view;
    // Cancel and submit are looked up only to attach listeners and are never stored, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.cancel, "method 'cancel'");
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
    target.genderPicker = null;
    target.resultView = null;
    target.contentView = null;
  }
}
