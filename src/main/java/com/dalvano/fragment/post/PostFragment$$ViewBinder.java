/*
 * Attaches PostFragment's pager, scrolling tab strip and inner tab row to views of its inflated
 * layout. bind looks up each id through the Finder, fails when one is missing, and casts it to the
 * field's type. unbind clears the same three fields, so the fragment holds no views after
 * ButterKnife.unbind.
 */
package com.dalvano.fragment.post;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.dalvano.R;

public class PostFragment$$ViewBinder<T extends PostFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.vp_post_pager, "field 'mPostPager'");
    target.mPostPager = finder.castView(view, R.id.vp_post_pager, "field 'mPostPager'");
    view = finder.findRequiredView(source, R.id.layout_tabs, "field 'mScrollLayoutTabs'");
    target.mScrollLayoutTabs = finder.castView(view, R.id.layout_tabs, "field 'mScrollLayoutTabs'");
    view = finder.findRequiredView(source, R.id.sub_tabs, "field 'mLayoutTabs'");
    target.mLayoutTabs = finder.castView(view, R.id.sub_tabs, "field 'mLayoutTabs'");
  }

  @Override public void unbind(T target) {
    target.mPostPager = null;
    target.mScrollLayoutTabs = null;
    target.mLayoutTabs = null;
  }
}
