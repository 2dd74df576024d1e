/*
 * Maps a post comment row and reconciles incoming comments with the local table. update() finds
 * the stored comment by comment id: when one exists and the incoming isDeleted is 1, the stored
 * comment is removed with its attachments, otherwise only content and updatedTime are copied over.
 * A new, non-deleted comment is linked to its local Post and User before saving, then its
 * in-memory image list is saved as PostCommentAttachment rows pointing at it. delete() removes
 * attachments before the comment.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.LinkedList;
import java.util.List;

@Table(name = "PostComments")
public class PostComment extends Model {


    public static final String COLUMN_POST = "post";
    public static final String COLUMN_ID = "commentId";
    public static final String COLUMN_POST_ID = "postId";
    public static final String COLUMN_UID = "uid";
    public static final String COLUMN_REPLAY_UID = "replayUid";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_UPDATED_TIME = "updatedTime";
    public static final String COLUMN_CREATED_TIME = "createdTime";
    public static final String COLUMN_USER = "user";
    public static final String COLUMN_REPLAY_USER = "replayUser";
    /**
     * 这个post是用来关联到已经本地存好的Post的，所以不用于和服务器解析
     */
    @Column(name = COLUMN_POST)
    Post post;
    @Column(name = COLUMN_ID, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    int commentId;
    @Column(name = COLUMN_POST_ID)
    int postId;
    @Column(name = COLUMN_UID)
    int uid;
    @Column(name = COLUMN_REPLAY_UID)
    int replayUid;
    @Column(name = COLUMN_CONTENT)
    String content;
    @Column(name = COLUMN_CREATED_TIME)
    long createdTime;
    @Column(name = COLUMN_UPDATED_TIME)
    long updatedTime;
    @Column(name = COLUMN_USER)
    User userProfile;
    @Column(name = COLUMN_REPLAY_USER)
    User replayUserProfile;
    /**
     * isDeleted and imageList carry no column annotation, so they exist only in memory; imageList
     * starts empty rather than null, so update can loop over it without a null check.
     */
    private int isDeleted;
    private List<PostCommentAttachment> imageList = new LinkedList<PostCommentAttachment>();

    /**
     * Loaded from the postComment column of PostCommentAttachment, unlike imageList, which holds
     * the incoming, not yet saved items.
     */
    public List<PostCommentAttachment> attachments() {
        return getMany(PostCommentAttachment.class, "postComment");
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public int getCommentId() {
        return commentId;
    }

    public void setCommentId(int commentId) {
        this.commentId = commentId;
    }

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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public long getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(long updatedTime) {
        this.updatedTime = updatedTime;
    }

    public Post getPost() {
        return post;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public User getUserProfile() {
        return userProfile;
    }

    public int getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(int isDeleted) {
        this.isDeleted = isDeleted;
    }

    public void setUserProfile(User userProfile) {
        this.userProfile = userProfile;
    }

    public User getReplayUserProfile() {
        return replayUserProfile;
    }

    public void setReplayUserProfile(User replayUserProfile) {
        this.replayUserProfile = replayUserProfile;
    }

    public List<PostCommentAttachment> getImageList() {
        return imageList;
    }

    public void setImageList(List<PostCommentAttachment> imageList) {
        this.imageList = imageList;
    }

    public static void update(PostComment comment) {
        PostComment originComment = new Select().from(PostComment.class).where(COLUMN_ID + "=?", comment.getCommentId()).executeSingle();
        if (originComment != null) {
            if (comment.isDeleted == 1) {
                PostComment.delete(originComment);
            } else {
                // Only content and updatedTime change on an existing comment; post, user, reply
                // fields and attachments keep their stored values.
                originComment.content = comment.content;
                originComment.updatedTime = comment.updatedTime;
                originComment.save();
            }
        } else {
            //本来服务器回来的comment没有post和user
            if (comment.isDeleted != 1) {
                // A deleted comment with no stored row is skipped entirely. The Post lookup uses
                // the plain postId value; if no local Post matches, post is null and the comment
                // is saved without that link.
                Post post = new Select().from(Post.class).where("postId=?", comment.getPostId()).executeSingle();
                // Requires getUserProfile() to be non-null on the incoming comment, since only its
                // uid is read; the stored User row replaces it, or null when no row has that uid.
                User commentUser = new Select().from(User.class).where("uid=?", comment.getUserProfile().getUid()).executeSingle();
                comment.setPost(post);
                comment.setUserProfile(commentUser);
                // Saved before the loop so the comment has a database id that each attachment can
                // reference.
                comment.save();
                for (PostCommentAttachment attachment : comment.getImageList()) {
                    attachment.setComment(comment);
                    PostCommentAttachment.update(attachment);
                }
            }
        }
    }

    /**
     * Attachments are deleted first so none is left referencing a removed comment row.
     */
    public static void delete(PostComment comment) {
        for (PostCommentAttachment attachment : comment.attachments()) {
            attachment.delete();
        }
        comment.delete();
    }
}
