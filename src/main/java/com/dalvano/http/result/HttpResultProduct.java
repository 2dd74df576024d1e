/*
 * Exposes a Product's fields as flat getters and setters on a result object. Each accessor passes
 * straight through to the one Product created along with this result. Because getProduct returns
 * that same instance, setter calls made before or after fetching it show through the returned
 * Product. Changes made on the returned Product also show through these getters. No accessor here
 * copies, converts or checks its value.
 */
package com.dalvano.http.result;

import com.dalvano.model.Product;
import com.dalvano.model.ProductImage;

import java.math.BigDecimal;
import java.util.List;

public class HttpResultProduct extends HttpResult {
    /**
     * Created once here and never replaced, since no setter assigns this field. Every accessor
     * below reads or writes this instance.
     */
    private Product product = new Product();

    /**
     * Returns the live instance, not a copy.
     */
    public Product getProduct() {
        return product;
    }

    /**
     * Getters return whatever Product currently holds, so any field that was never set shows
     * Product's own default.
     */
    public int getProductId() {
        return product.getProductId();
    }

    public void setProductId(int productId) {
        product.setProductId(productId);
    }

    public String getName() {
        return product.getName();
    }

    public void setName(String name) {
        product.setName(name);
    }

    public String getMetaKeywords() {
        return product.getMetaKeywords();
    }

    public void setMetaKeywords(String metaKeywords) {
        product.setMetaKeywords(metaKeywords);
    }

    public String getMetaDescription() {
        return product.getMetaDescription();
    }

    public void setMetaDescription(String metaDescription) {
        product.setMetaDescription(metaDescription);
    }

    /**
     * Quantity is a String here and is passed through as is, without parsing.
     */
    public String getQuantity() {
        return product.getQuantity();
    }

    public void setQuantity(String quantity) {
        product.setQuantity(quantity);
    }

    public String getTag() {
        return product.getTag();
    }

    public void setTag(String tag) {
        product.setTag(tag);
    }

    public String getImage() {
        return product.getImage();
    }

    public void setImage(String image) {
        product.setImage(image);
    }

    /**
     * Price is a BigDecimal while marketPrice and sortOrder are floats. Each is passed through in
     * its own type with no conversion between them.
     */
    public BigDecimal getPrice() {
        return product.getPrice();
    }

    public void setPrice(BigDecimal price) {
        product.setPrice(price);
    }

    public float getMarketPrice() {
        return product.getMarketPrice();
    }

    public void setMarketPrice(float marketPrice) {
        product.setMarketPrice(marketPrice);
    }

    public float getSortOrder() {
        return product.getSortOrder();
    }

    public void setSortOrder(float sortOrder) {
        product.setSortOrder(sortOrder);
    }

    public int getStatus() {
        return product.getStatus();
    }

    public void setStatus(int status) {
        product.setStatus(status);
    }

    public int getViewCount() {
        return product.getViewCount();
    }

    public void setViewCount(int viewCount) {
        product.setViewCount(viewCount);
    }

    public int getCommentCount() {
        return product.getCommentCount();
    }

    public void setCommentCount(int commentCount) {
        product.setCommentCount(commentCount);
    }

    public int getSaleCount() {
        return product.getSaleCount();
    }

    public void setSaleCount(int saleCount) {
        product.setSaleCount(saleCount);
    }

    /**
     * Availability and timestamp values are longs, with no unit fixed in this code.
     */
    public long getAvailableDate() {
        return product.getAvailableDate();
    }

    public void setAvailableDate(long availableDate) {
        product.setAvailableDate(availableDate);
    }

    public long getCreatedTime() {
        return product.getCreatedTime();
    }

    public void setCreatedTime(long createdTime) {
        product.setCreatedTime(createdTime);
    }

    public long getUpdatedTime() {
        return product.getUpdatedTime();
    }

    public void setUpdatedTime(long updatedTime) {
        product.setUpdatedTime(updatedTime);
    }

    public List<ProductImage> getProductImageList() {
        return product.getProductImageList();
    }

    /**
     * This class hands the list on without copying it itself.
     */
    public void setProductImageList(List<ProductImage> productImageList) {
        product.setProductImageList(productImageList);
    }

    public void setAdWords(String adWords) {
        product.setAdWords(adWords);
    }

    public String getAdWords() {
        return product.getAdWords();
    }

    public void setDescription(String description) {
        product.setDescription(description);
    }

    public String getDescription() {
        return product.getDescription();
    }
}
