/*
 * Lists post comments fetched through DataUpdateManager. onAttach subscribes to EventBus and
 * requests all comments. Each PostCommentPage event appends its results to mComments, then either
 * refreshes the list or shows the empty image. MyAdapter reads mComments directly and builds a
 * fresh row for each position.
 */
package com.dalvano.fragment.main;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalvano.DataUpdateManager;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.http.result.HttpResultMyAllPostComments;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class PostCommentsFragment extends UmengAnalyticsFragment{
	private ListView mListViewComments;
	private SimpleAdapter mAdapter;
	private ImageView mEmptyBackground;

	/**
	 * Shared by the event handler and the adapter. It only grows by appending, so a page delivered
	 * twice would be listed twice.
	 */
	private List<HttpResultMyAllPostComments.PostComment> mComments = new LinkedList<>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Subscribing before the request ensures the handler is registered when the page event is
		// posted.
		EventBus.getDefault().register(this);
		DataUpdateManager.getInstance().getAllPostComments();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((SubContentActivity)getActivity()).setPageName("帖子评论列表");
		View layout = inflater.inflate(R.layout.fragment_common_list, container, false);
		mListViewComments = (ListView)layout.findViewById(R.id.list);

		mEmptyBackground = (ImageView)layout.findViewById(R.id.iv_background);
		mAdapter = new MyAdapter();
		mListViewComments.setAdapter(mAdapter);
		// Reflects comments already received. For example, a rebuilt view with loaded comments
		// hides the empty image at once.
		mEmptyBackground.setVisibility(mComments.isEmpty() ? View.VISIBLE : View.GONE);
		mEmptyBackground.setImageResource(R.mipmap.empty_comments);

		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEventMainThread(HttpResultMyAllPostComments.PostCommentPage page){
		// Pages accumulate; an empty first page leaves the list empty and the background visible.
		mComments.addAll(page.getResult());
		if(!mComments.isEmpty()) {
			mEmptyBackground.setVisibility(View.GONE);
			mAdapter.notifyDataSetChanged();
		}else{
			mEmptyBackground.setVisibility(View.VISIBLE);
			mEmptyBackground.setImageResource(R.mipmap.empty_comments);
		}
	}

	private class MyAdapter extends SimpleAdapter {
		public MyAdapter() {
			// No data, layout or mapping goes to the base class. getCount and getView are
			// overridden to read mComments instead.
			super(getActivity(), null, 0, null, null);
		}

		@Override
		public int getCount() {
			return mComments.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call; convertView is not reused.
			View layout = View.inflate(getActivity(), R.layout.item_post_comment, null);
			SimpleDraweeView drawee = (SimpleDraweeView)layout.findViewById(R.id.iv_portrait);
			TextView nikeName = (TextView)layout.findViewById(R.id.tv_nike_name);
			TextView postName = (TextView)layout.findViewById(R.id.tv_post_title);
			TextView content = (TextView)layout.findViewById(R.id.tv_post_comment_content);
			TextView createdTime = (TextView)layout.findViewById(R.id.tv_created_time);

			HttpResultMyAllPostComments.PostComment comment = mComments.get(position);
			// The portrait is set only when the commenter has an avatar URL.
			if(comment.getUserProfile().getAvatar() != null) {
				drawee.setImageURI(Uri.parse(comment.getUserProfile().getAvatar()));
			}
			nikeName.setText(comment.getUserProfile().getNickname());
			postName.setText(comment.getPostTitle());
			content.setText(comment.getContent());
			// TimeUtils.toDetails turns the comment's created time into display text using the app
			// resources.
			createdTime.setText(TimeUtils.toDetails(getResources(), comment.getCreatedTime()));

			return layout;
		}
	}
}
