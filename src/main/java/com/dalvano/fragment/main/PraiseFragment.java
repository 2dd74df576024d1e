/*
 * Lists the praises received, fetched through DataUpdateManager. onAttach subscribes to EventBus
 * and requests all praises. Each PraisePage event appends its results to mPraises and either
 * refreshes the list or shows the empty-praise image. PraiseAdapter reads mPraises directly,
 * building each row from a praise's user profile, post title and time.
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
import com.dalvano.http.result.HttpResultPraise;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.TimeUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class PraiseFragment extends UmengAnalyticsFragment {
	private ListView mListViewPraises;
	private ImageView mEmptyBackground;

	private SimpleAdapter mAdapter;

	/**
	 * Read by PraiseAdapter for count and rows. Pages are appended and never cleared, so a
	 * repeated page shows duplicates.
	 */
	private List<HttpResultPraise.Praise> mPraises = new LinkedList<>();

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Registered before the request so the PraisePage event finds a subscriber.
		EventBus.getDefault().register(this);
		DataUpdateManager.getInstance().getAllPraise();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((SubContentActivity)getActivity()).setPageName("收到的赞");
		View layout = inflater.inflate(R.layout.fragment_common_list, container, false);

		mListViewPraises = (ListView)layout.findViewById(R.id.list);
		mEmptyBackground = (ImageView)layout.findViewById(R.id.iv_background);
		mAdapter = new PraiseAdapter();
		mListViewPraises.setAdapter(mAdapter);

		// Uses whatever has already arrived. A view rebuilt after praises loaded hides the empty
		// image immediately.
		mEmptyBackground.setVisibility(mPraises.isEmpty() ? View.VISIBLE : View.GONE);
		mEmptyBackground.setImageResource(R.mipmap.empty_priases);

		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		EventBus.getDefault().unregister(this);
	}

	@SuppressWarnings("UnusedDeclaration")
	public void onEventMainThread(HttpResultPraise.PraisePage praisePage){
		// Adds each praise of the page in order, after earlier pages.
		for (HttpResultPraise.Praise praise: praisePage.getResult()) {
			mPraises.add(praise);
		}

		if(!mPraises.isEmpty()) {
			mAdapter.notifyDataSetChanged();
			mEmptyBackground.setVisibility(View.GONE);
		}else{
			// Still empty after this page, so the placeholder image stays.
			mEmptyBackground.setVisibility(View.VISIBLE);
			mEmptyBackground.setImageResource(R.mipmap.empty_priases);
		}
	}

	private class PraiseAdapter extends SimpleAdapter{

		public PraiseAdapter() {
			// The base class gets no data or layout. Rows come only from the getCount and getView
			// overrides below.
			super(getActivity(), null, 0, null, null);
		}

		@Override
		public int getCount() {
			return mPraises.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row per call and ignores convertView.
			View layout = View.inflate(getActivity(), R.layout.item_post_praise, null);
			SimpleDraweeView drawee = (SimpleDraweeView)layout.findViewById(R.id.iv_portrait);
			TextView tvNikeName = (TextView)layout.findViewById(R.id.tv_nike_name);
			TextView tvPostTitle = (TextView)layout.findViewById(R.id.tv_post_title);
			TextView tvPostCreatedTime = (TextView)layout.findViewById(R.id.tv_created_time);

			HttpResultPraise.Praise praise = mPraises.get(position);
			// Without an avatar URL, the portrait view keeps its layout default.
			if(praise.getUserProfile().getAvatar() != null) {
				drawee.setImageURI(Uri.parse(praise.getUserProfile().getAvatar()));
			}
			tvNikeName.setText(praise.getUserProfile().getNickname());
			// The created time becomes display text through TimeUtils.toDetails, using the app
			// resources.
			tvPostCreatedTime.setText(TimeUtils.toDetails(getResources(), praise.getCreatedTime()));
			tvPostTitle.setText(praise.getPostTitle());

			return layout;
		}
	}
}
