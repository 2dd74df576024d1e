package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.math.BigDecimal;

/**
 * A product the user keeps as a favourite. status 0 is active; any other value means the favourite
 * was removed.
 */
@Table(name = "ProductFollows")
public class ProductFollow extends Model {
    public static final String COLUMN_ID = "followId";
    public static final String COLUMN_PRODUCT_ID = "productId";
    public static final String COLUMN_STATUS = "status";
    public static final String COLUMN_NAME = "name";
    public static final String COLUMN_IMAGE = "image";
    public static final String COLUMN_PRICE = "price";

    /**
     * A second insert with the same followId replaces the existing row instead of failing.
     */
    @Column(name = COLUMN_ID, onUniqueConflict = Column.ConflictAction.REPLACE, unique = true)
    private int followId;
    @Column(name = COLUMN_PRODUCT_ID)
    private int productId;
    @Column(name = COLUMN_STATUS)
    private int status;
    @Column(name = COLUMN_NAME)
    private String name;
    @Column(name = COLUMN_IMAGE)
    private String image;
    /**
     * Kept as a plain decimal string, as in Product.
     */
    @Column(name = COLUMN_PRICE)
    private String price;

    public int getFollowId() {
        return followId;
    }

    public void setFollowId(int followId) {
        this.followId = followId;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Null when no price was set.
     */
    public BigDecimal getPrice() {
        return price == null ? null : new BigDecimal(price);
    }

    public void setPrice(BigDecimal price) {
        this.price = price == null ? null : price.toPlainString();
    }

    /**
     * The stored product, or, when it is not stored yet, an unsaved one made from this favourite's
     * id, name, image and price.
     */
    public Product getProduct() {
        Product product = Product.getProduct(productId);
        if (product == null) {
            product = new Product();
            product.setProductId(productId);
            product.setName(name);
            product.setImage(image);
            if (price != null) {
                product.setPrice(getPrice());
            }
        }
        return product;
    }

    /**
     * Stores the favourite or refreshes the stored one matched by followId.
     */
    public static ProductFollow update(ProductFollow follow) {
        ProductFollow origin = new Select().from(ProductFollow.class).where(COLUMN_ID + "=?", follow.getFollowId()).executeSingle();
        if (origin != null) {
            origin.productId = follow.productId;
            origin.status = follow.status;
            origin.name = follow.name;
            origin.image = follow.image;
            origin.price = follow.price;
            origin.save();
        } else {
            origin = follow;
            origin.save();
        }
        return origin;
    }
}
