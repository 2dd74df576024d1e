/*
 * Shows one post as a scrolling list: a header row with title and counters, a body row with the
 * author and images, then product-link rows and comment rows. Data comes from DataUpdateManager
 * when the view is created, and the list is refreshed as EventBus results for comments, the post,
 * user profiles and publish results arrive on the main thread. The bottom input view sends text or
 * image comments; the image is picked through a context menu and an activity result. Clicks open
 * user, image or product screens by replacing the fragment, and a share dialog shares or reports
 * the post.
 */
package com.dalvano.fragment.post;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dalvano.DataUpdateManager;
import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.fragment.product.ProductDetailFragment;
import com.dalvano.fragment.product.ProductLinkFragment;
import com.dalvano.http.result.HttpPublishResult;
import com.dalvano.http.result.HttpResultPostComments;
import com.dalvano.jobs.PostsJob;
import com.dalvano.model.Post;
import com.dalvano.model.PostAttachment;
import com.dalvano.model.PostComment;
import com.dalvano.model.PostCommentAttachment;
import com.dalvano.model.PostProductLink;
import com.dalvano.model.User;
import com.dalvano.pref.UserPref;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.DESUtil;
import com.dalvano.utils.DialogUtils;
import com.dalvano.utils.FrescoUtils;
import com.dalvano.utils.PriceFormat;
import com.dalvano.utils.TimeUtils;
import com.dalvano.utils.UmengshareContentUtils;
import com.dalvano.widget.CheckableImageView;
import com.dalvano.widget.EmojiTextView;
import com.dalvano.widget.InputView;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

/**
 * Serves as the click listener for portraits, images and product buttons, and as the input view's
 * listener for sending comments and opening the attachment menu.
 */
