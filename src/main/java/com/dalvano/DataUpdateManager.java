/*
 * Keeps a local ActiveAndroid cache in step with the server. Most getters start an asynchronous
 * request through one of the job classes and return whatever rows are already stored. The matching
 * onEvent handler, picked by the default EventBus from its parameter type, writes the response to
 * the database and reposts a page or entity for UI subscribers. The single shared instance
 * registers on the bus in its constructor, so handlers receive results only after getInstance has
 * run once. checkHttpResult needs the context and handler, which are set only by a getInstance
 * call with a non-null context.
 */
package com.dalvano;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.dalvano.http.result.HttpResult;
import com.dalvano.http.result.HttpResultFollower;
import com.dalvano.http.result.HttpResultFollowing;
import com.dalvano.http.result.HttpResultMyAllPostComments;
import com.dalvano.http.result.HttpResultOrder;
import com.dalvano.http.result.HttpResultOrders;
import com.dalvano.http.result.HttpResultPostCategories;
import com.dalvano.http.result.HttpResultPostComments;
import com.dalvano.http.result.HttpResultPostDetail;
import com.dalvano.http.result.HttpResultPosts;
import com.dalvano.http.result.HttpResultPostsForUser;
import com.dalvano.http.result.HttpResultPraise;
import com.dalvano.http.result.HttpResultProduct;
import com.dalvano.http.result.HttpResultProductDetails;
import com.dalvano.http.result.HttpResultProductFollow;
import com.dalvano.http.result.HttpResultProductList;
import com.dalvano.http.result.HttpResultProductReviews;
import com.dalvano.http.result.HttpResultProductTopic;
import com.dalvano.http.result.HttpResultProductsOfTopic;
import com.dalvano.http.result.HttpResultProfile;
import com.dalvano.http.result.HttpResultRecipient;
import com.dalvano.jobs.CoversationJob;
import com.dalvano.jobs.PostsJob;
import com.dalvano.jobs.ProductOrderJob;
import com.dalvano.jobs.ProductsJob;
import com.dalvano.jobs.UserInfoJob;
import com.dalvano.model.Post;
import com.dalvano.model.PostAttachment;
import com.dalvano.model.PostCategory;
import com.dalvano.model.PostComment;
import com.dalvano.model.Product;
import com.dalvano.model.ProductCart;
import com.dalvano.model.ProductFollow;
import com.dalvano.model.ProductReview;
import com.dalvano.model.ProductTopic;
import com.dalvano.model.RecipientInfo;
import com.dalvano.model.User;
import com.dalvano.model.UserOrder;
import com.dalvano.pref.UserPref;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 用于后台更新数据
 */
@Deprecated
public class DataUpdateManager {
	
	/**
	 * Page size for the post-comment, follower and following requests; the all-comments and
	 * all-praise requests use 10 instead.
	 */
	private static final int DEFAULT_PAGE_SIZE = 50;


	private static final String TAG = DataUpdateManager.class.getSimpleName();
	
	private static final boolean DEBUG = false;
	/**
	 * Created lazily by the first getInstance call and kept for the life of the process.
	 */
	private static DataUpdateManager manager = null;
	private Context context;
	private Handler handler;
	
	/**
	 * Each call with a non-null context replaces the stored context and makes a new Handler bound
	 * to the calling thread's Looper, so checkHttpResult's toast runs on the thread that last
	 * passed a context.
	 */
	public static DataUpdateManager getInstance(Context context) {
		if (manager == null) {
			manager = new DataUpdateManager();
		}
		if (context != null) {
			manager.context = context;
			manager.handler = new Handler();
        }
		return manager;
	}
	
	/**
	 * Passes null, so the context and handler from an earlier call stay in place; checkHttpResult
	 * depends on such an earlier call.
	 */
	public static DataUpdateManager getInstance() {
		return getInstance(null);
	}
	
	/**
	 * Registering here is what routes every HttpResult subtype handled below into this object;
	 * without it the cache would never be written.
	 */
	private DataUpdateManager() {
		// default constructor
		EventBus.getDefault().register(this);
	}  

	
	
