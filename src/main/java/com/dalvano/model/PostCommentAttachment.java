/*
 * Stores an image attached to a post comment as an ActiveAndroid row holding its server id, URL,
 * width, height and a link to the PostComment. Callers fill the fields through the setters and
 * pass the object to update(), which writes it only when no row with that attachmentId exists yet.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "PostCommentAttachments")
public class PostCommentAttachment extends Model {
    public static final String COLUMN_ID = "attachmentId";
    public static final String COLUMN_URL = "imageUrl";
    public static final String COLUMN_POST_COMMENT = "postComment";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    /**
     * A second insert with the same attachmentId replaces the existing row instead of failing.
     */
    @Column(name = COLUMN_ID, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int attachmentId;
    @Column(name = COLUMN_URL)
    private String imageUrl;
    @Column(name = COLUMN_POST_COMMENT)
    private PostComment comment;
    /**
     * Stored in the width column; h goes to the height column.
     */
    @Column(name = COLUMN_WIDTH)
    private int w;
    @Column(name = COLUMN_HEIGHT)
    private int h;

    public int getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(int attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setComment(PostComment comment) {
        this.comment = comment;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    /**
     * Insert-only: saves the attachment when its attachmentId is not yet stored.
     */
    public static void update(PostCommentAttachment attachment) {
        // executeSingle returns the first matching row or null, so an attachmentId that is already
        // stored leaves origin non-null.
        PostCommentAttachment origin = new Select().from(PostCommentAttachment.class).where(COLUMN_ID + "=?", attachment.getAttachmentId()).executeSingle();
        if (origin == null) {
            // Known attachments are never refreshed: a second update() with the same attachmentId
            // but a new imageUrl, w or h writes nothing.
            attachment.save();
        }
    }
}
