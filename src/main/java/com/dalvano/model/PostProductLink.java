/*
 * Maps a product link attached to a post: a row keyed by postsItemId with website code and name,
 * title, price, item and image URLs, sort order and click count, tied to its post only by the
 * plain postId value. Price is held in a double column but exposed as BigDecimal. update() saves
 * an incoming link only when no row with its id exists.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.math.BigDecimal;

@Table(name = "PostProductLinks")
public class PostProductLink extends Model {
    public static final String COLUMN_ID = "postsItemId";
    public static final String COLUMN_POST_ID = "postId";
    public static final String COLUMN_WEBSITE_CODE = "websiteCode";
    public static final String COLUMN_WEBSITE_NAME = "websiteName";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_PRICE = "price";
    public static final String COLUMN_PRODUCT_URL = "itemUrl";
    public static final String COLUMN_IMAGE_URL = "imageUrl";
    public static final String COLUMN_SORT_ORDER = "sortOrder";
    public static final String COLUMN_CLICK_COUNT = "clickCount";
    public static final String COLUMN_CREATED_TIME = "createdTime";
    public static final String COLUMN_UPDATED_TIME = "updatedTime";
    /**
     * Unique with REPLACE on conflict, so a save that collides on postsItemId swaps out the old
     * row.
     */
    @Column(name = COLUMN_ID, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int postsItemId;
    @Column(name = COLUMN_POST_ID)
    private int postId;
    @Column(name = COLUMN_WEBSITE_CODE)
    private String websiteCode;
    @Column(name = COLUMN_WEBSITE_NAME)
    private String websiteName;
    @Column(name = COLUMN_TITLE)
    private String title;
    /**
     * Stored as a double; the BigDecimal accessors convert on each call, so precision is bounded
     * by double.
     */
    @Column(name = COLUMN_PRICE)
    private double price;
    @Column(name = COLUMN_PRODUCT_URL)
    private String itemUrl;
    @Column(name = COLUMN_IMAGE_URL)
    private String imageUrl;
    @Column(name = COLUMN_SORT_ORDER)
    private int sortOrder;
    @Column(name = COLUMN_CLICK_COUNT)
    private int clickCount;
    @Column(name = COLUMN_CREATED_TIME)
    private long createdTime;
    @Column(name = COLUMN_UPDATED_TIME)
    private long updatedTime;

    public int getPostsItemId() {
        return postsItemId;
    }

    public void setPostsItemId(int postsItemId) {
        this.postsItemId = postsItemId;
    }

    public int getPostId() {
        return postId;
    }

    public void setPostId(int postId) {
        this.postId = postId;
    }

    public String getWebsiteCode() {
        return websiteCode;
    }

    public void setWebsiteCode(String websiteCode) {
        this.websiteCode = websiteCode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * new BigDecimal(double) keeps the exact binary value, so a stored 0.1 comes back as
     * 0.1000000000000000055511151231257827021181583404541015625 rather than 0.1.
     */
    public BigDecimal getPrice() {
        return new BigDecimal(price);
    }

    public void setPrice(BigDecimal price) {
        // Throws NullPointerException on a null price; digits beyond double precision are lost,
        // and values outside the double range become infinity.
        this.price = price.doubleValue();
    }

    public String getItemUrl() {
        return itemUrl;
    }

    public void setItemUrl(String itemUrl) {
        this.itemUrl = itemUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getClickCount() {
        return clickCount;
    }

    public void setClickCount(int clickCount) {
        this.clickCount = clickCount;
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

    public String getWebsiteName() {
        return websiteName;
    }

    public void setWebsiteName(String websiteName) {
        this.websiteName = websiteName;
    }

    public boolean isInternalProduct(){
        // True only when websiteCode equals this exact literal; a null code gives false because
        // equals is called on the literal.
        return "gegejie".equals(websiteCode);
    }

    /**
     * Insert-if-absent: an existing row with the same postsItemId is not updated with the incoming
     * title, price or counts.
     */
    public static void update(PostProductLink productLink) {
        PostProductLink origin = new Select().from(PostProductLink.class).where(PostProductLink.COLUMN_ID + "=?", productLink.getPostsItemId()).executeSingle();
        if (origin == null) {
            productLink.save();
        }
    }
}