	/** post的分类 **/
	public List<PostCategory> getPostCategoryList() {
		return new Select().all().from(PostCategory.class).execute();
	}
	/**
	 * Categories with status 1 are deleted and all others upserted. The whole list, deleted ones
	 * included, is then reposted, and the response timestamp is stored under "post_category_ts"; a
	 * null list changes nothing.
	 */
	public void onEvent(HttpResultPostCategories result) {
		List<PostCategory> categoryList = result.getCategoryList();
		if (categoryList != null) {
			for (PostCategory category : categoryList) {
                if (category.getStatus() == 1) {
                    PostCategory.delete(category);
                } else {
                    PostCategory.update(category);
                }
			}
			EventBus.getDefault().post(categoryList);
			UserPref.getUserPref().setUpdateTimestamp("post_category_ts", result.getTs());
		}
	}
	
	/** 根据分类获取帖子 **/
	public List<Post> getPostList(PostCategory category) {
		// Reads only the category's local relation and sends no request.
		return category.posts();
	}
	public void onEvent(HttpResultPosts result) {
	}
	
	/** 获取自己的帖子 **/
	public List<Post> getPostList(User user) {
		// The request is queued before the local query runs, so the returned list is the cached
		// posts for this uid, not the response.
		PostsJob.requestGetPostListForUser(user.getUid());
		return new Select().all().from(Post.class).where("uid=?", user.getUid()).execute();
	}
	/**
	 * Only each post's attachments are saved here; the response timestamp goes onto the matching
	 * local User if one exists, and the page is reposted for subscribers.
	 */
	public void onEvent(HttpResultPostsForUser result) {
		if (result.getPostsPage() != null) {
			for (Post post : result.getPostsPage().getResult()) {
				if (post.getAttachments() != null) {
					for (PostAttachment attach : post.getAttachments()) {
						attach.save();
					}
				}
			}
			User user = new Select().from(User.class).where("uid=?", result.getUid()).executeSingle();
			if (user != null) {
				user.setPostsTimeStamp(result.getTs());
				user.save();
			}
			EventBus.getDefault().post(result.getPostsPage());
		}
	}

	/** 获取用户信息 **/
	public void getUserInfo(int uid) {
		// Sends timestamp 0, whereas the User overload sends the timestamp stored on that user.
		UserInfoJob.requestOthersProfile(uid, 0L);
	}
	public void getUserInfo(User user) {
		UserInfoJob.requestOthersProfile(user.getUid(), user.getTimestamp());
	}
	
	/** 发布post **/
	public void publishPost(String title, String content, int categoryId, List<Uri> files) {
		PostsJob.requestPublishPost(title, content, categoryId, files);
	}
	
	/** 发布评论 **/
	public void publishPostComment(int postId, int replayUid, int parentId, String content, Uri image) {
		PostsJob.requestPublishPostComment(postId, replayUid, parentId, content, image);
	}
	
	/** 关注用户 **/
	public void followUser(int uid) {
		UserInfoJob.requestFollowingUser(uid);
	}
	
	
	/** 获取一个帖子下面的评论 **/
	public List<PostComment> getPostComments(Post post) {
		// Asks for page 1, 50 comments, timestamp 0, and returns the comments already linked to
		// the post locally.
		PostsJob.requestGetPostComments(post.getPostId(), 0L, DEFAULT_PAGE_SIZE, 1);
		return post.comments();
	}
	
	public void getPostComments(int postId){
		PostsJob.requestGetPostComments(postId, 0L, DEFAULT_PAGE_SIZE, 1);
	}
	
	/**
	 * Each comment is upserted, then the page is reposted; a null page writes and posts nothing.
	 */
	public void onEvent(HttpResultPostComments result) {
		HttpResultPostComments.CommentsPage commentsPage = result.getComments();
		if (commentsPage != null) {
			for (PostComment comment : commentsPage.getResult()) {
				PostComment.update(comment);
			}
			EventBus.getDefault().post(result.getComments());
		}
	}
	
	
	/** 获取帖子的详细信息 **/
	public Post getPostDetails(int postId) {
		// A cached post sends its own timestamp with the request; an unknown id sends 0. The
		// return value may be null when nothing is cached yet.
		Post post = Post.getPost(postId);
		if (post != null) {
			PostsJob.requestGetPostDetails(post.getPostId(), post.getTimestamp());
		} else {
			PostsJob.requestGetPostDetails(postId, 0L);
		}
		return post;
	}
	public void onEvent(HttpResultPostDetail result) {
		if (result.getPost() != null) {
			Post newpost = result.getPost();
			// The timestamp is set before saving, so the next getPostDetails for this post sends
			// it with its request.
			newpost.setTimestamp(result.getTs());
			Post.update(result.getPost());
			EventBus.getDefault().post(result.getPost());
		}
	}
	
