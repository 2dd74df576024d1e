/*
 * Maps a post category row and provides static helpers that sync a category from an incoming
 * object and remove it locally. update() looks up the stored row by category id and either copies
 * changed fields onto it or saves the incoming object as a new row. delete() removes the
 * category's posts and their attachments before the category itself. posts() reaches Post rows
 * through the plain categoryId value rather than a foreign key.
 */
package com.dalvano.model;

import android.text.TextUtils;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.List;

@Table(name = "PostCategory")
public class PostCategory extends Model {
    public static final String COLUMN_CATEGORY_ID = "categoryId";
    public static final String COLUMN_CATEGORY_NAME = "categoryName";
    public static final String COLUMN_ALLOW_PUBLISH = "allowPublish";
    public static final String COLUMN_SORT_ORDER = "sortOrder";
    public static final String COLUMN_UPDATED_TIME = "updatedTime";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    @Column(name = COLUMN_CATEGORY_ID, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int categoryId;
    @Column(name = COLUMN_CATEGORY_NAME)
    private String categoryName;
    @Column(name = COLUMN_UPDATED_TIME)
    private String updatedTime;
    @Column(name = COLUMN_SORT_ORDER)
    private int sortOrder;
    @Column(name = COLUMN_TIMESTAMP)
    private long timestamp;
    @Column(name = COLUMN_ALLOW_PUBLISH)
    private int allowPublish;

    /**
     * Not annotated as a column, so it lives only in memory and is lost when the category is
     * reloaded from the database.
     */
    private int status;

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getUpdatedTime() {
        return updatedTime;
    }

    public void setUpdatedTime(String updatedTime) {
        this.updatedTime = updatedTime;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getAllowPublish() {
        return allowPublish;
    }

    public void setAllowPublish(int allowPublish) {
        this.allowPublish = allowPublish;
    }

    public List<Post> posts() {
        // Posts are matched on the categoryId value and ordered newest createdTime first.
        return new Select().from(Post.class).where("categoryId=?", categoryId).orderBy("createdTime DESC").execute();
    }

    public static List<PostCategory> all() {
        return new Select().all().from(PostCategory.class).execute();
    }

    public static PostCategory update(PostCategory category) {
        PostCategory origin = new Select().from(PostCategory.class).where(COLUMN_CATEGORY_ID + "=?", category.getCategoryId()).executeSingle();
        if (origin != null) {
            // The stored row is rewritten only when the updatedTime strings differ, and
            // TextUtils.equals treats two nulls as equal. Timestamp and allowPublish are not
            // copied here, so they keep their stored values.
            if (!TextUtils.equals(category.getUpdatedTime(), origin.getUpdatedTime())) {
                origin.setUpdatedTime(category.getUpdatedTime());
                origin.setCategoryId(category.getCategoryId());
                origin.setCategoryName(category.getCategoryName());
                origin.setSortOrder(category.getSortOrder());

                origin.save();
            }
        } else {
            // With no stored row, the incoming object itself is saved and returned, so the caller
            // gets a persisted instance either way.
            origin = category;
            origin.save();
        }
        return origin;
    }

    public static void delete(PostCategory category) {
        PostCategory origin = new Select().from(PostCategory.class).where(COLUMN_CATEGORY_ID + "=?", category.getCategoryId()).executeSingle();
        if (origin != null) {
            // posts() runs on the passed category; its categoryId equals origin's because of the
            // lookup above, so the same Post rows are found.
            List<Post> posts = category.posts();
            for (Post post : posts) {
                // Attachments go before their post and posts before the category, so no child row
                // is left pointing at a removed parent.
                for (PostAttachment attach : post.attachments()) {
                    attach.delete();
                }
                post.delete();
            }
            origin.delete();
        }
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
