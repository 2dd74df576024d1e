/*
 * Shows a shop product link as a web page inside the app and titles the host activity with the
 * link's title.
 */
package com.dalvano.fragment.product;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.model.PostProductLink;
import com.dalvano.umeng.UmengAnalyticsFragment;

/**
 * 店内商品链接 单品详情--WebView
 * 
 */
public class ProductLinkFragment extends UmengAnalyticsFragment {
	
	public static final String TAG = "ProductLinkFragment";
	
	/**
	 * This must be set through setProductLink before onCreateView runs, because that method reads
	 * its URL and title.
	 */
	private PostProductLink mProductLink;	
	
	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View result = inflater.inflate(R.layout.fragment_browser, container, false);
		WebView webView = (WebView) result.findViewById(R.id.web_view);
		
		// A plain WebViewClient keeps followed links inside this WebView instead of handing them
		// to another app.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(mProductLink.getItemUrl());
		
		SubContentActivity activity = (SubContentActivity) getActivity();
		activity.setPageName(mProductLink.getTitle());
		activity.clearNavigationStatus();
		
		return result;
	}

	public void setProductLink(PostProductLink productLink) {
		mProductLink = productLink;
	}

}
