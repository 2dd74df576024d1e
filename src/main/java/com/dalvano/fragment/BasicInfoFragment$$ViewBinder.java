/*
 * Wires the basic-info fragment to its layout. bind looks up each required view in source, stores
 * it in the matching target field and attaches a click listener that calls the matching target
 * method. unbind only nulls the four view fields; the listeners stay on the views. bind must run
 * before any handler can fire, and after unbind the fields are null again.
 */
package com.dalvano.fragment;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.dalvano.R;

public class BasicInfoFragment$$ViewBinder<T extends BasicInfoFragment> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The one local is reused for every lookup, so each castView and setOnClickListener must
        // follow its own findRequiredView before view is reassigned.
        View view;
        view = finder.findRequiredView(source, R.id.iv_portrait, "field 'mIvPortrait' and method 'selectPortrait'");
        target.mIvPortrait = finder.castView(view, R.id.iv_portrait, "field 'mIvPortrait'");
        // The debouncing listener is there so that a quick double tap does not run the handler
        // twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.selectPortrait();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_nike_name, "field 'mTvNikeName' and method 'nikeNameClicked'");
        target.mTvNikeName = finder.castView(view, R.id.tv_nike_name, "field 'mTvNikeName'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.nikeNameClicked();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_gender_female, "field 'mTvFemale' and method 'femaleSelected'");
        target.mTvFemale = finder.castView(view, R.id.tv_gender_female, "field 'mTvFemale'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.femaleSelected();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_gender_male, "field 'mTvMale' and method 'maleSelected'");
        target.mTvMale = finder.castView(view, R.id.tv_gender_male, "field 'mTvMale'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.maleSelected();
            }
        });
        // The commit button gets only a click handler and no field, so unbind has nothing to clear
        // for it.
        view = finder.findRequiredView(source, R.id.btn_commit_basic_info, "method 'basicInfoDone'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.basicInfoDone();
            }
        });
    }

    @Override public void unbind(T target) {
        target.mIvPortrait = null;
        target.mTvNikeName = null;
        target.mTvFemale = null;
        target.mTvMale = null;
    }
}
