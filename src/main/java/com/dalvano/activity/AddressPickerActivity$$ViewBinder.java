/*
 * Connects AddressPickerActivity to its layout: bind looks up each view by id, casts it to the
 * type of its field and stores it on the target, then wires the cancel and submit buttons to the
 * activity's methods. unbind clears the view fields, but the click listeners stay on the views.
 */
package com.dalvano.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;

public class AddressPickerActivity$$ViewBinder<T extends AddressPickerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws an exception naming the quoted field when the id is missing from the
    // layout, so a renamed id makes bind fail instead of leaving the field null.
    view = finder.findRequiredView(source, R.id.province, "field 'provincePicker'");
    target.provincePicker = finder.castView(view, R.id.province, "field 'provincePicker'");
    view = finder.findRequiredView(source, R.id.city, "field 'cityPicker'");
    target.cityPicker = finder.castView(view, R.id.city, "field 'cityPicker'");
    view = finder.findRequiredView(source, R.id.region, "field 'districtPicker'");
    target.districtPicker = finder.castView(view, R.id.region, "field 'districtPicker'");
    view = finder.findRequiredView(source, R.id.result, "field 'resultView'");
    target.resultView = finder.castView(view, R.id.result, "field 'resultView'");
    view = finder.findRequiredView(source, R.id.content, "field 'contentView'");
    target.contentView = view;
    view = finder.findRequiredView(source, R.id.cancel, "method 'cancel'");
    // The debouncing listener ignores rapid repeat clicks, so one burst of taps triggers a single
    // cancel or submit.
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
    target.provincePicker = null;
    target.cityPicker = null;
    target.districtPicker = null;
    target.resultView = null;
    target.contentView = null;
  }
}
