/*
 * Lists a product's user reviews, one row per review with a five-star score, a creation time and
 * the text. The review list is passed in through setProductReviews and read directly by the
 * adapter, so it must be set before the view is created and the list is shown.
 */
package com.dalvano.fragment.product;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.model.ProductReview;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.TimeUtils;

import java.util.List;

/**
 * 商品（用户）评论列表
 * 
 */
public class ProductReviewsList extends UmengAnalyticsFragment {
	
	public static final String TAG = "ProductReviewsList";
	
	private List<ProductReview> mReviews;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_common_list, container, false);
		SubContentActivity activity = (SubContentActivity) getActivity();
		activity.setPageName("商品评论");
		activity.clearNavigationStatus();
		
		ListView list = (ListView) v.findViewById(R.id.list);
		list.setAdapter(new MyAdapter());
		
		return v;
	}
	

	public void setProductReviews(List<ProductReview> reviews) {
		mReviews = reviews;
	}

	private class MyAdapter extends SimpleAdapter {

		public MyAdapter() {
			// No data or mapping is passed to SimpleAdapter; getView and getCount read mReviews
			// instead.
			super(getActivity(), null, 0, null, null);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ProductReview item = mReviews.get(position);
			
			// A new row is inflated for every position.
			View v = View.inflate(getActivity(), R.layout.item_product_comment, null);
			
			// The score is truncated to an int, so 3.7 becomes 3. Each post-decrement compares the
			// current value before lowering it, which checks stars 1 to 3 and leaves 4 and 5
			// plain. Scores of 5 or more check all five stars, and 0 or less check none.
			int rate = (int) item.getScore();
			ImageView rating1 = (ImageView) v.findViewById(R.id.rating_1);
			ImageView rating2 = (ImageView) v.findViewById(R.id.rating_2);
			ImageView rating3 = (ImageView) v.findViewById(R.id.rating_3);
			ImageView rating4 = (ImageView) v.findViewById(R.id.rating_4);
			ImageView rating5 = (ImageView) v.findViewById(R.id.rating_5);
			// one checked star per point of the score
			rating1.setImageResource(rate-- > 0 ? R.mipmap.rating_big_checked : R.mipmap.rating_big);
			rating2.setImageResource(rate-- > 0 ? R.mipmap.rating_big_checked : R.mipmap.rating_big);
			rating3.setImageResource(rate-- > 0 ? R.mipmap.rating_big_checked : R.mipmap.rating_big);
			rating4.setImageResource(rate-- > 0 ? R.mipmap.rating_big_checked : R.mipmap.rating_big);
			rating5.setImageResource(rate-- > 0 ? R.mipmap.rating_big_checked : R.mipmap.rating_big);
			
			TextView tvCommentCreatedTime = (TextView) v.findViewById(R.id.tv_comment_created_time);
			TextView tvCommentContent = (TextView) v.findViewById(R.id.tv_product_comments);
			
			// The creation time is formatted by TimeUtils using this fragment's resources.
			tvCommentCreatedTime.setText(TimeUtils.toDetails(getResources(), item.getCreatedTime()));
			tvCommentContent.setText(item.getContent());
			
			return v;
		}

		@Override
		public int getCount() {
			return mReviews.size();
		}
	}
}
