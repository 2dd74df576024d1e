/*
 * Fills each post row's ViewHolder fields with the views of one item layout and clears them again.
 * bind runs once per holder from the holder's constructor, and only for item roots whose id is
 * layout_post_item. The adapter's bind code then reads these fields for every post it shows.
 * unbind nulls the same thirteen fields that bind sets.
 */
package com.dalvano.fragment.post;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.dalvano.R;
import com.dalvano.widget.CheckableImageView;
import com.facebook.drawee.view.SimpleDraweeView;

public class PostFragment$ViewHolder$$ViewBinder<T extends PostFragment.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each findRequiredView call fails with an exception naming the field when its id is missing
   * from the row, so a layout lacking any of these thirteen views cannot be bound at all.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_portrait, "field 'portraitView'");
    target.portraitView = finder.castView(view, R.id.iv_portrait, "field 'portraitView'");
    view = finder.findRequiredView(source, R.id.tv_nike_name, "field 'tvNikename'");
    target.tvNikename = finder.castView(view, R.id.tv_nike_name, "field 'tvNikename'");
    view = finder.findRequiredView(source, R.id.tv_created_time, "field 'tvCreatedTime'");
    target.tvCreatedTime = finder.castView(view, R.id.tv_created_time, "field 'tvCreatedTime'");
    view = finder.findRequiredView(source, R.id.tv_post_title, "field 'tvPostTitle'");
    target.tvPostTitle = finder.castView(view, R.id.tv_post_title, "field 'tvPostTitle'");
    view = finder.findRequiredView(source, R.id.tv_post_content, "field 'tvPostContent'");
    target.tvPostContent = finder.castView(view, R.id.tv_post_content, "field 'tvPostContent'");
    view = finder.findRequiredView(source, R.id.iv_attachment1, "field 'attachImage1'");
    target.attachImage1 = finder.castView(view, R.id.iv_attachment1, "field 'attachImage1'");
    view = finder.findRequiredView(source, R.id.iv_attachment2, "field 'attachImage2'");
    target.attachImage2 = finder.castView(view, R.id.iv_attachment2, "field 'attachImage2'");
    view = finder.findRequiredView(source, R.id.iv_attachment3, "field 'attachImage3'");
    target.attachImage3 = finder.castView(view, R.id.iv_attachment3, "field 'attachImage3'");
    view = finder.findRequiredView(source, R.id.tv_replay_count, "field 'replayCount'");
    target.replayCount = finder.castView(view, R.id.tv_replay_count, "field 'replayCount'");
    view = finder.findRequiredView(source, R.id.tv_praise_count, "field 'praiseCount'");
    target.praiseCount = finder.castView(view, R.id.tv_praise_count, "field 'praiseCount'");
    view = finder.findRequiredView(source, R.id.iv_praise, "field 'ivPraise'");
    target.ivPraise = finder.castView(view, R.id.iv_praise, "field 'ivPraise'");
    // layoutTags is declared as a plain View, so the found view is stored as is, with no castView
    // step.
    view = finder.findRequiredView(source, R.id.iv_post_tags, "field 'layoutTags'");
    target.layoutTags = view;
    view = finder.findRequiredView(source, R.id.tv_post_tags, "field 'tvTags'");
    target.tvTags = finder.castView(view, R.id.tv_post_tags, "field 'tvTags'");
  }

  /**
   * Clears every field that bind set, in the same order, so a holder kept after unbind refers to
   * none of the row's views.
   */
  @Override public void unbind(T target) {
    target.portraitView = null;
    target.tvNikename = null;
    target.tvCreatedTime = null;
    target.tvPostTitle = null;
    target.tvPostContent = null;
    target.attachImage1 = null;
    target.attachImage2 = null;
    target.attachImage3 = null;
    target.replayCount = null;
    target.praiseCount = null;
    target.ivPraise = null;
    target.layoutTags = null;
    target.tvTags = null;
  }
}
