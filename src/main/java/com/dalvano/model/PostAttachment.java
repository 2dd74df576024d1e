/*
 * Maps an attachment row of the PostAttachments table, holding a resource URL, a thumbnail URL and
 * width and height, linked to either a Post or a PostComment. The column-name constants are public
 * so queries can refer to the same names the annotations use. update() is an insert-if-absent: it
 * looks for a stored row by attachment id and saves only when none is found.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "PostAttachments")
public class PostAttachment extends Model {
    public static final String COLUMN_ID = "attachmentId";
    public static final String COLUMN_URL = "resUrl";
    public static final String COLUMN_POST = "post";
    public static final String COLUMN_POST_COMMENT = "postComment";
    public static final String COLUMN_WIDTH = "width";
    public static final String COLUMN_HEIGHT = "height";
    public static final String COLUMN_THUMBNAIL = "thumbnailUrl";
    /**
     * Unique with REPLACE on conflict, so a save that collides on an existing attachment id
     * replaces the older row at the SQLite level.
     */
    @Column(name = COLUMN_ID, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int attachmentId;
    @Column(name = COLUMN_URL)
    private String resUrl;
    @Column(name = COLUMN_POST)
    private Post post;
    @Column(name = COLUMN_POST_COMMENT)
    private PostComment comment;
    @Column(name = COLUMN_WIDTH)
    private int w;
    @Column(name = COLUMN_HEIGHT)
    private int h;
    @Column(name = COLUMN_THUMBNAIL)
    private String thumbnailUrl;

    public int getAttachmentId() {
        return attachmentId;
    }

    public void setAttachmentId(int attachmentId) {
        this.attachmentId = attachmentId;
    }

    public String getResUrl() {
        return resUrl;
    }

    public void setResUrl(String resUrl) {
        this.resUrl = resUrl;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public Post getPost() {
        return post;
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

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public static void update(PostAttachment attachment) {
        PostAttachment origin = new Select().from(PostAttachment.class).where(COLUMN_ID + "=?", attachment.getAttachmentId()).executeSingle();
        // An existing row is left as it is, so changed URLs or sizes on the incoming object are
        // not written.
        if (origin == null) {
            attachment.save();
        }
    }
}
