package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "ProductReviews")
public class ProductReview extends Model {
    public static final String COLUMN_ID = "reviewId";
    public static final String COLUMN_CONTENT = "content";
    public static final String COLUMN_SCORE = "score";
    public static final String COLUMN_CREATED_TIME = "createdTime";
    public static final String COLUMN_PRODUCT = "product";

    /**
     * A second insert with the same reviewId replaces the existing row instead of failing.
     */
    @Column(name = COLUMN_ID, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int reviewId;
    @Column(name = COLUMN_CONTENT)
    private String content;
    /**
     * Stars, 1 to 5.
     */
    @Column(name = COLUMN_SCORE)
    private float score;
    @Column(name = COLUMN_CREATED_TIME)
    private long createdTime;
    /**
     * Links the review to the stored product, so Product.comments() finds it. Not sent by the
     * server.
     */
    @Column(name = COLUMN_PRODUCT)
    private Product product;

    public int getReviewId() {
        return reviewId;
    }

    public void setReviewId(int reviewId) {
        this.reviewId = reviewId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public long getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(long createdTime) {
        this.createdTime = createdTime;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * Stores the review or refreshes the stored one matched by reviewId, keeping the product link
     * of the argument.
     */
    public static ProductReview update(ProductReview review) {
        ProductReview origin = new Select().from(ProductReview.class).where(COLUMN_ID + "=?", review.getReviewId()).executeSingle();
        if (origin != null) {
            origin.content = review.content;
            origin.score = review.score;
            origin.createdTime = review.createdTime;
            origin.product = review.product;
            origin.save();
        } else {
            origin = review;
            origin.save();
        }
        return origin;
    }
}
