/*
 * Queues and runs background network jobs for post categories, post lists, post details, comments,
 * praise, reports and publishing. Each static request method builds a new PostsJob, stores a type
 * code and its arguments in fields, and adds it to the application's job manager. When the manager
 * runs the job, onRun first injects httpService and then dispatches on type to one handler that
 * calls opsForPost(). Most handlers publish their result, or the job itself, on the default
 * EventBus. For category and comment listings the returned page is kept in httpPager, which
 * hasNextPage and updatePage read to fetch further pages by re-queuing the same job.
 */
package com.dalvano.jobs;

import android.net.Uri;
import android.util.Log;

import com.activeandroid.query.Select;
import com.dalvano.OliveApplication;
import com.dalvano.http.HttpServiceTemplate;
import com.dalvano.http.result.HttpPage;
import com.dalvano.http.result.HttpPublishResult;
import com.dalvano.http.result.HttpResultPostCategories;
import com.dalvano.http.result.HttpResultPostComments;
import com.dalvano.http.result.HttpResultPostDetail;
import com.dalvano.http.result.HttpResultPosts;
import com.dalvano.http.result.HttpResultPostsForUser;
import com.dalvano.model.Post;
import com.dalvano.model.PostCategory;
import com.dalvano.pref.UserPref;
import com.dalvano.utils.JsonUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import retrofit.mime.TypedFile;

public class PostsJob extends HttpNetworkJob {
    private static final String TAG = "PostsJob";
    /**
     * Stays null until onRun calls inject, so the static request methods cannot use it.
     */
    @Inject
    HttpServiceTemplate httpService;
    /**
     * Type codes stored in the inherited type field and switched on in onRun; each request method
     * sets exactly one.
     */
    public static final int TYPE_GET_CATEGORIES = 1001;
    public static final int TYPE_GET_POST_BY_CATEGORY = 1002;
    public static final int TYPE_GET_POST_DETAIL = 1003;
    public static final int TYPE_GET_POST_COMMENTS = 1004;
    public static final int TYPE_PUT_POST_PRAISE = 1005;
    public static final int TYPE_PUBLISH_POST_COMMENT = 1006;
    public static final int TYPE_GET_POST_BY_USER = 1007;
    public static final int TYPE_PUBLISH_POST = 1008;
    public static final int TYPE_DELETE_POST_PRAISE = 1009;
    public static final int TYPE_DELETE_POST_COMMENT = 1010;
    public static final int TYPE_REPORT_POST = 1011;
    
    /**
     * Page descriptor from the last category or comment listing; it stays null for other types and
     * until such a listing has run.
     */
    HttpPage httpPager;
    
    /**
     * Request arguments; which ones are read depends on type, and the others keep their defaults.
     */
    int postId;
    long timeStamp;
    PostBody post;
    CommentBody comment;
    private static final String MIMETYPE_IMAGE = "image/jpeg";
    int parentId;
    int replayUid;
    int commentId;
    
