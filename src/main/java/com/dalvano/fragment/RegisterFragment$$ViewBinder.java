/*
 * Connects a RegisterFragment to its layout: bind looks up each required view by id, stores five
 * of them in the fragment's fields and sends clicks on five views to the fragment's handler
 * methods. unbind clears those five fields again. bind must run before the fragment uses any bound
 * field, and unbind after its views are released, as RegisterFragment does through
 * ButterKnife.bind and ButterKnife.unbind.
 */
package com.dalvano.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;

public class RegisterFragment$$ViewBinder<T extends com.dalvano.fragment.RegisterFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The one local view is reused: each lookup assigns it, and the cast or click listener applies
   * to that view before the next lookup replaces it. The quoted description names the field or
   * method and is what ButterKnife reports if the id is missing from source.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_phone_number, "field 'mPhoneNumber'");
    target.mPhoneNumber = finder.castView(view, R.id.tv_phone_number, "field 'mPhoneNumber'");
    view = finder.findRequiredView(source, R.id.btn_request_auth, "field 'mBtnRequestAuth' and method 'requestAuth'");
    target.mBtnRequestAuth = finder.castView(view, R.id.btn_request_auth, "field 'mBtnRequestAuth'");
    // DebouncingOnClickListener filters rapid repeated clicks, so a double tap calls the handler
    // once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.requestAuth();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_login, "field 'mBtnLogin' and method 'login'");
    target.mBtnLogin = finder.castView(view, R.id.btn_login, "field 'mBtnLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.login();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_auth_code, "field 'mAuthCode'");
    target.mAuthCode = finder.castView(view, R.id.tv_auth_code, "field 'mAuthCode'");
    view = finder.findRequiredView(source, R.id.tv_service_agreement, "field 'mServiceAgreementLink' and method 'gotoServiceAgreement'");
    target.mServiceAgreementLink = finder.castView(view, R.id.tv_service_agreement, "field 'mServiceAgreementLink'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.gotoServiceAgreement();
      }
    });
    // The QQ and WeChat buttons get only click handlers and no field, so the fragment cannot reach
    // them directly.
    view = finder.findRequiredView(source, R.id.btn_qq_login, "method 'qqLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.qqLogin();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_wx_login, "method 'wxLogin'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.wxLogin();
      }
    });
  }

  /**
   * Only the five field references are cleared; the click listeners set in bind stay attached to
   * their views.
   */
  @Override public void unbind(T target) {
    target.mPhoneNumber = null;
    target.mBtnRequestAuth = null;
    target.mBtnLogin = null;
    target.mAuthCode = null;
    target.mServiceAgreementLink = null;
  }
}
