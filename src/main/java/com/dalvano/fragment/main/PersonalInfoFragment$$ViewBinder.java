/*
 * Connects the views of a PersonalInfoFragment layout to the fragment's fields, and disconnects
 * them again. bind looks up each required view in source by id, casts it to the field's type and
 * assigns it to target. Four views (gender, hometown, birthday, portrait) also get a click
 * listener that forwards to target.itemClick. unbind nulls the same seven fields, so the fragment
 * keeps no views after its view is gone.
 */
package com.dalvano.fragment.main;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;
import com.facebook.drawee.view.SimpleDraweeView;

public class PersonalInfoFragment$$ViewBinder<T extends com.dalvano.fragment.main.PersonalInfoFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The description string names the field in the error ButterKnife raises when the layout has
    // no view with this id.
    view = finder.findRequiredView(source, R.id.et_nike_name, "field 'et_nikeName'");
    target.et_nikeName = finder.castView(view, R.id.et_nike_name, "field 'et_nikeName'");
    view = finder.findRequiredView(source, R.id.tv_gender, "field 'tv_gender' and method 'itemClick'");
    target.tv_gender = finder.castView(view, R.id.tv_gender, "field 'tv_gender'");
    // The debouncing listener drops a click that follows another one too closely, so one tap does
    // not start a picker twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_hometown, "field 'tv_hometown' and method 'itemClick'");
    target.tv_hometown = finder.castView(view, R.id.tv_hometown, "field 'tv_hometown'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.tv_birthday, "field 'tv_birthday' and method 'itemClick'");
    target.tv_birthday = finder.castView(view, R.id.tv_birthday, "field 'tv_birthday'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.et_factory, "field 'et_factory'");
    target.et_factory = finder.castView(view, R.id.et_factory, "field 'et_factory'");
    view = finder.findRequiredView(source, R.id.et_description, "field 'et_description'");
    target.et_description = finder.castView(view, R.id.et_description, "field 'et_description'");
    view = finder.findRequiredView(source, R.id.iv_portrait, "field 'iv_portrait' and method 'itemClick'");
    target.iv_portrait = finder.castView(view, R.id.iv_portrait, "field 'iv_portrait'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.itemClick(p0);
      }
    });
  }

  /**
   * Called from ButterKnife.unbind in the fragment's onDestroyView. It clears every field that
   * bind assigned.
   */
  @Override public void unbind(T target) {
    target.et_nikeName = null;
    target.tv_gender = null;
    target.tv_hometown = null;
    target.tv_birthday = null;
    target.et_factory = null;
    target.et_description = null;
    target.iv_portrait = null;
  }
}