public class PostDetailsFragment extends UmengAnalyticsFragment implements
		View.OnClickListener, InputView.OnInputCompleteActionListener {

	@Bind(R.id.lv_post_details)
	ListView lvPostDetails;
	@Bind(R.id.layout_input)
	InputView inputView;

	private static final String TAG = "PostDetailsFragment";

	/**
	 * Drives the list; which kind of row it builds depends on position, as MyAdapter shows.
	 */
	private SimpleAdapter mAdapter;
	private Handler mHandler;

	/**
	 * Null until a post is known; while it is null the adapter reports no rows.
	 */
	private Post mPost;
	/**
	 * Key for every lookup; setPost or setPostId has to set it before the view is created.
	 */
	private int postId;

	/**
	 * Both lists start empty so that getCount and row lookup work before data arrives; they are
	 * replaced whole by data from the manager or the post.
	 */
	private List<PostComment> mComments = new LinkedList<>();
	private List<PostProductLink> mProductLinks = new LinkedList<>();

	/**
	 * Display width less the fragment margin on both sides; images this wide or wider are scaled
	 * down to fit.
	 */
	private int availableScreenWidth;
	/**
	 * Set when a comment is sent, so that the next comments page scrolls the list to the end once.
	 */
	private boolean mIsNeedScrollToEnd;
	/**
	 * Comment whose context menu is open; it tells the undo item to delete that comment rather
	 * than clear the attached image.
	 */
	private PostComment mCommentSelected;

	/**
	 * Distinct request codes let onActivityResult tell a gallery pick from a camera shot.
	 */
	private final static int ACTIVITY_RESULT_SELECT_IMAGE = 1000;
	private final static int ACTIVITY_RESULT_TAKE_PHOTO = 2000;

	/**
	 * File uri handed to the camera; the camera result carries no uri, so this is the one that
	 * gets attached.
	 */
	private Uri mLastPhotoRequestUri;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.mHandler = new Handler();

		// Example: a 1080 px display with a 16 px margin leaves 1080 - 2*16 = 1048 px.
		availableScreenWidth = getActivity().getWindowManager()
				.getDefaultDisplay().getWidth();
		availableScreenWidth -= 2 * getResources().getDimensionPixelSize(
				R.dimen.fragment_margin);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The host must be a SubContentActivity; this sets the page title and makes the
		// next-navigation button open the share dialog.
		SubContentActivity subContentActivity = (SubContentActivity) getActivity();
		subContentActivity.setPageName("帖子详情");
		subContentActivity.setupNavigationNext("分享", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showShareDialog();
			}
		});
		View layout = inflater.inflate(R.layout.fragment_post_details,
				container, false);
		// lvPostDetails and inputView can be used only after this call and until onDestroyView
		// unbinds them.
		ButterKnife.bind(this, layout);

		EventBus.getDefault().register(this);
		// postId must be set through setPost or setPostId before the view is made, or the lookup
		// runs with 0. This replaces any Post passed to setPost with the manager's copy, which may
		// be null. The requests go out after registering, so no answer is missed.
		this.mPost = DataUpdateManager.getInstance().getPostDetails(postId);
		if (mPost != null) {
			// With a zero comment count the initial empty list is kept.
			if (mPost.getCommentCount() > 0) {
				this.mComments = DataUpdateManager.getInstance().getPostComments(mPost);
			}
			mProductLinks = mPost.productLinks();
		} else{
			// Only comments are requested by id here; getCount stays 0 until
			// onEventMainThread(Post) sets mPost.
			DataUpdateManager.getInstance().getPostComments(postId);
		}

		mAdapter = new MyAdapter();
		lvPostDetails.setAdapter(mAdapter);
		inputView.setOnInputCompleteActionListener(this);

		// Any change in scroll state hides the keyboard, so it does not cover the list.
		lvPostDetails.setOnScrollListener(new AbsListView.OnScrollListener(){
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(lvPostDetails.getWindowToken(), 0);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		return layout;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Unbinding the views and unregistering together stop events from reaching handlers that
		// would touch unbound views.
		ButterKnife.unbind(this);
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Fills the body row: avatar, name, a gender label (code 1 gets one label, any other value the
	 * other), time, text, and one image view per attachment.
	 */
	private void bindData(View view) {
		User user = mPost.getUserProfile();
		SimpleDraweeView ivPortrait = (SimpleDraweeView) view
				.findViewById(R.id.iv_portrait);
		TextView tvNikeName = (TextView) view.findViewById(R.id.tv_nike_name);
		TextView tvCreateTime = (TextView) view
				.findViewById(R.id.tv_created_time);
		TextView tvFactory = (TextView) view.findViewById(R.id.tv_factory);
		TextView tvPostContent = (TextView) view
				.findViewById(R.id.tv_post_content);
		ViewGroup layoutPostImages = (ViewGroup) view
				.findViewById(R.id.layout_post_images);
		// With no avatar the layout's default image stays.
		if (user.getAvatar() != null) {
			ivPortrait.setImageURI(Uri.parse(user.getAvatar()));
		}
		tvNikeName.setText(user.getNickname());
		tvFactory.setText(user.getGender() == 1 ? "男" : "女");
		tvCreateTime.setText(TimeUtils.toDetails(getResources(),
				mPost.getCreatedTime()));
		tvPostContent.setText(mPost.getContent());
		List<PostAttachment> attachImages = mPost.attachments();
		for (int i = 0; i < attachImages.size(); i++) {
			PostAttachment image = attachImages.get(i);
			View layout = View
					.inflate(getActivity(), R.layout.item_image_drawee, null);
			SimpleDraweeView iv = (SimpleDraweeView) layout
					.findViewById(R.id.iv_attachment);
			Uri uri = Uri.parse(image.getResUrl());
			// Only attachments with a positive width are sized and loaded here; the others keep
			// the layout's params.
			if (image.getW() > 0) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv
						.getLayoutParams();
				// Narrower images keep their own size. Others are scaled to the available width,
				// with the height kept in ratio by integer math, and decoded at that size through
				// FrescoUtils. For example, 2000x1500 on 1048 px gives 1048x786.
				if (availableScreenWidth > image.getW()) {
					lp.width = image.getW();
					lp.height = image.getH();
					iv.setImageURI(uri);
				} else {
					lp.width = availableScreenWidth;
					lp.height = lp.width * image.getH() / image.getW();
					FrescoUtils.setResizeController(iv, uri, lp.width, lp.height);
				}
				lp.setMargins(0, 8, 0, 8);
				iv.setLayoutParams(lp);
			}
			layoutPostImages.addView(layout);
			// The tag is the attachment index; onClick reads an Integer tag as a post image and
			// opens the full set at that index.
			iv.setTag(i);
			iv.setOnClickListener(this);
		}
	}

	/**
	 * Fills the header row. The reply counter is display only. The favour counter can be tapped
	 * only while the post isn't praised, and it carries the post as its tag for the listener.
	 */
	private void bindHeader(View view) {
		TextView tvPostTitle = (TextView) view.findViewById(R.id.tv_post_title);
		CheckableImageView tvReplayCount = (CheckableImageView) view
				.findViewById(R.id.tv_replay_count);
		CheckableImageView tvFavourCount = (CheckableImageView) view
				.findViewById(R.id.tv_favour_count);
		tvPostTitle.setText(mPost.getTitle() + "");
		tvReplayCount.setText(mPost.getCommentCount() + "");
		tvReplayCount.setClickable(false);
		if (mPost.getCommentCount() > 0) {
			tvReplayCount.setChecked(true);
		}
		tvFavourCount.setText(mPost.getFavourCount() + "");
		tvFavourCount.setTag(mPost);
		if (mPost.isPraised()) {
			tvFavourCount.setChecked(true);
			tvFavourCount.setClickable(false);
		} else {
			tvFavourCount.setClickable(true);
			tvFavourCount.setOnCheckedChangeListener(this.mOnCheckChangeListener);
		}
	}

	/**
	 * Reads comments from mPost rather than from the event. If a comment was just sent, it scrolls
	 * to the end once and clears the flag so later pages don't jump.
	 */
	public void onEventMainThread(HttpResultPostComments.CommentsPage comments) {
		mComments = mPost.comments();
		this.mAdapter.notifyDataSetChanged();
		if (mIsNeedScrollToEnd) {
			lvPostDetails.setSelection(lvPostDetails.getCount());
			mIsNeedScrollToEnd = false;
		}
	}

	/**
	 * Ignores the event's object and reloads the post by postId, then takes its links and
	 * comments; this is what first sets mPost when no post was cached.
	 */
	public void onEventMainThread(Post postDetail) {
		mPost = Post.getPost(postId);
		mProductLinks = mPost.productLinks();
		mComments = mPost.comments();
		this.mAdapter.notifyDataSetChanged();
	}

	/**
	 * Fills in the profile of each comment by this uid that had none, saves it and redraws;
	 * getView requests these users when a comment lacks a profile.
	 */
	public void onEventMainThread(User user) {
		for (PostComment comment : mComments) {
			if (comment.getUserProfile() == null
					&& comment.getUid() == user.getUid()) {
				comment.setUserProfile(user);
				comment.save();
			}
		}
		this.mAdapter.notifyDataSetChanged();
	}

	/**
	 * After a publish result, comments are fetched again; the CommentsPage event that follows
	 * redraws the list and applies the scroll-to-end flag.
	 */
	public void onEventMainThread(HttpPublishResult result){
		DataUpdateManager.getInstance().getPostComments(mPost);
	}

	/**
	 * The post must be non-null, since its id is read at once.
	 */
	public void setPost(Post post) {
		this.mPost = post;
		this.postId = post.getPostId();
	}

	public void setPostId(int postId) {
		this.postId = postId;
	}

	/**
	 * Builds each row fresh by position, reusing no views: 0 is the header, 1 the body, then
	 * product links, then comments. Example: 3 links and 5 comments give 2+3+5 = 10 rows, and
	 * position 6 is comment 6-3-2 = 1.
	 */
	private class MyAdapter extends SimpleAdapter {

		public MyAdapter() {
			// The base adapter gets no data and no layout; getCount and getView supply everything.
			super(getActivity(), null, 0, null, null);
		}

		@Override
		public int getCount() {
			// Zero rows while mPost is null, so getView never runs without a post.
			return mPost == null ? 0 : mComments.size() + 2 + mProductLinks.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (position == 0) {
				view = View.inflate(getActivity(),
						R.layout.fragment_post_details_header, null);
				bindHeader(view);
			} else if (position == 1) {
				view = View.inflate(getActivity(),
						R.layout.fragment_post_details_body, null);
				bindData(view);
			} else if(mProductLinks.size() > position - 2){
				PostProductLink productLink = mPost.productLinks().get(position - 2);
				view = View.inflate(getActivity(),
						R.layout.item_post_product, null);
				SimpleDraweeView drawee = (SimpleDraweeView) view.findViewById(R.id.iv_product_image);
				TextView tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
				TextView tvPrice = (TextView) view.findViewById(R.id.tv_product_price);
				TextView tvLinkName = (TextView) view.findViewById(R.id.tv_link_name);
				TextView btnDetail = (TextView) view.findViewById(R.id.btn_product_detail);
				FrescoUtils.setResizeController(drawee, productLink.getImageUrl(),
						getResources().getDimensionPixelSize(R.dimen.product_portrait_size));
				tvProductName.setText(productLink.getTitle());
				tvPrice.setText(PriceFormat.format(productLink.getPrice()));
				tvLinkName.setText(productLink.getWebsiteName());
				// The tag carries the link, so onClick can choose between an internal product and
				// an external link.
				btnDetail.setOnClickListener(PostDetailsFragment.this);
				btnDetail.setTag(productLink);
			} else {
				int location = position - mProductLinks.size() - 2;
				PostComment comment = mComments
						.get(location);
				view = View.inflate(getActivity(),
						R.layout.item_post_replay, null);
				view.setTag(comment);
				// Only the current user's own comments get a context menu, which offers deletion.
				if (UserPref.getUserPref().getUid() == comment.getUid()) {
					registerForContextMenu(view);
				}

				SimpleDraweeView drawee = (SimpleDraweeView) view
						.findViewById(R.id.iv_portrait);
				TextView tvNikename = (TextView) view
						.findViewById(R.id.tv_nike_name);
				SimpleDraweeView bgPostIndex = (SimpleDraweeView) view
						.findViewById(R.id.iv_post_index);
				TextView tvPostIndex = (TextView) view
						.findViewById(R.id.tv_post_index);
				// The first comment gets its own label in the main color. Later comments get a
				// bordered badge showing location + 1 as a floor number; the sum runs before the
				// string is joined, so location 1 shows 2.
				if (location == 0) {
					tvPostIndex.setText("沙发");
					tvPostIndex.setTextColor(getResources().getColor(
							R.color.foreground_color_main));
				} else {
					RoundingParams roundingParams = bgPostIndex.getHierarchy()
							.getRoundingParams();
					roundingParams.setBorder(
							getResources().getColor(R.color.text_third),
							roundingParams.getBorderWidth());
					bgPostIndex.getHierarchy()
							.setRoundingParams(roundingParams);
					tvPostIndex.setText(location + 1 + "楼");
					tvPostIndex.setTextColor(getResources().getColor(
							R.color.text_third));
				}

				EmojiTextView tvPostComment = (EmojiTextView) view
						.findViewById(R.id.tv_replay_content);
				TextView tvCreatedTime = (TextView) view
						.findViewById(R.id.tv_created_time);
				ViewGroup attachmentsLayout = (ViewGroup) view
						.findViewById(R.id.layout_attachments);
				// Without a profile the user is requested; onEventMainThread(User) then fills it
				// in and redraws.
				if (comment.getUserProfile() != null) {
					if (comment.getUserProfile().getAvatar() != null) {
						drawee.setImageURI(Uri.parse(comment.getUserProfile().getAvatar()));
					}
					drawee.setTag(comment.getUserProfile());
					drawee.setOnClickListener(PostDetailsFragment.this);
					tvNikename.setText(comment.getUserProfile().getNickname());
				} else {
					DataUpdateManager.getInstance().getUserInfo(
							comment.getUid());
				}
				tvPostComment.setText(comment.getContent());
				tvCreatedTime.setText(TimeUtils.toDetails(getResources(),
						comment.getCreatedTime()));
				// Sized like the post images, but the tag is the uri, so onClick shows this one
				// image alone.
				for (int i = 0; i < comment.attachments().size(); i++) {
					PostCommentAttachment image = comment.attachments().get(i);
					View layout = View.inflate(getActivity(),
							R.layout.item_image_drawee, null);
					SimpleDraweeView iv = (SimpleDraweeView) layout
							.findViewById(R.id.iv_attachment);
					Uri uri = Uri.parse(image.getImageUrl());
					if (image.getW() > 0) {
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv
								.getLayoutParams();
						if (availableScreenWidth > image.getW()) {
							lp.width = image.getW();
							lp.height = image.getH();
							iv.setImageURI(uri);
						} else {
							lp.width = availableScreenWidth;
							lp.height = lp.width * image.getH() / image.getW();
							FrescoUtils.setResizeController(iv, uri, lp.width, lp.height);
						}
						lp.setMargins(0, 8, 0, 8);
						iv.setLayoutParams(lp);
					}

					attachmentsLayout.addView(layout);
					iv.setTag(uri);
					iv.setOnClickListener(PostDetailsFragment.this);
				}
			}
			return view;
		}

	}

	/**
	 * Opens a dialog with share targets plus report and cancel. Every button runs one listener,
	 * which builds the link and content, then reports, cancels or shares through mController.
	 */
	private void showShareDialog(){
		MobclickAgent.onEvent(getActivity(), "kBarPageBtnShare");
		View dialogLayout = View.inflate(getActivity(), R.layout.dialog_layout_share, null);
		dialogLayout.findViewById(R.id.layout_share_msg).setVisibility(View.GONE);
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(dialogLayout).show();
		View.OnClickListener shareListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String shareUrl = getString(R.string.post_share_url);
				try {
					// The share link is the base url plus the encrypted post id; if encryption
					// throws, the base url is shared alone.
					shareUrl += DESUtil.encrypt("" + mPost.getPostId(), getString(R.string.encrypt_key));
				} catch (Exception e) {
					e.printStackTrace();
				}
				String imageUrl = "";
				// The first attachment's thumbnail becomes the share image, or an empty string
				// when the post has none.
				if(mPost.getAttachments() != null && !mPost.getAttachments().isEmpty()){
					imageUrl = mPost.getAttachments().get(0).getThumbnailUrl();
				}
				SHARE_MEDIA  share_media = null;
				switch (v.getId()) {
					case R.id.btn_shared_qq:
						MobclickAgent.onEvent(getActivity(), "kBarPageShareToQQ");
						share_media = SHARE_MEDIA.QQ;
						QQShareContent qqShareContent = UmengshareContentUtils.createQQContent(getActivity(), mPost.getTitle(), mPost.getContent(), shareUrl, imageUrl);
						mController.setShareMedia(qqShareContent);
						break;
					case R.id.btn_shared_qz:
						MobclickAgent.onEvent(getActivity(), "kBarPageShareToQZone");
						share_media = SHARE_MEDIA.QZONE;
						QZoneShareContent qZoneShareContent = UmengshareContentUtils.createQZContent(getActivity(), mPost.getTitle(), mPost.getContent(), shareUrl, imageUrl);
						mController.setShareMedia(qZoneShareContent);
						break;
					case R.id.btn_shared_wx:
						MobclickAgent.onEvent(getActivity(), "kBarPageShareToWechat");
						share_media = SHARE_MEDIA.WEIXIN;
						WeiXinShareContent wxShareContent = UmengshareContentUtils.createWeixinContent(getActivity(), mPost.getTitle(), mPost.getContent(), shareUrl, imageUrl);
						mController.setShareMedia(wxShareContent);
						break;
					case R.id.btn_shared_wxq:
						share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
						MobclickAgent.onEvent(getActivity(), "kBarPageShareToFriends");
						CircleShareContent wxqShareContent = UmengshareContentUtils.createWxCircleContent(getActivity(), mPost.getTitle(), mPost.getContent(), shareUrl, imageUrl);
						mController.setShareMedia(wxqShareContent);
						break;
					// Report and cancel close the dialog and return before postShare.
					case R.id.btn_shared_inform:
						MobclickAgent.onEvent(getActivity(), "kBarPageClieckReport");
						PostsJob.requestReportPost(mPost.getPostId());
						Toast.makeText(getActivity(), "举报成功！", Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						return;
					case R.id.btn_shared_cancel:
						dialog.dismiss();
						return;
				}
				// 发起分享
				mController.postShare(getActivity(), share_media,
						new SocializeListeners.SnsPostListener() {
							@Override
							public void onStart() {
								//  分享开始的回调
							}

							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode,
												   SocializeEntity entity) {
								// Code 200 means success; -101 adds a message about authorization;
								// the dialog closes in either case.
								if (eCode == 200) {
									Toast.makeText(getActivity(), "分享成功.",
											Toast.LENGTH_SHORT).show();
								} else {
									String eMsg = "";
									if (eCode == -101) {
										eMsg = "没有授权";
									}
									Toast.makeText(getActivity(),
											"分享失败[" + eCode + "] " + eMsg,
											Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
							}
						});
			}
		};
		dialog.findViewById(R.id.btn_shared_qq).setOnClickListener(shareListener);
		dialog.findViewById(R.id.btn_shared_qz).setOnClickListener(shareListener);
		dialog.findViewById(R.id.btn_shared_wx).setOnClickListener(shareListener);
		dialog.findViewById(R.id.btn_shared_wxq).setOnClickListener(shareListener);
		dialog.findViewById(R.id.btn_shared_cancel).setOnClickListener(shareListener);
		dialog.findViewById(R.id.btn_shared_inform).setOnClickListener(shareListener);
	}

	/**
	 * Favour tap: when checkUid isn't -1, it raises the count and sets the favour flag on the
	 * tagged post locally. It sends the praise request when checked, then locks the button so the
	 * count rises only once.
	 */
	private CheckableImageView.OnCheckedChangeListener mOnCheckChangeListener = new CheckableImageView.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CheckableImageView buttonView,
				boolean isChecked) {
			if (OliveApplication.getInstance().checkUid(getActivity()) != -1) {
				Post p = (Post) buttonView.getTag();
				p.setFavourCount(p.getFavourCount() + 1);
				p.setIsFavour(1);
				buttonView.setText(p.getFavourCount() + "");
				if (isChecked) {
					PostsJob.requestPutPostPraise(p.getPostId());
				}
				buttonView.setClickable(false);
			}
		}
	};

	/**
	 * Share service used by the dialog's content setters and by postShare; it is created with the
	 * fragment.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	/**
	 * Hides the keyboard first, then acts on the view id. New screens replace layout_fragment and
	 * go on the back stack under TAG, so back returns here.
	 */
	@Override
	public void onClick(View v) {
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.iv_portrait:
			UserDetailsFragment fragment = new UserDetailsFragment();
			fragment.setUid(((User) v.getTag()).getUid());
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.addToBackStack(TAG);
			ft.replace(R.id.layout_fragment, fragment).commit();
			break;
		case R.id.iv_attachment:
			MobclickAgent.onEvent(getActivity(), "kBarPageViewImgSource");
			SubContentActivity activity = (SubContentActivity) getActivity();
			// A Uri tag marks a comment image, shown alone. Otherwise the tag is a post image
			// index, and all post images open at it.
			if(v.getTag() instanceof Uri){
				activity.showImage((Uri)v.getTag());
			} else {
				List<Uri> images = new LinkedList<>();
				for(PostAttachment attachment : mPost.getAttachments()){
					images.add(Uri.parse(attachment.getResUrl()));
				}
				activity.showImages(images, (Integer) v.getTag());
			}
			break;
			case R.id.btn_product_detail:
				MobclickAgent.onEvent(getActivity(), "kBarPageItemClick");
				PostProductLink link = (PostProductLink) v.getTag();
				// Internal products keep their numeric id in the item url, which must parse as an
				// int.
				if(link.isInternalProduct()){
					ProductDetailFragment productDetail = new ProductDetailFragment();
					productDetail.setProductId(Integer.parseInt(link.getItemUrl()));
					FragmentTransaction ft1 = getFragmentManager().beginTransaction();
					ft1.addToBackStack(TAG);
					ft1.replace(R.id.layout_fragment, productDetail).commit();
				} else {
					ProductLinkFragment linkFragment = new ProductLinkFragment();
					linkFragment.setProductLink(link);
					FragmentTransaction ft1 = getFragmentManager().beginTransaction();
					ft1.addToBackStack(TAG);
					ft1.replace(R.id.layout_fragment, linkFragment).commit();
				}
				break;
		default:
			break;
		}
	}

	@Override
	public void onCompleteAction(CharSequence content) {
		// Sends only when checkUid isn't 0, with null meaning no image, and sets the flag so the
		// refreshed list scrolls to the new comment.
		if(OliveApplication.getInstance().checkUid(getActivity()) != 0){
			DataUpdateManager.getInstance().publishPostComment(mPost.getPostId(), 0, 0,
					content.toString(), null);
			mIsNeedScrollToEnd = true;
			MobclickAgent.onEvent(getActivity(), "kBarPageBtnComments");
		}
	}

	@Override
	public void onCompleteAction(Uri imageUri, CharSequence content) {
		// Same as the text send, plus the attached image uri.
		if(OliveApplication.getInstance().checkUid(getActivity()) != 0){
			DataUpdateManager.getInstance().publishPostComment(mPost.getPostId(), 0, 0,
					content.toString(), imageUri);
			mIsNeedScrollToEnd = true;
			MobclickAgent.onEvent(getActivity(), "kBarPageBtnComments");
		}
	}

	@Override
	public void onAddAttachClick(View v) {
		// Registering before opening lets onCreateContextMenu build the menu for this view.
		registerForContextMenu(v);
		getActivity().openContextMenu(v);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.portrait_fragment_context, menu);
		// A comment's menu hides the image items and turns undo into a delete-reply item.
		if(v.getTag() instanceof PostComment){
			mCommentSelected = (PostComment)v.getTag()  ;
			menu.findItem(R.id.context_select_from_gallery).setVisible(false);
			menu.findItem(R.id.context_take_photo).setVisible(false);
			menu.findItem(R.id.context_undo).setVisible(true);
			menu.findItem(R.id.context_undo).setTitle("删除该回复");
		} else {
			// The attachment menu forgets any comment an earlier menu kept, and offers removal
			// only while an image is attached.
			mCommentSelected = null;
			if(inputView.getAttachImage() != null){
				menu.findItem(R.id.context_undo).setVisible(true);
				menu.findItem(R.id.context_undo).setTitle("删除");
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery picks need a data uri; camera shots use the uri stored before launch. Results
		// that aren't OK change nothing.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ACTIVITY_RESULT_SELECT_IMAGE) {
				if (data.getData() != null) {
					inputView.setAttachImage(data.getData());
				}
			} else if (requestCode == ACTIVITY_RESULT_TAKE_PHOTO) {
				inputView.setAttachImage(mLastPhotoRequestUri);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Returning false for unknown items leaves them to other handlers.
		boolean handled = true;
		switch(item.getItemId()){
			case R.id.context_select_from_gallery: {
				Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
				galleryIntent.setType("image/*");
				galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
				startActivityForResult(galleryIntent, ACTIVITY_RESULT_SELECT_IMAGE);
				break;
			}
			case R.id.context_take_photo:
				// The target uri is stored first, because the camera result comes back to
				// onActivityResult without it.
				mLastPhotoRequestUri = getImageUri();
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, DialogUtils.getCameraOutputUri(getActivity(), mLastPhotoRequestUri));
				// 低质量、更快
				cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
				startActivityForResult(cameraIntent, ACTIVITY_RESULT_TAKE_PHOTO);
				break;
			case R.id.context_undo:
				// Requests deletion, removes the comment locally and from the list, clears the
				// selection and redraws. With no comment selected, undo removes the attached
				// image.
				if(mCommentSelected != null){
					PostsJob.requestDeletePostComment(mPost.getPostId(), mCommentSelected.getCommentId());
					PostComment.delete(mCommentSelected);
					mComments.remove(mCommentSelected);
					mCommentSelected = null;
					mAdapter.notifyDataSetChanged();
				} else {
					inputView.setAttachImage(null);
				}
				break;

			default:
				handled = false;
				break;
		}
		return handled;
	}

	/**
	 * Names a temp jpg after the current milliseconds, so each camera request gets a new file.
	 */
	private Uri getImageUri(){
		File imagePath = new File(OliveApplication.getInstance().getImageTempDirExternal(), "gege" + System.currentTimeMillis() + ".jpg");
		return Uri.fromFile(imagePath);
	}
}