    /**
     * Page to fetch, starting at 1; updatePage replaces it with the next page number reported by
     * httpPager.
     */
    int pageNum = 1;
    int pageSize;
    public static void requestGetCategoryList() {
        PostsJob job = new PostsJob();
        job.type = TYPE_GET_CATEGORIES;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    /**
     * Looks up the newest stored post in the category through ActiveAndroid, ordering by
     * createdTime descending. Its createdTime becomes timeStamp, or 0 when the category has no
     * stored posts. The query runs on the caller's thread, before the job is queued.
     */
    public static void requestGetPostListByCategory(PostCategory category) {
        PostsJob job = new PostsJob();
        job.type = TYPE_GET_POST_BY_CATEGORY;
        job.postCategory = category;
        
        Post post = new Select().from(Post.class)
                .where("categoryId=?", category.getCategoryId())
                .orderBy("createdTime DESC")
                .executeSingle();
        
        job.timeStamp = post == null ? 0 : post.getCreatedTime();
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    public static void requestGetPostListForUser(int uid) {
        PostsJob job = new PostsJob();
        job.type = TYPE_GET_POST_BY_USER;
        job.uid = uid;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    /**
     * Copies job.uid into the body while the job is being built, so the comment carries whatever
     * uid the new job holds at that moment. The attachment stays a Uri here and is compressed only
     * when the job runs.
     */
    public static void requestPublishPostComment(int postId, int replayUid, int parementId, String content, Uri file){
        PostsJob job = new PostsJob();
        job.type = TYPE_PUBLISH_POST_COMMENT;
        job.postId = postId;
        
        CommentBody body = new CommentBody();
        body.setUid(job.uid);
        body.setContent(content);
        body.setParentId(parementId);
        body.setReplayUid(replayUid);
        // Without a file the body has no attachment, and getFile returns null when the comment is
        // published.
        if(file != null) {
            body.setOriginFile(file);
        }
        
        job.comment = body;
        
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    public static void requestDeletePostComment(int postId, int commentId){
        PostsJob job = new PostsJob();
        job.type = TYPE_DELETE_POST_COMMENT;
        job.postId = postId;
        job.commentId = commentId;
        
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    public static void requestGetPostDetails(int postId, long timeStamp){
        PostsJob job = new PostsJob();
        job.type = TYPE_GET_POST_DETAIL;
        job.postId = postId;
        job.timeStamp = timeStamp;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    /**
     * Unlike the category listing, this one lets the caller choose both pageSize and pageNum.
     */
    public static void requestGetPostComments(int postId, long timeStamp, int pageSize, int pageNum){
        PostsJob job = new PostsJob();
        job.type = TYPE_GET_POST_COMMENTS;
        job.postId = postId;
        job.timeStamp = timeStamp;
        job.pageSize = pageSize;
        job.pageNum = pageNum;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    public static void requestReportPost(int postId){
        PostsJob job = new PostsJob();
        job.type = TYPE_REPORT_POST;
        job.postId = postId;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    public static void requestPutPostPraise(int postId){
        PostsJob job = new PostsJob();
        job.type = TYPE_PUT_POST_PRAISE;
        job.postId = postId;
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    /**
     * files must be non-null when the job runs, because compressImages iterates over it; an empty
     * list publishes no attachments.
     */
    public static void requestPublishPost(String title, String content, int categoryId, List<Uri> files){
        PostsJob job = new PostsJob();
        job.type = TYPE_PUBLISH_POST;
        PostBody body = new PostBody();
        body.setUid(job.uid);
        body.setTitle(title);
        body.setContent(content);
        body.setCategoryId(categoryId);
        body.setOriginFiles(files);
        
        job.post = body;
        if (DEBUG) {
            Log.d(TAG, JsonUtils.toPrettyJSONString(body));
        }
        OliveApplication.getInstance().getJobManager().addJob(job);
    }
    
    @Override
    public void onRun() throws Throwable {
        // Injection has to come first: every handler below goes through httpService.
        OliveApplication.getInstance().inject(this);
        // A type with no matching case does nothing and posts no event.
        switch (type) {
            case TYPE_GET_CATEGORIES:
                httpGetPostCategories();
                break;
            case TYPE_GET_POST_BY_CATEGORY:
                httpGetPostByCategory();
                break;
            case TYPE_GET_POST_DETAIL:
                httpGetPostDetails();
                break;
            case TYPE_GET_POST_COMMENTS:
                httpGetPostComments();
                break;
            case TYPE_PUT_POST_PRAISE:
                httpPutPraise();
                break;
            case TYPE_DELETE_POST_PRAISE:
                httpDeletePraise();
                break;
            case TYPE_PUBLISH_POST_COMMENT:
                httpPublishPostComment();
                break;
            case TYPE_DELETE_POST_COMMENT:
                httpDeletePostComment();
                break;
            case TYPE_GET_POST_BY_USER:
                httpGetPostByUser();
                break;
            case TYPE_PUBLISH_POST:
                httpPublishPost();
                break;
            // Sends postId with the job's uid and posts no event.
            case TYPE_REPORT_POST:
                httpService.opsForPost().accuseUser(postId, uid);
                break;
        }
    }

    private void httpGetPostCategories(){
        // Asks only for category changes since the timestamp stored under post_category_ts.
        long ts = UserPref.getUserPref().getUpdateTimestamp("post_category_ts");
        HttpResultPostCategories result = httpService.opsForPost().getPostsCategoryList(ts);
        if (DEBUG) {
            Log.d(TAG, JsonUtils.toJSONString(result));
        }
        
        // When the list is null, nothing is posted and the stored timestamp is left as it was, so
        // the next call asks again from the same point.
        if(result.getCategoryList() != null) {
            for (PostCategory category : result.getCategoryList()) {
                // Status 1 removes the category locally; any other status is passed to
                // PostCategory.update.
                if (category.getStatus() == 1) {
                    PostCategory.delete(category);
                }else {
                    PostCategory.update(category);
                }
            }
            // The timestamp is saved only after every category is applied, so an exception midway
            // keeps the old timestamp and the next run fetches the same changes again.
            UserPref.getUserPref().setUpdateTimestamp("post_category_ts", result.getTs());
            setResult(result);
            // Subscribers receive the job itself, with the response already stored on it through
            // setResult.
            EventBus.getDefault().post(this);
        }
    }
    
    public PostCategory postCategory;
    List<Post> previousPage = new LinkedList<Post>();
    
    private void httpGetPostByCategory(){
        // Fetches page pageNum of DEFAULT_PAGE_SIZE posts for the category. The cast below relies
        // on getPostsPage returning a HttpResultPosts.PostsPage.
        HttpResultPosts result = httpService.opsForPost().getPostsByCategory(postCategory.getCategoryId(), uid, 0, DEFAULT_PAGE_SIZE, pageNum);
        httpPager = result.getPostsPage();
        if (httpPager != null) {
            List<Post> current = ((HttpResultPosts.PostsPage) httpPager).getResult();
            // Posts must arrive newest first, each createdTime no greater than the one before it.
            // With times 300, 200, 200, 100 the loop passes. With 300 then 400 it throws on the
            // second post, after the first has already been saved.
            long preCreatedTime = Long.MAX_VALUE;
            
            for(Post post : current){
                if (preCreatedTime < post.getCreatedTime()) {
                    throw new RuntimeException("Post order error from server:");
                }
                preCreatedTime = post.getCreatedTime();
                Post.update(post);
            }
            
            // previousPage keeps the last page fetched and stays unchanged when the response has
            // no page.
            previousPage = current;
        }
        // The job is posted even when no page came back; hasNextPage then reports false.
        EventBus.getDefault().post(this);
    }
    
    //post detail
    private void httpGetPostDetails(){
        HttpResultPostDetail result = httpService.opsForPost().getPostDetails(postId, uid, timeStamp);
        // Posts the result object, not the job, so subscribers listen for HttpResultPostDetail.
        EventBus.getDefault().post(result);
    }
    
    //post comments
    private void httpGetPostComments(){
        HttpResultPostComments result = httpService.opsForPost().getPostComments(postId, timeStamp, pageSize, pageNum);
        // Keeping the comments page lets updatePage and hasNextPage page through comments too.
        httpPager = result.getComments();
        EventBus.getDefault().post(result);
    }
    
    private void httpPutPraise(){
        // Praise and comment deletion post no event; failures surface only as exceptions thrown
        // from onRun.
        httpService.opsForPost().putPraise(postId, uid);
    }
    
    private void httpDeletePraise(){
        httpService.opsForPost().deletePraise(postId, uid);
    }
    
    private void httpPublishPostComment() {
        // Must run before getFile is read, because only compressImages sets file; with no
        // attachment, file stays null.
        comment.compressImages();
        HttpPublishResult result = httpService.opsForPost().publishPostComment(postId, comment.getUid(), comment.getReplayUid(), comment.getParentId(), comment.getContent(), comment.getFile());
        EventBus.getDefault().post(result);
    }
    
    private void httpDeletePostComment() {
        httpService.opsForPost().deleteComments(postId, commentId);
    }
    
    private void httpGetPostByUser() {
        HttpResultPostsForUser result = httpService.opsForPost().getPostForUser(uid);
        // Tags the result with the requested uid so subscribers can tell whose posts arrived.
        result.setUid(uid);
        EventBus.getDefault().post(result);
    }
    
    private void httpPublishPost(){
        post.compressImages();
        HttpPublishResult result = httpService.opsForPost().publishPost(uid, post.getTitle(), post.getContent(), post.getCategoryId(), post.getFiles());
        EventBus.getDefault().post(result);
    }
    
    private static class CommentBody{
        private int uid;
        private int replayUid;
        private int parentId;
        private String content;
        private TypedFile file;
        private Uri originFile;
        
        public int getUid() {
            return uid;
        }
        public void setUid(int uid) {
            this.uid = uid;
        }
        
        public int getReplayUid() {
            return replayUid;
        }
        public void setReplayUid(int replayUid) {
            this.replayUid = replayUid;
        }
        
        public int getParentId() {
            return parentId;
        }

        public void setParentId(int parentId) {
            this.parentId = parentId;
        }
        
        public String getContent() {
            return content;
        }
        public void setContent(String content) {
            this.content = content;
        }
        
        public Uri getOriginFile() {
            return originFile;
        }
        public void setOriginFile(Uri file) {
            this.originFile = file;
        }
        
        /**
         * Compresses through the application and wraps the returned file as image/jpeg; a null
         * originFile leaves file untouched.
         */
        public void compressImages() {
            if (originFile != null) {
                File tmpFile = OliveApplication.getInstance().compressImageToLocal(originFile);
                file = new TypedFile(MIMETYPE_IMAGE, tmpFile);
            }
        }
        
        public TypedFile getFile() {
            return file;
        }
    }
    
    /**
     * Post request data: originFiles holds the chosen Uris, and files holds the compressed uploads
     * built from them.
     */
    private static class PostBody{
        private int uid;
        private String title;
        private String content;
        private int categoryId;
        private Map<String, TypedFile> files;
        private List<Uri> originFiles;
        
        public int getUid() {
            return uid;
        }
        public void setUid(int uid) {
            this.uid = uid;
        }
        
        public String getTitle() {
            return title;
        }
        public void setTitle(String title) {
            this.title = title;
        }
        
        public String getContent() {
            return content;
        }
        public void setContent(String content) {
            this.content = content;
        }
        
        public int getCategoryId() {
            return categoryId;
        }
        public void setCategoryId(int categoryId) {
            this.categoryId = categoryId;
        }
        
        public Map<String, TypedFile> getFiles() {
            return files;
        }
        public void setFiles(Map<String, TypedFile> files) {
            this.files = files;
        }
        
        public void setOriginFiles(List<Uri> uris) {
            originFiles = uris;
        }
        
        /**
         * Builds one entry per Uri, in list order: two Uris give the keys files[0] and files[1].
         * The new map replaces any earlier one.
         */
        public void compressImages() {
            Map<String, TypedFile> files = new HashMap<String, TypedFile>();
            for (int i = 0; i < originFiles.size(); i++) {
                File tmpFile = OliveApplication.getInstance().compressImageToLocal(originFiles.get(i));
                files.put("files[" + i + "]", new TypedFile(MIMETYPE_IMAGE, tmpFile));
            }
            setFiles(files);
        }
    }
    
    /**
     * Re-queues this same job instance. If httpPager reports a next page, pageNum moves to it
     * first; otherwise the job is queued again with pageNum unchanged and fetches the same page.
     */
    public void updatePage(){
        if(httpPager != null && httpPager.hasNext()) {
            pageNum = httpPager.getNextPage();
            OliveApplication.getInstance().getJobManager().addJob(this);
        }else {
            OliveApplication.getInstance().getJobManager().addJob(this);
        }
    }
    
    /**
     * False before any listing has run, or when the last response had no page.
     */
    public boolean hasNextPage(){
        return httpPager != null && httpPager.hasNext();
    }
}