	/*
	 * 	==================================================================
	 * 	=============================PRODUCTS
	 * 	==================================================================
	 */
	
	/** 获取商品推荐产品 **/
	public Product getProduct() {
		ProductsJob.requestGetProductRecommended();
		// Reads the id recorded under "pid" by the last handled recommendation response, so this
		// returns the previously recommended product rather than the one just requested.
		int pid = UserPref.getUserPref().getUserInfoInt("pid");
		return new Select().from(Product.class).where("productId = ?", pid).executeSingle();
	}
	
	public void onEvent(HttpResultProduct result) {
		Product product = result.getProduct();
		if (product != null) {
			UserPref.getUserPref().setUserInfo("pid", product.getProductId());
            // The value returned by Product.update, not the response object, is what gets posted.
            product = Product.update(product);
            EventBus.getDefault().post(product);
		}
	}
	
	/** 获取数据库产品列表 **/
	public List<Product> getProductList() {
		ProductsJob.requestGetProductList();
		return Product.getAvailableProducts();
	}
	
	/**
	 * Every locally available product missing from the response is deleted before the response is
	 * written. Such products therefore drop out of getAvailableProducts(), and an empty list clears
	 * them all; listed ones keep their rows.
	 */
	public void onEvent(HttpResultProductList value) {
        List<Integer> listed = new ArrayList<Integer>();
        for (Product product : value.getProductList()) {
            listed.add(product.getProductId());
        }
        // Example: local products 1, 2 and 3 with a response of 2 and 4 delete 1 and 3, then
        // upsert 2 and 4.
        for (Product product : Product.getAvailableProducts()) {
            if (!listed.contains(product.getProductId())) {
                Product.delete(product);
            }
        }
		for (Product product : value.getProductList()) {
			Product.update(product);
		}
		EventBus.getDefault().post(value.getPage());
	}
	
	/** 获取一个产品的详细信息, 返回是本地的值, 可能为null <br/>
	 * 需要刷新数据时使用EventBus订阅{@link HttpResultProductDetails} **/
	public static Product getProductDetails(Product product) {
		// Static, so it works without getInstance, but the response is written only if the
		// instance is registered on the bus.
		ProductsJob.requestGetProductDetails(product.getProductId(), product.getTimestamp());
		return Product.getProduct(product.getProductId());
	}
	public static Product getProductDetails(int productId) {
		// Sends timestamp 0 since no cached timestamp is at hand.
		ProductsJob.requestGetProductDetails(productId, 0L);
		return Product.getProduct(productId);
	}
	
	public void onEvent(HttpResultProductDetails result) {
		Product product = result.getProduct();
		if (product != null) {
			// Stamping the product before saving lets the next request send its timestamp;
			// subscribers receive the details page, not the product.
			product.setTimestamp(result.getTs());
			Product.update(product);
			EventBus.getDefault().post(result.getDetailsPage());
		}
	}
	
	
	/** 读取商品评论 **/
	public static List<ProductReview> getProductReview(Product product) {
		ProductsJob.requestGetProductReviews(product);
		return product.comments();
	}
	public void onEvent(HttpResultProductReviews result) {
		if (result.getReviewPage() != null) {
			for (ProductReview review : result.getReviewPage().getResult()) {
				// Each review is linked to the response's product before the upsert, so
				// product.comments() finds it.
				review.setProduct(result.getProduct());
				ProductReview.update(review);
			}
			EventBus.getDefault().post(result.getReviewPage());
		}
	}
	
	public static List<ProductTopic> getProductTopics(long timeStamp) {
		ProductsJob.requestGetProductTopic(timeStamp);
		return ProductTopic.getAvailableTopics();
	}
	
