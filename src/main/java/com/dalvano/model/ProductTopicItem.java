/*
 * Stores one row tying a product to a topic, keyed by itemId, in the productTopicItems table.
 * getTopicItem looks items up by itemId, and update uses that lookup to insert only new items.
 * getProduct resolves the product on demand from the stored productId rather than from a persisted
 * reference.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "productTopicItems")
public class ProductTopicItem extends Model {

    public static final String COLUMN_ID = "itemId";
    public static final String COLUMN_TOPIC_ID = "topicId";
    public static final String COLUMN_PRODUCT_ID = "productId";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TOPIC = "topic";
    /**
     * Unique with REPLACE, so saving a second object with an existing itemId replaces the earlier
     * row.
     */
    @Column(name = COLUMN_ID, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int itemId;
    @Column(name = COLUMN_TOPIC_ID)
    private int topicId;
    @Column(name = COLUMN_PRODUCT_ID)
    private int productId;
    @Column(name = COLUMN_STATUS)
    private int status;
    @Column(name = COLUMN_TOPIC)
    private ProductTopic topic;

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * Never overwrites: when getTopicItem finds a row for this itemId, the argument is dropped
     * even if its status or topic differ.
     */
    public static void update(ProductTopicItem item) {
        ProductTopicItem pt = getTopicItem(item.getItemId());
        if (pt == null) {
            // If the item doesn't exist, insert it
            item.save();
        }
    }

    /**
     * Returns the first row with this itemId, or null when none is stored.
     */
    public static ProductTopicItem getTopicItem(int itemId) {
        return new Select()
                .from(ProductTopicItem.class)
                .where(COLUMN_ID + "=?", itemId).executeSingle();
    }

    public ProductTopic getTopic() {
        return topic;
    }

    public void setTopic(ProductTopic topic) {
        this.topic = topic;
    }

    /**
     * Runs a lookup through Product.getProduct on every call; nothing is cached on this item.
     */
    public Product getProduct() {
        return Product.getProduct(productId);
    }
}
