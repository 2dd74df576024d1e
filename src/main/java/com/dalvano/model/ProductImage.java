/*
 * Maps one product image row in the ProductImages table, linking an image URL to a Product and a
 * ProductReview. The static update inserts an image only when no row with the same imageId is
 * stored, and leaves stored rows untouched.
 */
package com.dalvano.model;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

@Table(name = "ProductImages")
public class ProductImage extends Model {

    public static final String COLUMN_ID = "imageId";
    public static final String COLUMN_IMAGE_URL = "imageUrl";
    public static final String COLUMN_PRODUCT = "product";
    public static final String COLUMN_REVIEW = "review";
    /**
     * Unique with REPLACE, so saving a second object with an existing imageId overwrites that row
     * instead of failing.
     */
    @Column(name = COLUMN_ID, unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    private int imageId;
    @Column(name = COLUMN_IMAGE_URL)
    private String imageUrl;
    @Column(name = COLUMN_PRODUCT)
    private Product product;
    @Column(name = COLUMN_REVIEW)
    private ProductReview review;

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }

    /**
     * Insert-if-absent: an existing row with this imageId is kept as is, so a changed URL in the
     * argument is not written here.
     */
    public static void update(ProductImage image) {
        ProductImage pImg = new Select().from(ProductImage.class).where(COLUMN_ID + "=?", image.getImageId()).executeSingle();
        if (pImg == null) {
            image.save();
        }
    }
}