	public void onEvent(HttpResultProductTopic result) {
		HttpResultProductTopic.ProductTopicPage topicsPage = result.getProductTopicPage();
		// Topics are upserted and the page reposted only when the topic list is present.
		if (topicsPage.getTopics() != null) {
			for (ProductTopic productTopic : topicsPage.getTopics()) {
				ProductTopic.update(productTopic);
			}
			EventBus.getDefault().post(topicsPage);
		}
	}
	
	public List<Product> getProductsOfTopic(ProductTopic topic){
		ProductsJob.requestGetProductsOfTopic(topic);
		// Returns the products already linked to the topic locally.
		return topic.getProducts();
	}
	
	public void onEvent(HttpResultProductsOfTopic result){
		if(result.getProductList() != null){
			for(Product product : result.getProductList()){
				Product.update(product);
			}
			EventBus.getDefault().post(result.getTopicPage());
		}
	}

	/** 取得所有在购物车中的订单 **/
	public List<ProductCart> getProductsInCart() {
		// Cart items are the ProductCart rows whose orderId is 0.
		return new Select().from(ProductCart.class).where("orderId=?", 0).execute();
	}
	
	
	/** 获取收件地址 **/
	public List<RecipientInfo> getRecipients() {
		ProductsJob.requestGetRecipients();
		// The default address is listed first.
		return new Select().all().from(RecipientInfo.class).orderBy("isDefault DESC").execute();
	}
	
	public void onEvent(HttpResultRecipient result) {
		if (result.getAddressList() != null) {
			for (RecipientInfo recipient : result.getAddressList()) {
				RecipientInfo.update(recipient);
			}
			UserPref.getUserPref().setUpdateTimestamp("recipients_ts", result.getTs());
			// An empty RecipientInfo is posted only as a change signal; subscribers read the list
			// again through getRecipients.
			EventBus.getDefault().post(new RecipientInfo());
		}
	}
	
	/** 发布收货信息 **/
	public void postRecipient(RecipientInfo recipientInfo) {
		ProductsJob.requestPostRecipient(recipientInfo);
	}
	/** 删除收货信息 **/
	public void deleteRecipient(RecipientInfo recipientInfo) {
		ProductsJob.requestDeleteRecipient(recipientInfo);
	}

	/** 发布产品订单 **/
	public void postProductOrder(UserOrder userOrder) {
		ProductOrderJob.requestPostProductOrder(userOrder);
	}
	public void onEvent(HttpResultOrder result) {
		// The order is saved and reposted only for result code 0; any other code shows the server
		// message as a toast instead.
		if (checkHttpResult(result)) {
            UserOrder order = result.peekOrder();
            UserOrder.update(order);
			EventBus.getDefault().post(order);
		}
	}
	
	/** 获取可用的聊天室 **/
	public void getAvaliableChatRooms() {
		// The user id comes from the "user_id" preference.
		CoversationJob.requestRoomList(UserPref.getUserPref().getUserInfoInt("user_id"));
	}
	
	/** 获取自己个人信息 **/
	public User getProfile() {
		UserInfoJob.requestProfile();
		// Looks up the local user by UserPref's uid.
		return User.getUser(UserPref.getUserPref().getUid());
	}
	public void onEvent(HttpResultProfile result) {
		User user = result.getUserProfile().toUser();
		user.setTimestamp(result.getTs());
		// The local user row is written for any profile. Subscribers then get the profile object
		// when its uid equals the "user_id" preference and a User for anyone else, so the event
		// type tells own and others' profiles apart.
		User.update(user);
		if (result.getUserProfile().getUid() == UserPref.getUserPref().getUserInfoInt("user_id")) {
			EventBus.getDefault().post(result.getUserProfile());
		} else {
			EventBus.getDefault().post(user);
		}
	}

	/** 获取自己的follower **/
	public void getFollower() {
		// Requests page 1, with 50 entries, newer than the stored "get_fans" timestamp; onEvent
		// asks for the pages after it.
		UserInfoJob.requestFollower(UserPref.getUserPref().getUpdateTimestamp("get_fans"), 1, DEFAULT_PAGE_SIZE);
	}

