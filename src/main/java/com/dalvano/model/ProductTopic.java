package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.LinkedList;
import java.util.List;

/**
 * A product topic with its poster. A topic may hold sub-topics (their parentId is its topicId) and
 * product items (ProductTopicItem rows linking product ids to it). status 1 marks a removed topic.
 */
@Table(name = "ProductTopics")
public class ProductTopic extends Model {
    public static final String COLUMN_ID = "topicId";
    public static final String COLUMN_TOPIC = "topic";
    public static final String COLUMN_POSTER_URL = "posterUrl";
    public static final String COLUMN_PARENT_ID = "parentId";
    public static final String COLUMN_SORT_ORDER = "sortOrder";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_TIMESTAMP = "timestamp";

    /**
     * A second insert with the same topicId replaces the existing row instead of failing.
     */
    @Column(name = COLUMN_ID, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int topicId;
    @Column(name = COLUMN_TOPIC)
    private String topic;
    @Column(name = COLUMN_POSTER_URL)
    private String posterUrl;
    /**
     * 0 for a top-level topic.
     */
    @Column(name = COLUMN_PARENT_ID)
    private int parentId;
    @Column(name = COLUMN_SORT_ORDER)
    private int sortOrder;
    @Column(name = COLUMN_STATUS)
    private int status;
    @Column(name = COLUMN_TIMESTAMP)
    private long timestamp;

    /**
     * Not columns: they carry the server's payload into update().
     */
    private List<ProductTopic> subTopicList;
    private List<ProductTopicItem> itemList;

    public int getTopicId() {
        return topicId;
    }

    public void setTopicId(int topicId) {
        this.topicId = topicId;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    /**
     * An in-memory list wins. Otherwise a saved topic reads its stored, not removed sub-topics in
     * sortOrder; an unsaved topic without a list returns null.
     */
    public List<ProductTopic> getSubTopicList() {
        if (subTopicList == null && getId() != null) {
            return new Select().from(ProductTopic.class)
                    .where(COLUMN_PARENT_ID + "=? AND " + COLUMN_STATUS + "=?", topicId, 0)
                    .orderBy(COLUMN_SORT_ORDER + " ASC").execute();
        }
        return subTopicList;
    }

    public void setSubTopicList(List<ProductTopic> subTopicList) {
        this.subTopicList = subTopicList;
    }

    public void setItemList(List<ProductTopicItem> itemList) {
        this.itemList = itemList;
    }

    /**
     * The stored products of this topic's items, in item order. Items whose product is not stored
     * yet are left out.
     */
    public List<Product> getProducts() {
        List<ProductTopicItem> items = new Select().from(ProductTopicItem.class)
                .where(ProductTopicItem.COLUMN_TOPIC_ID + "=? AND " + ProductTopicItem.COLUMN_STATUS + "=?", topicId, 0)
                .orderBy(ProductTopicItem.COLUMN_ID + " ASC").execute();
        List<Product> products = new LinkedList<Product>();
        for (ProductTopicItem item : items) {
            Product product = item.getProduct();
            if (product != null) {
                products.add(product);
            }
        }
        return products;
    }

    /**
     * Returns null when no row has this topicId.
     */
    public static ProductTopic getTopic(int topicId) {
        return new Select().from(ProductTopic.class).where(COLUMN_ID + "=?", topicId).executeSingle();
    }

    /**
     * The stored top-level topics that are not removed, in sortOrder.
     */
    public static List<ProductTopic> getAvailableTopics() {
        return new Select().from(ProductTopic.class)
                .where(COLUMN_PARENT_ID + "=? AND " + COLUMN_STATUS + "=?", 0, 0)
                .orderBy(COLUMN_SORT_ORDER + " ASC").execute();
    }

    /**
     * Merges a server topic into the stored row matched by topicId, then its sub-topics (with
     * their parentId set to it) and its items (insert-only, linked to it). Returns the stored
     * topic. A topic with status 1 is removed locally with its items, and null is returned.
     */
    public static ProductTopic update(ProductTopic topic) {
        ProductTopic origin = getTopic(topic.getTopicId());
        if (topic.getStatus() == 1) {
            if (origin != null) {
                for (ProductTopicItem item : origin.items()) {
                    item.delete();
                }
                origin.delete();
            }
            return null;
        }
        if (origin != null) {
            origin.topic = topic.topic;
            origin.posterUrl = topic.posterUrl;
            origin.parentId = topic.parentId;
            origin.sortOrder = topic.sortOrder;
            origin.status = topic.status;
            origin.timestamp = topic.timestamp;
            origin.save();
        } else {
            origin = topic;
            origin.save();
        }
        if (topic.subTopicList != null) {
            for (ProductTopic subTopic : topic.subTopicList) {
                subTopic.setParentId(origin.topicId);
                update(subTopic);
            }
        }
        if (topic.itemList != null) {
            for (ProductTopicItem item : topic.itemList) {
                item.setTopicId(origin.topicId);
                item.setTopic(origin);
                ProductTopicItem.update(item);
            }
        }
        return origin;
    }

    private List<ProductTopicItem> items() {
        return new Select().from(ProductTopicItem.class).where(ProductTopicItem.COLUMN_TOPIC_ID + "=?", topicId).execute();
    }
}
