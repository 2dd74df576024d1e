/*
 * Connects the layout views of an EditRecipientFragment to its four text fields and routes taps on
 * the province field to its selectAddress method. bind looks each view up by id and casts it to
 * the field's type, and unbind clears the same four fields again.
 */
package com.dalvano.fragment.product;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;

public class EditRecipientFragment$$ViewBinder<T extends EditRecipientFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with an error when the id is absent from the source, and the quoted
    // text only names the field in that error.
    view = finder.findRequiredView(source, R.id.et_recipient, "field 'etRecipient'");
    target.etRecipient = finder.castView(view, R.id.et_recipient, "field 'etRecipient'");
    view = finder.findRequiredView(source, R.id.et_phone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.et_phone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.et_province, "field 'etProvince' and method 'selectAddress'");
    target.etProvince = finder.castView(view, R.id.et_province, "field 'etProvince'");
    // The listener goes on the province view because view still refers to it here, and the
    // debouncing listener drops rapid repeat taps.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.selectAddress();
      }
    });
    view = finder.findRequiredView(source, R.id.et_address_detail, "field 'etAddress'");
    target.etAddress = finder.castView(view, R.id.et_address_detail, "field 'etAddress'");
  }

  @Override public void unbind(T target) {
    target.etRecipient = null;
    target.etPhone = null;
    target.etProvince = null;
    target.etAddress = null;
  }
}