	public void onEvent(HttpResultFollower result) {
		EventBus.getDefault().post(result.getFollowerPage());
		// As for the following list, the timestamp advances only after the last page.
		if (result.getFollowerPage().hasNext()) {
			UserInfoJob.requestFollower(UserPref.getUserPref().getUpdateTimestamp("get_fans"), result.getFollowerPage().getNextPage(), DEFAULT_PAGE_SIZE);
		} else {
			UserPref.getUserPref().setUpdateTimestamp("get_fans", result.getTs());
		}
	}
	
	/** 获取关注列表 **/
	public void getFollowing() {
		UserInfoJob.requestFollowing(UserPref.getUserPref().getUpdateTimestamp("get_follow"), 1, DEFAULT_PAGE_SIZE);
	}

	public void onEvent(HttpResultFollowing result) {
		EventBus.getDefault().post(result.getFollowingPage());
		if (result.getFollowingPage().hasNext()) {
			// Each page request sends the same stored "get_follow" timestamp. Example: pages 1 and
			// 2 report hasNext, so pages 2 and 3 are requested, and only page 3's response
			// timestamp is saved.
			UserInfoJob.requestFollowing(UserPref.getUserPref().getUpdateTimestamp("get_follow"), result.getFollowingPage().getNextPage(), DEFAULT_PAGE_SIZE);
		} else {
			UserPref.getUserPref().setUpdateTimestamp("get_follow", result.getTs());
		}
	}
	
	/** 获取自己收到的PostComments **/
	public void getAllPostComments() {
		// Requests only the first 10 entries with timestamp 0; the handler reposts that page
		// without requesting more.
		UserInfoJob.requestAllComments(0L, 1, 10);
	}

	public void onEvent(HttpResultMyAllPostComments result) {
		// Nothing is written to the database; subscribers receive the comments as they arrived.
		EventBus.getDefault().post(result.getComments());
	}
	
	/** 获取自己收到的赞 **/
	public void getAllPraise() {
		UserInfoJob.requestAllPraise(0L, 1, 10);
	}

	public void onEvent(HttpResultPraise result) {
		EventBus.getDefault().post(result.getLogBeanPage());
	}
	
	/*-----------------------------product---------------------*/
	public List<UserOrder> getAllOrders() {
		ProductOrderJob.requestGetProductOrders();
		// Returns cached orders, most recently updated first.
		return new Select().all().from(UserOrder.class).orderBy("updatedTime DESC").execute();
	}
	
	public void onEvent(HttpResultOrders result) {
		if (result.getOrderPage() != null) {
			for (UserOrder order : result.getOrderPage().getResult()) {
                UserOrder.update(order);
			}
			EventBus.getDefault().post(result.getOrderPage());
			// The timestamp is saved only when an order page arrived.
			UserPref.getUserPref().setUpdateTimestamp("product_order_ts", result.getTs());
		}
	}


	/** 发布产品购物车 **/
	public void postProductCart(ProductCart productCart) {
		ProductOrderJob.requestPostProductCart(productCart);
	}
	
	
	/** 发布产品收藏 **/
	public void postProductFavour(Product product) {
		ProductsJob.requestPostProductFavour(product);
	}
	public void deleteProductFavour(Product product) {
		ProductsJob.requestDeleteProductFavour(product);
	}
	public List<ProductFollow> getProductFavour() {
		ProductsJob.requestGetProductFavour();
		// Returns the cached favourites while the request is in flight.
		return new Select().all().from(ProductFollow.class).execute();
	}

	public void onEvent(HttpResultProductFollow result) {
		// The page writes itself to the database before it is reposted.
		result.getFollowPage().updateToDatabase();
		EventBus.getDefault().post(result.getFollowPage());
	}
	
	public void postOpenId(String openId) {
		UserInfoJob.requestPostOpenId(openId);
	}

	/**
	 * Returns false for any non-zero result code and posts a toast to the stored handler's thread;
	 * it returns without waiting for the toast to show.
	 */
	public boolean checkHttpResult(final HttpResult result) {
		boolean ret = true;
		if (result.getResultCode() != 0) {
			ret = false;

			handler.post(new Runnable() {

				@Override
				public void run() {
					Toast.makeText(context, result.getResultMsg(), Toast.LENGTH_LONG).show();
				}
			});
		}
		return ret;
	}
}
