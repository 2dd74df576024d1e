package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "Posts")
public class Post extends Model {
    public static final String COLUMN_POST_ID = "postId";
    public static final String COLUMN_CATEGORY_ID = "categoryId";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_TAGS = "tags";
    public static final String COLUMN_FAVOUR_COUNT = "favourCount";
    public static final String COLUMN_COMMENT_COUNT = "commentCount";
    public static final String COLUMN_IS_FAVOUR = "isFavour";
    public static final String COLUMN_CREATED_TIME = "createdTime";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_USER = "user";

    /**
     * A second insert with the same postId replaces the existing row instead of failing.
     */
    @Column(name = COLUMN_POST_ID, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int postId;
    @Column(name = COLUMN_CATEGORY_ID)
    private int categoryId;
    @Column(name = COLUMN_UID)
    private int uid;
    @Column(name = COLUMN_TITLE)
    private String title;
    @Column(name = COLUMN_CONTENT)
    private String content;
    @Column(name = COLUMN_TAGS)
    private String tags;
    @Column(name = COLUMN_FAVOUR_COUNT)
    private int favourCount;
    @Column(name = COLUMN_COMMENT_COUNT)
    private int commentCount;
    /**
     * 1 when the current user has praised the post.
     */
    @Column(name = COLUMN_IS_FAVOUR)
    private int isFavour;
    @Column(name = COLUMN_CREATED_TIME)
    private long createdTime;
    @Column(name = COLUMN_TIMESTAMP)
    private long timestamp;
    /**
     * The author; the server sends it as userProfile.
     */
    @Column(name = COLUMN_USER)
    private User userProfile;

    /**
     * Not columns: they carry the server's payload into update().
     */
    private List<PostAttachment> attachments;
    private List<PostProductLink> productLinks;

    /**
     * Stored attachments, by their post column.
     */
    public List<PostAttachment> attachments() {
        return getMany(PostAttachment.class, PostAttachment.COLUMN_POST);
    }

    /**
     * Stored product links of this post, by postId.
     */
    public List<PostProductLink> productLinks() {
        return new Select().from(PostProductLink.class)
                .where(PostProductLink.COLUMN_POST_ID + "=?", postId)
                .orderBy(PostProductLink.COLUMN_SORT_ORDER + " ASC").execute();
    }

    /**
     * Stored comments of this post, by postId, oldest first.
     */
    public List<PostComment> comments() {
        return new Select().from(PostComment.class)
                .where(PostComment.COLUMN_POST_ID + "=?", postId)
                .orderBy(PostComment.COLUMN_CREATED_TIME + " ASC").execute();
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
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

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public int getFavourCount() {
        return favourCount;
    }

    public void setFavourCount(int favourCount) {
        this.favourCount = favourCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setIsFavour(int isFavour) {
        this.isFavour = isFavour;
    }

    public boolean isPraised() {
        return isFavour == 1;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public User getUserProfile() {
        return userProfile;
    }

    public void setUserProfile(User userProfile) {
        this.userProfile = userProfile;
    }

    /**
     * An in-memory list wins. Otherwise a saved post reads its stored attachments, and an unsaved
     * post without a list returns null.
     */
    public List<PostAttachment> getAttachments() {
        if (attachments == null && getId() != null) {
            return attachments();
        }
        return attachments;
    }

    public void setAttachments(List<PostAttachment> attachments) {
        this.attachments = attachments;
    }

    /**
     * Same rule as getAttachments.
     */
    public List<PostProductLink> getProductLinks() {
        if (productLinks == null && getId() != null) {
            return productLinks();
        }
        return productLinks;
    }

    public void setProductLinks(List<PostProductLink> productLinks) {
        this.productLinks = productLinks;
    }

    /**
     * Returns null when no row has this postId.
     */
    public static Post getPost(int postId) {
        return new Select().from(Post.class).where(COLUMN_POST_ID + "=?", postId).executeSingle();
    }

    /**
     * Merges a server post into the stored row matched by postId and returns the stored post. The
     * author goes through User.update, and the in-memory attachments and product links are saved
     * with it (both insert-only). timestamp is copied only when the incoming one is set.
     */
    public static Post update(Post post) {
        Post origin = getPost(post.getPostId());
        User author = null;
        if (post.userProfile != null) {
            author = User.update(post.userProfile);
        }
        if (origin != null) {
            origin.categoryId = post.categoryId;
            origin.uid = post.uid;
            origin.title = post.title;
            origin.content = post.content;
            origin.tags = post.tags;
            origin.favourCount = post.favourCount;
            origin.commentCount = post.commentCount;
            origin.isFavour = post.isFavour;
            origin.createdTime = post.createdTime;
            if (post.timestamp != 0) {
                origin.timestamp = post.timestamp;
            }
            if (author != null) {
                origin.userProfile = author;
            }
            origin.save();
        } else {
            origin = post;
            if (author != null) {
                origin.userProfile = author;
            }
            origin.save();
        }
        if (post.attachments != null) {
            for (PostAttachment attachment : post.attachments) {
                attachment.setPost(origin);
                PostAttachment.update(attachment);
            }
        }
        if (post.productLinks != null) {
            for (PostProductLink link : post.productLinks) {
                link.setPostId(origin.postId);
                PostProductLink.update(link);
            }
        }
        return origin;
    }
}
